/*
 * Builds on ActivityRow by passing every server field to its constructor, and exposes only the
 * inherited activity type through a getter.
 */
package com.quadavan.inbox.pojos;

import com.quadavan.activitymanager.pojo.ActivityRow;

/** An inbox message that opens an activity: the activity's record as the server sent it. */
public class InboxMessage extends ActivityRow {

    public InboxMessage(String activityId, String campaignId, int activityType, String data, String messageId,
                        int allUsersFlag, String jid) {
        super(activityId, campaignId, activityType, data, messageId, allUsersFlag, jid);
    }

    public int getActivityType() {
        return activityType;
    }
}
