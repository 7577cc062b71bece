/*
 * Builds a single rating page that records into the question's first option only.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.quadavan.activity.survey.QuestionType;
import com.quadavan.activity.survey.pojos.SurveyData;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.callback.OptionSelectedCallback;

/**
 * A Q_RATING or Q_EMOJI_RATING page: the question and one row of stars or faces over the scale of
 * its first option, where the rating is recorded.
 */
public class BKSurveySingleRatingResponseView extends BKBaseSurveyView {

    public BKSurveySingleRatingResponseView(Context context, SurveyQuestion question, OptionSelectedCallback callback,
                                            SurveyData surveyData) {
        super(context);
        LinearLayout layout = createQuestionLayout(question);
        // Needs at least one option, since get(0) on an empty list throws; any further options are
        // ignored.
        LinearLayout row = createRatingRow(question, question.getOptions().get(0),
                question.getQuestionType() == QuestionType.Q_EMOJI_RATING, callback);
        // Here the padding goes on the rating row itself.
        padRow(row, surveyData);
        layout.addView(row);
        setQuestionLayout(layout);
    }
}
