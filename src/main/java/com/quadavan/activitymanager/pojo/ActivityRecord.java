/*
 * Adds the activity's tag to the common ActivityRow columns and exposes the raw integer type as a
 * BKActivityTypes constant. getLocaleCode parses the stored data JSON again on every call.
 */
package com.quadavan.activitymanager.pojo;

import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.core.util.JsonUtils;

import org.json.JSONObject;

/** One row of the SDK's Activities table: an activity the server offered, with its record JSON. */
public class ActivityRecord extends ActivityRow {
    private final String actTag;

    public ActivityRecord(String activityId, String campaignId, int activityType, String data, String messageId,
                          int allUsersFlag, String jid, String actTag) {
        super(activityId, campaignId, activityType, data, messageId, allUsersFlag, jid);
        this.actTag = actTag;
    }

    public BKActivityTypes getActivityType() {
        // Null when the stored code matches no constant, for example a code of 13.
        return BKActivityTypes.parse(activityType);
    }

    public String getActTag() {
        return actTag;
    }

    /** The "localeCode" of the record JSON, or "" when it has none. */
    public static String getLocaleCode(ActivityRecord record) {
        JSONObject data = JsonUtils.parseJson(record.getData());
        // A null from JsonUtils.parseJson falls through to the same empty result as a missing key,
        // so callers cannot tell the two apart.
        return data == null ? "" : data.optString("localeCode");
    }
}
