package com.quadavan.inbox.pojos;

/** An inbox message that opens an activity: the activity's record as the server sent it. */
public class InboxMessage {
    private final String activityId, campaignId, data, messageId, jid;
    private final int activityType, allUsersFlag;

    public InboxMessage(String activityId, String campaignId, int activityType, String data, String messageId,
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

    public int getActivityType() {
        return activityType;
    }

    /** The record JSON, as in the Activities table's data column. */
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
