package com.quadavan.apirequests;

import com.quadavan.activitymanager.ActivityData;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the `response` body for an answer a web page (mini game) gives. */
public class ActionRequestBuilder {

    /** The page's answer object with the activity's ids added (they win over the page's own keys). */
    public JSONObject buildRequest(ActivityData activity, JSONObject actionObject) throws JSONException {
        JSONObject request = new JSONObject(actionObject.toString());
        request.put("activityId", activity.getActivityId());
        request.put("campaignId", activity.getCampaignId());
        request.put("activityType", activity.getActivityType());
        if (activity.getJid() != null) {
            request.put("jid", activity.getJid());
        }
        return request;
    }
}
