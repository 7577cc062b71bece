/*
 * Builds a free-text page whose field starts with the question's saved answer and reports edits
 * through a SurveyTextWatcher.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.uicomponents.SurveyTextWatcher;

/** A Q_TEXT page: the question and a text field; the question is answered while it holds text. */
public class BKSurveyFreeTextResponseView extends BKBaseSurveyView {

    public BKSurveyFreeTextResponseView(Context context, SurveyQuestion question, OptionSelectedCallback callback) {
        super(context);
        LinearLayout layout = createQuestionLayout(question);
        // No hint is given; the watcher gets the question, no option and the ANSWER_TEXT mode,
        // plus the callback.
        layout.addView(createEditText("", question.getAnswerText(),
                new SurveyTextWatcher(question, null, SurveyTextWatcher.ANSWER_TEXT, callback)));
        setQuestionLayout(layout);
    }
}
