/*
 * Sends start, view and skip events for web-based activities through SurveyApiClient, each
 * carrying the ids from buildParams. A single static timestamp is shared by all screens:
 * trackStart and reset restart it, and trackSkip reports the seconds since then as idleTime. The
 * expected order is trackStart, then reset on each page action, then a skip.
 */
package com.quadavan.activity.customactivity;

import android.content.Context;
import android.os.SystemClock;

import com.quadavan.AppSessionState;
import com.quadavan.BKProperties.BKEventSubType;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.apirequests.SurveyApiClient;

import org.json.JSONObject;

import java.util.HashMap;

/** The events of the web screens (custom activity, mini game): start, view and skip, sent to the server. */
public final class CustomActivityUtils {
    /** When the screen started or its page last acted (elapsed ms); a skip reports the seconds since. */
    private static long lastActionAt = SystemClock.elapsedRealtime();

    private CustomActivityUtils() {
    }

    /** The ids every event of this activity carries. */
    public static HashMap<String, Object> buildParams(ActivityData activity) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("activityId", activity.getActivityId());
        params.put("campaignId", activity.getCampaignId());
        params.put("activityType", activity.getActivityType());
        // jid is added only when present; the other three ids are always put in.
        if (activity.getJid() != null) {
            params.put("jid", activity.getJid());
        }
        return params;
    }

    public static void trackStart(HashMap<String, Object> params) {
        reset();
        // trackStart and trackView use the stored application context, which is null before
        // initialiseQuadaVan; trackSkip uses the context its caller passes.
        send(AppSessionState.getAppContext(), params, BKEventSubType.BK_SEVENT_ACTIVITY_START);
    }

    public static void trackView(HashMap<String, Object> params) {
        send(AppSessionState.getAppContext(), params, BKEventSubType.BK_SEVENT_ACTIVITY_VIEW);
    }

    /** params hold "skipType" (a SkipType value), and "reason" for a skip the page asked for. */
    public static void trackSkip(Context context, HashMap<String, Object> params) {
        // Writes into the caller's map, and integer division drops the fraction. Example: 65,400
        // ms since the last reset gives an idleTime of 65.
        params.put("idleTime", (SystemClock.elapsedRealtime() - lastActionAt) / 1000);
        send(context, params, BKEventSubType.BK_SEVENT_ACTIVITY_SKIP);
    }

    /** Restarts the idle time a skip reports; called on each action of the page. */
    public static void reset() {
        lastActionAt = SystemClock.elapsedRealtime();
    }

    private static void send(Context context, HashMap<String, Object> params, BKEventSubType subType) {
        new SurveyApiClient(context).sendEvent(new JSONObject(params), subType);
    }
}
