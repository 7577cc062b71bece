package com.quadavan.activitymanager.pojo;

import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.core.util.JsonUtils;

import org.json.JSONObject;

/** One row of the SDK's Activities table: an activity the server offered, with its record JSON. */
public class ActivityRecord {
    private final String activityId, campaignId, data, messageId, jid, actTag;
    private final BKActivityTypes activityType;
    private final int allUsersFlag;

    public ActivityRecord(String activityId, String campaignId, int activityType, String data, String messageId,
                          int allUsersFlag, String jid, String actTag) {
        this.activityId = activityId;
        this.campaignId = campaignId;
        this.activityType = BKActivityTypes.parse(activityType);
        this.data = data;
        this.messageId = messageId;
        this.allUsersFlag = allUsersFlag;
        this.jid = jid;
        this.actTag = actTag;
    }

    public BKActivityTypes getActivityType() {
        return activityType;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    /** The record JSON: "filename" for file-based types, and the type's own fields. */
    public String getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getAllUsersFlag() {
        return allUsersFlag;
    }

    public String getJid() {
        return jid;
    }

    public String getActTag() {
        return actTag;
    }

    /** The "localeCode" of the record JSON, or "" when it has none. */
    public static String getLocaleCode(ActivityRecord record) {
        JSONObject data = JsonUtils.parseJson(record.getData());
        return data == null ? "" : data.optString("localeCode");
    }
}
