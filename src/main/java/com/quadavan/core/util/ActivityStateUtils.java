/*
 * Static gates and state changes around showing activities, all going through the AppSessionState
 * singleton. canShowActivity decides from user state and screen state, activityShown records an
 * activity as taken through the reporter and in the session set, and releasePendingBadges empties
 * the badge queue in memory and in preferences before asking the dispatcher for the badge activity
 * again.
 */
package com.quadavan.core.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.quadavan.AppSessionState;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.ActivityDispatcher;
import com.quadavan.activitymanager.ActivityReporter;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.PreferenceHelper;

import java.util.HashSet;

/** Whether an activity may be shown now, and what showing and closing one change. */
public final class ActivityStateUtils {
    private ActivityStateUtils() {
    }

    public static boolean hasStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Activities are shown to an active user while the screen is on. */
    public static boolean canShowActivity(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // userState must be exactly 1; a missing PowerManager counts as the screen being on.
        return AppSessionState.getInstance().userState == 1 && (power == null || power.isInteractive());
    }

    /** The activity is on screen: it is taken, so later requests do not offer it again. */
    public static void activityShown(Context context, ActivityData activity) {
        new ActivityReporter(context).updateActivityState(activity.getActivityId(), activity.getCampaignId(), false);
        // The key goes into the session's shownActivities set, so showing the same key twice adds
        // nothing.
        AppSessionState.getInstance().shownActivities.add(activity.getActivityKey());
    }

    /** A screen closed: a badge queued while it was up is requested again, and now opens. */
    public static void releasePendingBadges(Context context) {
        if (AppSessionState.getInstance().pendingBadges.isEmpty()) {
            return;
        }
        // Both the in-memory set and the stored PendingBadges preference are emptied before the
        // new request, so the badge queue starts empty when the badge screen is requested.
        AppSessionState.getInstance().pendingBadges.clear();
        PreferenceHelper.getInstance(context).putStringSet("PendingBadges", new HashSet<String>());
        new ActivityDispatcher(context.getApplicationContext()).requestActivityByType(BKActivityTypes.ACTIVITY_BADGES, null);
    }
}
