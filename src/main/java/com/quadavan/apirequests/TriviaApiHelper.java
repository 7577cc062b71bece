/*
 * Reads the trivia held by an ActivityData and posts the user's answers and score to the response
 * endpoint through SurveyApiClient. Also parses the grades reply into a Grades object of
 * LeaderboardEntry rows. Sending logs a JSONException and then sends nothing. Parsing throws it
 * instead, leaving a malformed reply to the caller.
 */
package com.quadavan.apirequests;

import com.quadavan.AppSessionState;
import com.quadavan.activity.trivia.pojos.Grades;
import com.quadavan.activity.trivia.pojos.LeaderboardEntry;
import com.quadavan.activity.trivia.pojos.TriviaAnswer;
import com.quadavan.activity.trivia.pojos.TriviaOption;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.BKUtilLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The trivia's server calls: its answers and score go to `response`; the grades come back from `grades`. */
public class TriviaApiHelper {

    /**
     * Sends {activityId, campaignId, activityType, jid, appuid, score, maxScore, answers: [{question,
     * answer, correct, points}]}; an unanswered question carries only its text.
     */
    public void submitResponses(ActivityData activity) {
        TriviaQuestion trivia = activity.getTrivia();
        try {
            JSONArray answers = new JSONArray();
            // One row per TriviaOption, in list order; each option holds a question and its
            // candidate answers.
            for (TriviaOption option : trivia.getOptions()) {
                JSONObject row = new JSONObject().put("question", option.getQuestion());
                for (TriviaAnswer answer : option.getAnswers()) {
                    // Each selected answer puts the same three keys, so if more than one is
                    // selected, the last one in the list is what gets sent.
                    if (answer.isSelected()) {
                        // Image answers are reported by their answer text, the others by their
                        // label.
                        row.put("answer", option.isImageAnswers() ? answer.getAnswerText() : answer.getLabel())
                                .put("correct", answer.isCorrect()).put("points", answer.getPoints());
                    }
                }
                answers.put(row);
            }
            JSONObject body = new JSONObject()
                    .put("activityId", activity.getActivityId())
                    .put("campaignId", activity.getCampaignId())
                    .put("activityType", BKActivityTypes.ACTIVITY_TRIVIA.getValue())
                    .put("jid", activity.getJid())
                    .put("appuid", AppSessionState.getInstance().appUid)
                    .put("score", trivia.getScore())
                    .put("maxScore", trivia.getMaxScore())
                    .put("answers", answers);
            new SurveyApiClient(AppSessionState.getAppContext()).sendActivityResponse(body);
        } catch (JSONException e) {
            BKUtilLogger.showErrorLog("bk_test", "trivia response not sent", e);
        }
    }

    /** Reads {"options": [{"name", "rangeStart", "rangeEnd", "count"}, ...]}; a missing count is 0. */
    public Grades parseGrades(JSONObject json) throws JSONException {
        Grades grades = new Grades();
        // getJSONArray throws when "options" is missing, so such a reply fails instead of giving
        // an empty Grades.
        JSONArray rows = json.getJSONArray("options");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            LeaderboardEntry entry = new LeaderboardEntry();
            // name, rangeStart and rangeEnd are required: getString and getInt throw when the key
            // is absent or cannot be converted.
            entry.setName(row.getString("name"));
            entry.setRangeStart(row.getInt("rangeStart"));
            entry.setRangeEnd(row.getInt("rangeEnd"));
            entry.setCount(row.optInt("count"));
            // Appended to the list Grades holds, keeping the reply's order.
            grades.getOptions().add(entry);
        }
        return grades;
    }
}
