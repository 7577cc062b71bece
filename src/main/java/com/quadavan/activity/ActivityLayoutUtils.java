/*
 * Static helpers: one maps a raw Activities row in ContentValues to an ActivityRecord, and the
 * other turns a screen percentage into pixels using the current display metrics.
 */
package com.quadavan.activity;

import android.content.ContentValues;
import android.content.Context;
import android.util.DisplayMetrics;

import com.quadavan.activitymanager.pojo.ActivityRecord;

/** Sizes of activity screens, and the Activities table row as an ActivityRecord. */
public final class ActivityLayoutUtils {
    private ActivityLayoutUtils() {
    }

    public static ActivityRecord toActivityRecord(ContentValues row) {
        // getAsInteger returns null for a missing column; the flag then defaults to 0, while the
        // other columns pass through as null.
        Integer allUsers = row.getAsInteger("allUsersFlag");
        return new ActivityRecord(row.getAsString("ActID"), row.getAsString("CampaignID"), row.getAsInteger("ActType"),
                row.getAsString("data"), row.getAsString("messageId"), allUsers == null ? 0 : allUsers,
                row.getAsString("jid"), row.getAsString("actTag"));
    }

    /**
     * percent of the screen's width (width true) or height, in pixels; 0 asks for the default
     * size of a windowed screen, 90 percent.
     */
    public static int percentOfScreen(boolean width, int percent, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Multiplies before dividing, and integer division rounds down. Example: 1080 px wide with
        // percent 0 gives 1080 * 90 / 100 = 972.
        return (width ? metrics.widthPixels : metrics.heightPixels) * (percent == 0 ? 90 : percent) / 100;
    }
}
