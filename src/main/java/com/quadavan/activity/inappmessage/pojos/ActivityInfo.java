/*
 * Holds the two ids that tag an activity's reports. InAppMessage extends it to inherit them, and
 * getActivity hands back the object itself, so callers read the ids straight from the content.
 */
package com.quadavan.activity.inappmessage.pojos;

import java.io.Serializable;

/**
 * Content of an activity screen that reports its actions: it names the activity and campaign it
 * belongs to (JSON keys activityId and campaignId).
 */
public class ActivityInfo implements Serializable {
    private String activityId;
    private String campaignId;

    /** The activity the reports name; the content carries its ids itself. */
    public ActivityInfo getActivity() {
        return this;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getCampaignId() {
        return campaignId;
    }
}
