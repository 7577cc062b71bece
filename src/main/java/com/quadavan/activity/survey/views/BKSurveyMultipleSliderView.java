/*
 * Builds a slider page by asking SliderResponseAdapter for every row once and stacking the rows
 * under the question.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.quadavan.activity.survey.pojos.SurveyData;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.callback.OptionSelectedCallback;

/**
 * A Q_MULTIPLE_SLIDER page: the question and one slider row per option, made by
 * SliderResponseAdapter. Each row records its option's value, which marks the option rated.
 */
public class BKSurveyMultipleSliderView extends BKBaseSurveyView {

    public BKSurveyMultipleSliderView(Context context, SurveyQuestion question, OptionSelectedCallback callback,
                                      SurveyData surveyData) {
        super(context);
        LinearLayout layout = createQuestionLayout(question);
        SliderResponseAdapter adapter = new SliderResponseAdapter(question, callback);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are made up front with no view to recycle and added straight to the layout, so
            // the page's own ScrollView does the scrolling.
            View row = adapter.getView(i, null, layout);
            // Padding is applied after the adapter has built the row, so it overrides the row's
            // own padding.
            padRow(row, surveyData);
            layout.addView(row);
        }
        setQuestionLayout(layout);
    }
}
