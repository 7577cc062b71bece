/*
 * Thin sender over NetworkExecutor: both public paths end in post, which wraps the body in a
 * NetworkRequest for the named endpoint. It runs the request with a callback that ignores the
 * result. Events are wrapped as {subtype, params}; answers are posted as given.
 */
package com.quadavan.apirequests;

import android.content.Context;

import com.quadavan.BKProperties;
import com.quadavan.networking.NetworkExecutor;
import com.quadavan.networking.NetworkRequest;
import com.quadavan.utils.BKUtilLogger;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends activity answers (POST response) and activity events (POST event {subtype, params}). Failures are only logged. */
public class SurveyApiClient {
    private final Context context;

    public SurveyApiClient(Context context) {
        this.context = context;
    }

    public void sendActivityResponse(JSONObject response) {
        post("response", response);
    }

    public void sendEvent(JSONObject params, BKProperties.BKEventSubType subType) {
        // Forwards the enum's numeric value, so both overloads produce the same body.
        sendEvent(params, subType.getValue());
    }

    /** subtype is a BKProperties.BKEventSubType value. */
    public void sendEvent(JSONObject params, int subtype) {
        try {
            post("event", new JSONObject().put("subtype", subtype).put("params", params));
        } catch (JSONException e) {
            BKUtilLogger.showErrorLog("bk_test", "event not sent", e);
        }
    }

    private void post(String endpoint, JSONObject body) {
        // The empty callback means no caller learns whether the request succeeded.
        NetworkExecutor.execute(new NetworkRequest(context, endpoint, body),
                (requestType, tag, code, data, error) -> { });
    }
}
