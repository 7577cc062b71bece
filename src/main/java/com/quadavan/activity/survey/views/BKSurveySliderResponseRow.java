/*
 * Builds one slider answer row for a survey option and keeps the option's and question's answer
 * state in step with the slider. The constructor stores the option, question and callback before
 * createContentLayout runs, because the builders read them. Inside a scroll view the row stacks a
 * value label, the seek bar, min and max labels and a skip field. An optional option label sits
 * above, and an optional free-form field and a separator sit below. Dragging moves the value
 * label, releasing the thumb commits the value through updateSelection, and bindOption points a
 * recycled row at another option.
 */
package com.quadavan.activity.survey.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadavan.AppSessionState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.survey.QuestionType;
import com.quadavan.activity.survey.SurveyStyle;
import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activity.trivia.DisplayUtil;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.EditTextOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.uicomponents.BKHorizontalLine;
import com.quadavan.uicomponents.SurveyTextWatcher;
import com.quadavan.utils.BKUtilLogger;

public class BKSurveySliderResponseRow extends LinearLayout {
    private final SurveyQuestion question;
    private final OptionSelectedCallback responseCallback;
    /**
     * Label that shows the current value above the bar. Both seek bar listeners and
     * updateSelection rewrite or move it, so it must exist before the seek bar is built.
     */
    private TextView selectedPositionView;
    /**
     * Not final, because setOption and bindOption replace it. The seek bar listeners read this
     * field on each call, so they follow a replacement.
     */
    private SurveyOption option;
    private LinearLayout rootLayout;
    /**
     * Stays null when the option has no free-form field, which is why setVisibility checks it.
     */
    private EditText freeFormEditText;
    /**
     * Set in createSkipEditText. setSkipSurveyVisibility does nothing while it is still null.
     */
    private EditText skipEditText;

    public BKSurveySliderResponseRow(Context context, SurveyQuestion question, SurveyOption surveyOption, OptionSelectedCallback optionSelectedCallback) {
        super(context);
        option = surveyOption;
        this.question = question;
        responseCallback = optionSelectedCallback;
        addView(createContentLayout());
    }

    /**
     * Builds the free-form answer field. Its text watcher is bound, in FREE_FORM_TEXT mode, to the
     * option held when the field is built. The session's edit text preferences are applied last,
     * after the fixed hint color, text color and padding.
     */
    private View createFreeFormEditText() {
        int height = new SurveyStyle(getContext()).getEditTextHeight();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        layoutParams.setMargins(5, new SurveyStyle(getContext()).getEditTextTopMargin(), 5, 10);
        freeFormEditText = new EditTextOpenSansRegular(getContext());
        freeFormEditText.setBackgroundResource(R.drawable.rounded_corners_edittext);
        freeFormEditText.setHint(option.getHint());
        freeFormEditText.setTextSize(new SurveyStyle(getContext()).getOptionTextSize());
        freeFormEditText.setGravity(Gravity.START | Gravity.TOP);
        freeFormEditText.setCursorVisible(true);
        freeFormEditText.setId(R.id.SURVEY_FREE_FORM_TEXT);
        freeFormEditText.addTextChangedListener(new SurveyTextWatcher(question, option, SurveyTextWatcher.FREE_FORM_TEXT));
        freeFormEditText.setLayoutParams(layoutParams);
        freeFormEditText.setHintTextColor(Color.parseColor("#B1B1B1"));
        freeFormEditText.setTextColor(Color.parseColor("#717171"));
        freeFormEditText.setPadding(10, 10, 0, 0);
        if (AppSessionState.getInstance().uiPreferences != null)
            AppSessionState.getInstance().uiPreferences.setPreferencesForEditText(freeFormEditText, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_SURVEY_EDIT_TEXT);
        else
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Survey Edit text view");
        return freeFormEditText;
    }

    /**
     * Builds a relative layout with the numeric minimum at the start and the maximum at the end.
     * Each number has its text label placed directly below it through a BELOW rule that refers to
     * the number view's id, so those ids and the rules must stay matched.
     */
    private View createMinMaxLabels() {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        TextView minSelectedTv = new TextViewOpenSansRegular(getContext());
        minSelectedTv.setText(String.valueOf(option.getMinValue()));
        minSelectedTv.setGravity(Gravity.START);
        minSelectedTv.setId(R.id.SLIDER_MIN_POSITION);
        minSelectedTv.setPadding(20, 0, 0, 0);
        minSelectedTv.setLayoutParams(layoutParams);
        minSelectedTv.setTextColor(Color.parseColor("#A3A3A3"));
        if (AppSessionState.getInstance().uiPreferences != null)
            AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(minSelectedTv, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SLIDE_MIN_TV);
        else
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for minPosition in survey options row");
        relativeLayout.addView(minSelectedTv);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView minLabelTv = new TextViewOpenSansRegular(getContext());
        minLabelTv.setText(option.getMinLabel());
        minLabelTv.setTextSize(12.0f);
        minLabelTv.setGravity(Gravity.START);
        minLabelTv.setId(R.id.SLIDER_MIN_LABEL);
        minLabelTv.setPadding(20, 0, 0, 0);
        lp.addRule(RelativeLayout.BELOW, R.id.SLIDER_MIN_POSITION);
        minLabelTv.setLayoutParams(lp);
        minLabelTv.setTextColor(Color.parseColor("#A3A3A3"));
        if (AppSessionState.getInstance().uiPreferences != null)
            AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(minLabelTv, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SLIDE_MIN_LABEL_TV);
        else
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for minLabelTv in survey options row");
        relativeLayout.addView(minLabelTv);

        // A new params object for the max number, so the min and max views do not share one layout
        // params instance.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        TextView maxSelectedTv = new TextViewOpenSansRegular(getContext());
        maxSelectedTv.setText(String.valueOf(option.getMaxValue()));
        maxSelectedTv.setId(R.id.SLIDER_MAX_POSITION);
        maxSelectedTv.setGravity(Gravity.END);
        maxSelectedTv.setPadding(0, 0, 20, 0);
        maxSelectedTv.setLayoutParams(layoutParams);
        maxSelectedTv.setTextColor(Color.parseColor("#A3A3A3"));
        if (AppSessionState.getInstance().uiPreferences != null)
            AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(maxSelectedTv, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SLIDE_MAX_TV);
        else
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for maxPosition in survey options row");
        relativeLayout.addView(maxSelectedTv);

        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView maxLabelTv = new TextViewOpenSansRegular(getContext());
        maxLabelTv.setText(option.getMaxLabel());
        maxLabelTv.setId(R.id.SLIDER_MAX_LABEL);
        maxLabelTv.setTextSize(12.0f);
        maxLabelTv.setGravity(Gravity.END);
        maxLabelTv.setPadding(0, 0, 20, 0);
        lp.addRule(RelativeLayout.BELOW, R.id.SLIDER_MAX_POSITION);
        maxLabelTv.setLayoutParams(lp);
        maxLabelTv.setTextColor(Color.parseColor("#A3A3A3"));
        if (AppSessionState.getInstance().uiPreferences != null)
            AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(maxLabelTv, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SLIDE_MAX_LABEL_TV);
        else
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for maxLabelTv in survey options row");
        relativeLayout.addView(maxLabelTv);
        return relativeLayout;
    }

    /**
     * Wraps the value label in its own relative layout so that setX can move it sideways within
     * that parent. It starts by showing the minimum value, which matches progress 0.
     */
    private View createSelectedPositionView() {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());

        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        selectedPositionView = new TextViewOpenSansRegular(getContext());
        selectedPositionView.setId(R.id.SLIDER_SELECTED_POSITION);
        selectedPositionView.setLayoutParams(layoutParams);
        selectedPositionView.setText(String.valueOf(option.getMinValue()));
        selectedPositionView.setTextColor(Color.parseColor("#A3A3A3"));
        selectedPositionView.setPadding(5, 0, 5, 0);
        if (AppSessionState.getInstance().uiPreferences != null)
            AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(selectedPositionView, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SLIDE_TEXT_TV);
        else
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Survey slider text view");
        relativeLayout.addView(selectedPositionView);
        return relativeLayout;
    }

    /**
     * Builds the comment field for low ratings. Its watcher is bound, in SKIP_TEXT mode, to the
     * question only, with no option.
     */
    private View createSkipEditText() {
        int height = new SurveyStyle(getContext()).getEditTextHeight();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        int margin = (int) DisplayUtil.dpToPx(24, getContext());
        layoutParams.setMargins(margin, new SurveyStyle(getContext()).getEditTextTopMargin(), margin, margin);
        skipEditText = new EditTextOpenSansRegular(getContext());
        skipEditText.setBackgroundResource(R.drawable.rounded_corners_edittext);
        skipEditText.setTextSize(new SurveyStyle(getContext()).getOptionTextSize());
        skipEditText.setId(R.id.SURVEY_FREE_FORM_SKIP_TEXT);
        skipEditText.setGravity(Gravity.START | Gravity.TOP);
        skipEditText.setCursorVisible(true);
        skipEditText.addTextChangedListener(new SurveyTextWatcher(question, null, SurveyTextWatcher.SKIP_TEXT));
        skipEditText.setLayoutParams(layoutParams);
        skipEditText.setHint(question.getSkipHint());
        skipEditText.setHintTextColor(Color.parseColor("#B1B1B1"));
        skipEditText.setTextColor(Color.parseColor("#717171"));
        skipEditText.setPadding(10, 10, 0, 0);
        if (AppSessionState.getInstance().uiPreferences != null)
            AppSessionState.getInstance().uiPreferences.setPreferencesForEditText(skipEditText, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_SURVEY_SKIP_EDIT_TEXT);
        else
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Survey Edit text view");
        // Text already stored on the question is restored, so a rebuilt row keeps what was typed.
        // An empty or null value leaves the field blank.
        String displayText = question.getSkipText();
        if (!TextUtils.isEmpty(displayText))
            skipEditText.setText(displayText);
        // Scans the question's options for the first selected one and takes its selected value,
        // truncated to int. A result of 0 means no option was selected.
        int selectedValue = 0;
        for (final SurveyOption option : question.getOptions()) {
            if (option.isSelected()) {
                selectedValue = (int) option.getSelectedValue();
                break;
            }
        }
        if (selectedValue == 0) {
            skipEditText.setVisibility(View.GONE);
        } else {
            setSkipSurveyVisibility(selectedValue);
        }
        skipEditText.setVisibility(View.GONE);
        return skipEditText;
    }

    /**
     * Shows the skip field and moves focus to it when skipping is enabled and the value is at or
     * below the question's skip threshold. For example, with threshold 3, value 2 shows it, while
     * value 4 hides it and dismisses the soft keyboard for the field's window. Any exception from
     * these steps is caught and discarded, so the rating flow goes on.
     */
    private void setSkipSurveyVisibility(final int value) {
        try {
            if (skipEditText != null) {
                if (question.isSkipEnabled() && value <= question.skipThreshold) {
                    skipEditText.setVisibility(View.VISIBLE);
                    skipEditText.requestFocus();
                } else {
                    skipEditText.setVisibility(View.GONE);
                    final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(skipEditText.getWindowToken(), 0);
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Builds the row's view tree. The option label and the free-form field go straight into the
     * root layout, outside the scroll view. The value label, seek bar, min-max labels and skip
     * field go into the scrolling content, in that order. The separator is added last, and only
     * for the multiple-slider question type.
     */
    public LinearLayout createContentLayout() {
        final Context context = getContext();
        rootLayout = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);
        if (!TextUtils.isEmpty(option.getLabel()))
            rootLayout.addView(createLabelView());
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rootLayout.addView(scrollView);
        LinearLayout contentLayout = new LinearLayout(context);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.setPadding(0, 5, 0, 5);
        contentLayout.setLayoutParams(contentParams);
        scrollView.addView(contentLayout);

        //progress
        contentLayout.addView(createSelectedPositionView());
        //seekbar
        contentLayout.addView(createSeekBar());
        //min-max labels
        contentLayout.addView(createMinMaxLabels());
        //free form
        if (option.isFreeFormEnabled()) {
            rootLayout.addView(createFreeFormEditText());
        }
        contentLayout.addView(createSkipEditText());
        BKHorizontalLine line = new BKHorizontalLine(context);
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.setMargins(10, 15, 10, 10);
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(Color.LTGRAY);
        if (AppSessionState.getInstance().uiPreferences != null)
            AppSessionState.getInstance().uiPreferences.setPreferencesForOptionsSeparatorView(line, BKActivityTypes.ACTIVITY_SURVEY);
        else
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Survey options separator - bg color.");
        if (question.getQuestionType() == QuestionType.Q_MULTIPLE_SLIDER)
            rootLayout.addView(line);
        rootLayout.setLayoutParams(layoutParams);
        return rootLayout;
    }

    /**
     * Tags the root layout, not this row itself, with the list position.
     */
    public void setIndex(int index) {
        rootLayout.setTag(index);
    }

    /**
     * Replaces the option without touching any view. bindOption also refreshes the slider, the
     * label and the free-form text.
     */
    public void setOption(SurveyOption surveyOption) {
        option = surveyOption;
    }

    /** Shows or hides the row together with its free-form field, when the option has one. */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (freeFormEditText != null) {
            freeFormEditText.setVisibility(visibility);
        }
    }


    /**
     * Builds the seek bar. Its progress runs from 0 to max minus min, so the value shown is min
     * plus progress. For min 1 and max 10 the bar's max is 9, and progress 4 means a rating of 5.
     */
    public View createSeekBar() {
        BKUtilLogger.showInfoLog("bk_test", "addSeekBar-BKSurveyRatingResponseRow");
        SeekBar seekBar = new SeekBar(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        seekBar.setLayoutParams(layoutParams);

        Drawable thumbDrawable;
        seekBar.setMax(option.getMaxValue() - option.getMinValue());
        seekBar.setId(R.id.RATING_SLIDER);
        seekBar.setMinimumHeight(2);
        // The getDrawable overload that takes a theme exists from Lollipop on. Older versions use
        // the overload without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.slider_progress, getContext().getTheme()));
            thumbDrawable = getResources().getDrawable(R.drawable.slider_control, getContext().getTheme());
            seekBar.setThumb(thumbDrawable);
        } else {
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.slider_progress));
            thumbDrawable = getResources().getDrawable(R.drawable.slider_control);
            seekBar.setThumb(thumbDrawable);
        }
        // Horizontal padding equal to the thumb's intrinsic width on each side leaves room for the
        // thumb at both ends of the track.
        int padding = thumbDrawable.getIntrinsicWidth();
        seekBar.setPadding(padding, 0, padding, 0);
        // Unlike the other views, nothing is logged when UI preferences are absent. The bar then
        // keeps the slider drawables set above.
        if (AppSessionState.getInstance().uiPreferences != null)
            AppSessionState.getInstance().uiPreferences.setPreferencesForSeekBar(seekBar, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivitySeekBarTypes.BKACTIVITY_SEEKBAR);
        // Restores a stored selection once the bar has been laid out and has a width. The listener
        // then removes itself, so it runs only on the first layout pass.
        seekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                int value = (int) option.getSelectedValue();
                int progress = value - option.getMinValue();
                // A stored value of 0 counts as no selection: the bar stays at progress 0 and
                // updateSelection is not called. Otherwise updateSelection runs here too, which
                // also notifies the callback.
                if (value != 0) {
                    seekBar.setProgress(progress);
                    updateSelection(value);

                    // Places the value label over the thumb. The track width used is the bar width
                    // less 88 pixels, shifted by 44, minus half the label width (integer
                    // division). For a width of 1088, progress 5 of max 10 and a 40-pixel label, x
                    // = 1000 * 0.5 - 20 + 44 = 524.
                    float x = (seekBar.getWidth() - 88) * ((progress * 1.0f) / seekBar.getMax()) - selectedPositionView.getWidth() / 2 + 44;
                    selectedPositionView.setX(x);
                }
                if (seekBar.getViewTreeObserver().isAlive()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        seekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        seekBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Last value seen by this listener. It starts at the minimum, and onStopTrackingTouch
            // commits it.
            int selectedValue = option.getMinValue();

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress change, including setProgress calls from bindOption and
                // the layout listener. It therefore only rewrites and moves the label and leaves
                // the option untouched.
                selectedValue = option.getMinValue() + progress;
                selectedPositionView.setText(String.valueOf(selectedValue));

                float x = (seekBar.getWidth() - 88) * ((progress * 1.0f) / seekBar.getMax()) - selectedPositionView.getWidth() / 2 + 44;
                selectedPositionView.setX(x);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BKUtilLogger.showErrorLog("bk", "Slider rating value::" + selectedValue);
                // Commits only when the user lifts the thumb, so the option, the question and the
                // callback see one update per drag instead of one per step.
                updateSelection(selectedValue);
            }
        });

        return seekBar;
    }

    /**
     * Builds the option label shown above the slider. createContentLayout adds it only when the
     * label text is non-empty, and long text is cut off with an ellipsis at the end.
     */
    public TextView createLabelView() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(15, 5, 15, 10);
        TextView labelView = new TextViewOpenSansRegular(getContext());
        labelView.setTextSize(new SurveyStyle(getContext()).getOptionTextSize());
        labelView.setLayoutParams(layoutParams);
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        labelView.setTypeface(Typeface.DEFAULT);
        labelView.setTextColor(Color.parseColor("#797979"));
        if (AppSessionState.getInstance().uiPreferences != null)
            AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(labelView, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_OPTION_TV);

        labelView.setText(option.getLabel());
        labelView.setId(R.id.RATING_SLIDER_LABEL);
        return labelView;
    }

    /**
     * Writes the value into the option. When the value is at least the minimum, the option and the
     * question are marked as answered; otherwise both are cleared. The callback fires in either
     * case. The skip field's visibility is updated last, after the answer state.
     */
    private void updateSelection(int selectedValue) {
        selectedPositionView.setText(String.valueOf(selectedValue));
        option.setSelectedValue(selectedValue);
        if (selectedValue >= option.getMinValue()) {
            option.setSelected(true);
            question.setAnswered(true);
            responseCallback.onResponseReceived();
        } else {
            question.setAnswered(false);
            option.setSelected(false);
            responseCallback.onResponseReceived();
        }
        setSkipSurveyVisibility(selectedValue);

    }

    /**
     * Points a reused row at another option. It sets the progress to the stored value minus the
     * minimum, then the label text, then any saved free-form text. Each lookup returns early when
     * its view is missing, so a row without the label view never reaches the free-form step. The
     * progress change goes through onProgressChanged, which moves the value label but does not
     * commit a selection.
     */
    public void bindOption(SurveyOption surveyOption) {

        option = surveyOption;
        View sliderView = findViewById(R.id.RATING_SLIDER);
        if (sliderView == null)
            return;
        if (sliderView instanceof SeekBar) {
            int progress = (int) option.getSelectedValue() - option.getMinValue();
            ((SeekBar) sliderView).setProgress(progress);
        }

        View labelView = findViewById(R.id.RATING_SLIDER_LABEL);
        if (labelView == null)
            return;
        if (labelView instanceof TextView) {
            ((TextView) labelView).setText(option.getLabel());
        }

        View freeFormView = findViewById(R.id.SURVEY_FREE_FORM_TEXT);
        if (freeFormView == null)
            return;
        if (freeFormView instanceof EditText) {
            // Only non-empty stored text is written, so otherwise the field keeps whatever it
            // already shows.
            if (!option.getFreeFormText().isEmpty()) {
                ((EditText) freeFormView).setText(option.getFreeFormText());
            }
        }
    }

}
