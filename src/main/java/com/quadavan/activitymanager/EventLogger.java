/*
 * Static helper that turns an event's parameter map into a JSON object and hands it, with its
 * subtype, to a SurveyApiClient built on the application context; nothing is returned or retried.
 */
package com.quadavan.activitymanager;

import com.quadavan.AppSessionState;
import com.quadavan.apirequests.SurveyApiClient;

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
        // A new client is made for each call, so no state is shared between events.
        new SurveyApiClient(AppSessionState.getAppContext()).sendEvent(new JSONObject(params), subtype);
    }
}
