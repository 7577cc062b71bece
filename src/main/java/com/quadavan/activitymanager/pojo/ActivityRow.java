/*
 * Immutable holder for the columns every activity row shares: ids, the raw type code, the data
 * JSON string, the message id and the all-users flag. Every field is set once in the constructor.
 * activityType is protected and has no getter here, so each subclass converts the int to its own
 * form.
 */
package com.quadavan.activitymanager.pojo;

/** An activity's columns as the server sends them; each subclass gives the activity type in its own form. */
public abstract class ActivityRow {
    /**
     * Stored as given; the constructor checks none of them for null.
     */
    private final String activityId, campaignId, data, messageId, jid;
    protected final int activityType;
    private final int allUsersFlag;

    protected ActivityRow(String activityId, String campaignId, int activityType, String data, String messageId,
                          int allUsersFlag, String jid) {
        this.activityId = activityId;
        this.campaignId = campaignId;
        this.activityType = activityType;
        this.data = data;
        this.messageId = messageId;
        this.allUsersFlag = allUsersFlag;
        this.jid = jid;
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
}
