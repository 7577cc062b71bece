/*
 * Lays out a survey page and builds the controls the pages share. A subclass calls super, builds a
 * vertical layout with createQuestionLayout, appends fields from createEditText or rows from
 * createRatingRow, and applies padRow. It then calls setQuestionLayout once, which nests that
 * layout in the scrolling container and attaches the container to this view. Every control writes
 * the user's input straight into the SurveyQuestion or SurveyOption it was given and then calls
 * the OptionSelectedCallback, so the model, not the views, holds the answer.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadavan.AppSessionState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.survey.SurveyStyle;
import com.quadavan.activity.survey.pojos.SurveyData;
import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.EditTextOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;

/**
 * A question page: baseLayout scrolls contentContainer, into which the subclass puts its
 * questionLayout (question text and answer controls) before adding baseLayout to itself.
 * globalLayoutListener, registered on questionLayout, brings the page back to its top once it is
 * laid out. Also builds the parts the pages share: question text, text fields and rating rows.
 */
public class BKBaseSurveyView extends LinearLayout {
    /** Faces from unhappy to happy, spread over an emoji scale. */
    private static final String[] FACES = {"\uD83D\uDE20", "\uD83D\uDE41", "\uD83D\uDE10", "\uD83D\uDE42", "\uD83D\uDE00"};
    /**
     * Fills this view; as a ScrollView it takes one direct child, contentContainer, which holds
     * everything else.
     */
    protected final ScrollView baseLayout;
    protected final LinearLayout contentContainer;
    /**
     * Null until setQuestionLayout runs; globalLayoutListener dereferences it, so the listener is
     * registered only there.
     */
    protected LinearLayout questionLayout;
    protected final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Unregisters itself first, so the jump to the top happens only after the first layout
            // pass. Otherwise every later relayout would pull the page back up while the user is
            // scrolling or typing.
            questionLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            baseLayout.scrollTo(0, 0);
        }
    };
    protected final SurveyStyle style;

    public BKBaseSurveyView(Context context) {
        super(context);
        // Built before anything else because the helpers that subclasses call right after super
        // read their sizes from it.
        style = new SurveyStyle(context);
        setOrientation(VERTICAL);
        baseLayout = new ScrollView(context);
        baseLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(VERTICAL);
        // WRAP_CONTENT height lets the container grow taller than the ScrollView, which is what
        // makes the page scroll.
        baseLayout.addView(contentContainer, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Makes layout the page's content, as BKSurveySliderRatingView does by hand. */
    protected void setQuestionLayout(LinearLayout layout) {
        questionLayout = layout;
        // Must run once per view: a second call would add baseLayout to this view again while it
        // already has a parent, which Android rejects.
        contentContainer.addView(questionLayout);
        // Registered on the new layout's own tree observer after it is attached, so the reset to
        // the top follows the first layout that includes the question.
        questionLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        addView(baseLayout);
    }

    /** A vertical layout starting with the question's text. */
    protected LinearLayout createQuestionLayout(SurveyQuestion question) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(VERTICAL);
        TextView text = new TextViewOpenSansRegular(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(30, 15, 30, 15);
        text.setLayoutParams(params);
        text.setId(R.id.SURVEY_QUESTION_ID);
        text.setTextSize(style.getQuestionTextSize());
        text.setTextColor(Color.parseColor("#717171"));
        int padding = style.getQuestionPadding();
        text.setPadding(padding, padding, padding, padding);
        // Preferences are applied after the default size and colour so they can override them;
        // gravity and text are set afterwards.
        applyTextPreferences(text, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
        text.setGravity(Gravity.CENTER);
        text.setText(question.getQuestionText());
        layout.addView(text);
        return layout;
    }

    protected static void applyTextPreferences(TextView view, BKUIPrefComponents.BKActivityTextViewTypes type) {
        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(view, BKActivityTypes.ACTIVITY_SURVEY, type);
        }
    }

    /** Pads an option row when the survey asks for row padding. */
    protected void padRow(View row, SurveyData surveyData) {
        // When row padding is off, the row keeps whatever padding it already had.
        if (surveyData.isRowPaddingEnabled()) {
            int padding = style.getRowPadding();
            row.setPadding(padding, padding, padding, padding);
        }
    }

    /** A boxed text field showing text, then reporting changes to watcher. */
    protected EditText createEditText(String hint, String text, TextWatcher watcher) {
        EditText editText = new EditTextOpenSansRegular(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, style.getEditTextHeight());
        params.setMargins(30, style.getEditTextTopMargin(), 30, 10);
        editText.setLayoutParams(params);
        editText.setBackgroundResource(R.drawable.rounded_corners_edittext);
        editText.setTextSize(style.getOptionTextSize());
        editText.setGravity(Gravity.START | Gravity.TOP);
        editText.setPadding(10, 10, 10, 10);
        editText.setHint(hint);
        editText.setHintTextColor(Color.parseColor("#B1B1B1"));
        editText.setTextColor(Color.parseColor("#717171"));
        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState.getInstance().uiPreferences.setPreferencesForEditText(editText, BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_SURVEY_EDIT_TEXT);
        }
        // Text is filled before the watcher is added, so restoring a saved answer does not report
        // a change.
        editText.setText(text);
        editText.addTextChangedListener(watcher);
        return editText;
    }

    /**
     * One tappable point per value of the option's scale, as stars or as faces. A tap records the
     * value on the option, marks the question answered and tells the callback.
     */
    protected LinearLayout createRatingRow(final SurveyQuestion question, final SurveyOption option, final boolean emoji,
                                           final OptionSelectedCallback callback) {
        final LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, 10, 0, 10);
        // Both ends are included: min 1 and max 5 give five points, and a max below the min gives
        // an empty row.
        for (int value = option.getMinValue(); value <= option.getMaxValue(); value++) {
            final int rating = value;
            TextView point = new TextView(getContext());
            point.setTextSize(style.getTitleTextSize() * 1.4f);
            point.setTextColor(Color.parseColor("#FFB400"));
            point.setPadding(8, 0, 8, 0);
            point.setContentDescription(String.valueOf(rating));
            point.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // State is updated before redrawing and before the callback, so both see the
                    // new rating.
                    option.setSelectedValue(rating);
                    option.setSelected(true);
                    question.setAnswered(true);
                    showRating(row, option, emoji);
                    callback.onResponseReceived();
                }
            });
            row.addView(point);
        }
        // Initial draw from the option's current state, so a rebuilt page shows an earlier rating.
        showRating(row, option, emoji);
        return row;
    }

    /** Stars up to the recorded value are filled; with faces only the chosen one is opaque. */
    private static void showRating(LinearLayout row, SurveyOption option, boolean emoji) {
        int count = row.getChildCount();
        // Index of the chosen point: min 1 and a selected value of 4 give index 3. It is -1 when
        // the option is not rated, so no star is filled and every face stays dim. The cast drops
        // any fraction.
        int chosen = option.rated ? (int) option.getSelectedValue() - option.getMinValue() : -1;
        for (int i = 0; i < count; i++) {
            TextView point = (TextView) row.getChildAt(i);
            if (emoji) {
                // Spreads the five faces over the row: with three points, i = 0, 1, 2 maps to 0,
                // 4/2 = 2 and 8/2 = 4, so the ends always get the first and last face. A single
                // point gets the last face, which avoids dividing by zero.
                point.setText(FACES[count == 1 ? FACES.length - 1 : i * (FACES.length - 1) / (count - 1)]);
                point.setAlpha(i == chosen ? 1f : .4f);
            } else {
                // Stars are filled up to and including the chosen index, so index 3 fills the
                // first four stars.
                point.setText(i <= chosen ? "\u2605" : "\u2606");
            }
        }
    }
}
