/*
 * Builds one JSON response and sends it through SurveyApiClient. It names the tutorial, its
 * campaign, the tutorial activity type, the action that ended it and the furthest page reached.
 */
package com.quadavan.activity.tutorials;

import com.quadavan.AppSessionState;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.apirequests.SurveyApiClient;
import com.quadavan.utils.BKUtilLogger;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends what ended a tutorial to the server as its response. */
public final class TutorialActions {
    private TutorialActions() {
    }

    /**
     * @param actionId the unit's action id, or "" when a tap on a page ended the tutorial
     */
    public static void recordAction(Tutorial tutorial, String actionId) {
        try {
            JSONObject response = new JSONObject();
            response.put("activityId", tutorial.getActivityId());
            response.put("campaignId", tutorial.getCampaignId());
            response.put("activityType", BKActivityTypes.ACTIVITY_TUTORIAL.getValue());
            // A null action id is sent as "", the same as a tap that ended the tutorial.
            response.put("actionId", actionId == null ? "" : actionId);
            // Read at this moment, so the caller must have set maxPosition before this call.
            response.put("maxPosition", tutorial.getMaxPosition());
            new SurveyApiClient(AppSessionState.getAppContext()).sendActivityResponse(response);
        } catch (JSONException e) {
            BKUtilLogger.showErrorLog("bk_test", "Tutorial action", e);
        }
    }
}
