package com.quadavan.activitymanager;

import com.quadavan.AppSessionState;
import com.quadavan.networking.NetworkExecutor;
import com.quadavan.networking.NetworkRequest;
import com.quadavan.utils.BKUtilLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/** Sends the SDK's activity events to the server's event endpoint; failures are only logged. */
public final class EventLogger {
    private EventLogger() {
    }

    /**
     * Posts {subtype, params}. subtype is a BKProperties.BKEventSubType value. The last argument is
     * kept for the callers: every event is sent at once.
     */
    public static void logEvent(int subtype, HashMap<String, Object> params, boolean unused) {
        try {
            JSONObject body = new JSONObject().put("subtype", subtype).put("params", new JSONObject(params));
            NetworkExecutor.execute(new NetworkRequest(AppSessionState.getAppContext(), "event", body),
                    (requestType, tag, code, data, error) -> { });
        } catch (JSONException e) {
            BKUtilLogger.showErrorLog("bk_test", "event not sent", e);
        }
    }
}
