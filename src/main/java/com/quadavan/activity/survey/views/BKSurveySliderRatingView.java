/*
 * Builds the slider-rating form of a survey question: a centered question text above one slider
 * row driven by the question's first option. The constructor stores the question, survey data and
 * callback, builds the vertical layout, puts it into the inherited content container, registers
 * the inherited global-layout listener on it and then adds the inherited base layout to this view.
 * The question text gets fixed styling first, then the session's UI preferences when they are set.
 * Row padding is applied only when the survey data enables it.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.utils.BKUtilLogger;

public class BKSurveySliderRatingView extends BKBaseSurveyView {

    private final SurveyData surveyData;
    private final SurveyQuestion question;
    private final OptionSelectedCallback optionCallback;
    private final SurveyStyle layoutConfig;

    public BKSurveySliderRatingView(Context context, SurveyQuestion question, OptionSelectedCallback optionSelectedCallback, SurveyData surveyData) {
        super(context);
        // These fields must be assigned before createLayout runs, because building the rows reads
        // the question, the survey data and the style.
        this.surveyData = surveyData;
        this.question = question;
        optionCallback = optionSelectedCallback;
        // Style holder used for the question padding and the row padding. The question text size
        // comes from a separate SurveyStyle instance.
        layoutConfig = new SurveyStyle(context);
        questionLayout = createLayout();
        contentContainer.addView(questionLayout);
        questionLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        addView(baseLayout);
    }

    /**
     * Builds the question text view. Session UI preferences are applied after the fixed size,
     * color, margins and padding, so they can replace those values. When no preferences exist, the
     * fixed styling stays and only an error is logged.
     */
    public TextView createQuestionView() {
        TextView textView = new TextViewOpenSansRegular(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setGravity(Gravity.TOP);
        textView.setTextSize(new SurveyStyle(getContext()).getQuestionTextSize());
        layoutParams.setMargins(30, 15, 30, 15);
        textView.setTypeface(Typeface.DEFAULT);
        textView.setLayoutParams(layoutParams);
        textView.setMovementMethod(new ScrollingMovementMethod());
        textView.setId(R.id.SURVEY_QUESTION_ID);
        textView.setTextColor(Color.parseColor("#717171"));
        textView.setPadding(layoutConfig.getQuestionPadding(), layoutConfig.getQuestionPadding(), layoutConfig.getQuestionPadding(), layoutConfig.getQuestionPadding());
        if (AppSessionState.getInstance().uiPreferences != null)
            AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(textView, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
        else
            BKUtilLogger.showErrorLog("bk_test", "Can't customize UI preference null");
        // Set after the preferences step, so the text ends up centered whatever gravity was set
        // before it, including the TOP gravity applied above.
        textView.setGravity(Gravity.CENTER);
        textView.setText(question.getQuestionText());
        return textView;
    }

    /**
     * Stacks the question text above the slider row, in that order. The returned layout fills the
     * width and wraps its height.
     */
    public LinearLayout createLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        layoutParams.gravity = Gravity.TOP;
        linearLayout.addView(createQuestionView());
        linearLayout.addView(createResponseRow());
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }

    public View createResponseRow() {
        // Only the first option is rendered, so the question needs at least one option. An empty
        // list makes List.get throw before any row is built.
        SurveyOption option = question.getOptions().get(0);
        BKSurveySliderResponseRow row = new BKSurveySliderResponseRow(getContext(), question, option, optionCallback);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(layoutParams);
        // Padding from the shared style is applied to all four sides only when the survey data
        // enables it. Otherwise the row keeps its own default padding.
        if (surveyData.isRowPaddingEnabled()) {
            int padding = layoutConfig.getRowPadding();
            row.setPadding(padding, padding, padding, padding);
        }
        return row;
    }
}
