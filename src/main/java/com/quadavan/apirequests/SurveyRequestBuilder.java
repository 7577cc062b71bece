/*
 * Turns an ActivityData holding a survey into the JSON body posted to the response endpoint. build
 * writes the activity-level ids, then one answer object per question through buildAnswer, which
 * keeps only the options that were selected or rated. A JSONException is logged and the partly
 * filled object is returned, so build never returns null.
 */
package com.quadavan.apirequests;

import com.quadavan.AppSessionState;
import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.utils.BKUtilLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the survey's response body: the activity's ids and, per question, its text answer, skip
 * reason and the options the user selected or rated, with their values and free-form texts.
 */
public class SurveyRequestBuilder {

    public JSONObject build(ActivityData activity) {
        JSONObject request = new JSONObject();
        try {
            request.put("appuid", AppSessionState.getInstance().appUid);
            request.put("activityId", activity.getActivityId());
            request.put("campaignId", activity.getCampaignId());
            request.put("jid", activity.getJid());
            request.put("activityType", activity.getActivityType());
            JSONArray answers = new JSONArray();
            // With no survey or no question list, "answers" is still sent, as an empty array.
            if (activity.getSurvey() != null && activity.getSurvey().questions != null) {
                for (SurveyQuestion question : activity.getSurvey().questions) {
                    answers.put(buildAnswer(question));
                }
            }
            request.put("answers", answers);
        } catch (JSONException e) {
            BKUtilLogger.showErrorLog("bk_test", "survey response not built", e);
        }
        return request;
    }

    private JSONObject buildAnswer(SurveyQuestion question) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("id", question.getId());
        // org.json removes a key when its value is null, so a question with no type carries no
        // questionType key.
        answer.put("questionType", question.getQuestionType() == null ? null : question.getQuestionType().name());
        answer.put("answered", question.isAnswered());
        // answerText and skipText likewise disappear from the object when they are null.
        answer.put("answerText", question.getAnswerText());
        answer.put("skipText", question.getSkipText());
        JSONArray options = new JSONArray();
        for (SurveyOption option : question.getOptions()) {
            // Options that are neither selected nor rated are left out, so an untouched question
            // sends an empty options array.
            if (option.isSelected() || option.rated) {
                JSONObject selected = new JSONObject();
                selected.put("id", option.getId());
                selected.put("label", option.getLabel());
                // The selected value is narrowed to an int before it is put.
                selected.put("selectedValue", (int) option.getSelectedValue());
                selected.put("freeFormText", option.getFreeFormText());
                options.put(selected);
            }
        }
        answer.put("options", options);
        return answer;
    }
}
