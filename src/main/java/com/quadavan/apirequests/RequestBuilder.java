/*
 * Assembles, but does not send, the POST request that fetches a trivia's grades. The Context is
 * kept only to build the NetworkRequest.
 */
package com.quadavan.apirequests;

import android.content.Context;

import com.quadavan.AppSessionState;
import com.quadavan.networking.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the trivia's grades request, run by NetworkExecutor. */
public class RequestBuilder {
    private final Context context;

    public RequestBuilder(Context context) {
        this.context = context;
    }

    /** POST grades {activityId, activityKey, activityType, version, appuid}; the reply holds data.grades. */
    public NetworkRequest buildGradesRequest(String activityType, String version, String activityId, String activityKey)
            throws JSONException {
        // All four arguments go in as strings. With org.json, putting a null value removes the
        // key, so a null argument leaves its key out of the body.
        JSONObject body = new JSONObject()
                .put("activityId", activityId)
                .put("activityKey", activityKey)
                .put("activityType", activityType)
                .put("version", version)
                .put("appuid", AppSessionState.getInstance().appUid);
        return new NetworkRequest(context, "grades", body);
    }
}
