/*
 * Merges an activity's identifying parameters into the JSON answer a web page reports, giving the
 * body sent back for that activity.
 */
package com.quadavan.apirequests;

import com.quadavan.activity.customactivity.CustomActivityUtils;
import com.quadavan.activitymanager.ActivityData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** Builds the `response` body for an answer a web page (mini game) gives. */
public class ActionRequestBuilder {

    /** The page's answer object with the activity's ids added (they win over the page's own keys). */
    public JSONObject buildRequest(ActivityData activity, JSONObject actionObject) throws JSONException {
        // Parsing the string form builds a separate object, so the puts below leave the caller's
        // actionObject unchanged.
        JSONObject request = new JSONObject(actionObject.toString());
        for (Map.Entry<String, Object> id : CustomActivityUtils.buildParams(activity).entrySet()) {
            request.put(id.getKey(), id.getValue());
        }
        return request;
    }
}
