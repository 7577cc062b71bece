/*
 * Builds a multi-item rating page: for each option, a vertical item with a centred label and a
 * rating row from createRatingRow. Q_MULTIPLE_EMOJI gets faces and any other type gets stars.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.activity.survey.QuestionType;
import com.quadavan.activity.survey.pojos.SurveyData;
import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;

/**
 * A Q_RATING_MULTIPLE or Q_MULTIPLE_EMOJI page: each option is an item with its label over its own
 * row of stars or faces. Each rating marks its option rated.
 */
public class BKSurveyRatingResponseView extends BKBaseSurveyView {

    public BKSurveyRatingResponseView(Context context, SurveyQuestion question, OptionSelectedCallback callback,
                                      SurveyData surveyData) {
        super(context);
        LinearLayout layout = createQuestionLayout(question);
        boolean emoji = question.getQuestionType() == QuestionType.Q_MULTIPLE_EMOJI;
        for (SurveyOption option : question.getOptions()) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(VERTICAL);
            // Row padding goes on the whole item, label and row together.
            padRow(item, surveyData);
            TextView label = new TextViewOpenSansRegular(context);
            label.setTextSize(style.getOptionTextSize());
            label.setTextColor(Color.parseColor("#797979"));
            label.setGravity(Gravity.CENTER);
            applyTextPreferences(label, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_OPTION_TV);
            label.setText(option.getLabel());
            item.addView(label);
            // Each row records into its own option, but any single tap marks the whole question
            // answered, even while other options are still unrated.
            item.addView(createRatingRow(question, option, emoji, callback));
            layout.addView(item);
        }
        setQuestionLayout(layout);
    }
}
