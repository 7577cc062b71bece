/*
 * Static helpers with no shared state: string keys for activities, checks on activity types and on
 * where files live, a dot drawable and a list-to-array copy.
 */
package com.quadavan.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;

import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.inbox.InboxFileUtils;

import java.io.File;
import java.util.EnumSet;
import java.util.List;

/** Small helpers of the activity screens: activity keys, activity kinds, colours. */
public final class ColorUtils {
    /**
     * The activity types usesStorage answers true for; as an EnumSet, each lookup is a bit test.
     */
    private static final EnumSet<BKActivityTypes> STORED_TYPES = EnumSet.of(BKActivityTypes.ACTIVITY_IN_APP_MESSAGE,
            BKActivityTypes.ACTIVITY_TUTORIAL, BKActivityTypes.ACTIVITY_BADGES, BKActivityTypes.ACTIVITY_TRIVIA,
            BKActivityTypes.ACTIVITY_BANNER_AD, BKActivityTypes.ACTIVITY_CUSTOM_AD, BKActivityTypes.ACTIVITY_FULLSCREEN_AD);

    private ColorUtils() {
    }

    /** The key an activity is known by in the session's sets: its id and campaign id. */
    public static String activityKey(String activityId, String campaignId) {
        // Id "12" and campaign "7" give "12_7"; a null part appears as "null".
        return activityId + "_" + campaignId;
    }

    /** Banners are shown inside the app's own container, not on a screen of their own. */
    public static boolean isBannerActivity(BKActivityTypes type) {
        return type == BKActivityTypes.ACTIVITY_BANNER_AD || type == BKActivityTypes.ACTIVITY_CUSTOM_AD;
    }

    /** True when the SDK's files lie outside the app's own folders, where reading needs the storage permission. */
    public static boolean isStoragePermissionRequired(Context context) {
        String base = InboxFileUtils.getBaseDirectory(context);
        File own = context.getExternalFilesDir(null);
        // Below API 23 the answer is always false. Otherwise it is false when the base directory
        // lies under the parent of the internal files dir, or under the parent of the external
        // one. own is null when external storage is unavailable, and then only the internal test
        // counts.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !base.startsWith(context.getFilesDir().getParent())
                && (own == null || !base.startsWith(own.getParent()));
    }

    /** True for the types whose content is read from their downloaded folder. */
    public static boolean usesStorage(int activityType) {
        // A type code that parses to none of the listed types gives false.
        return STORED_TYPES.contains(BKActivityTypes.parse(activityType));
    }

    /** A round page-indicator dot; the current page's dot has a thicker border. */
    public static Drawable createDotDrawable(int fillColor, int borderColor, boolean current) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(fillColor);
        // Stroke widths are raw pixels: 4 for the current dot, 1 for the rest.
        dot.setStroke(current ? 4 : 1, borderColor);
        return dot;
    }

    public static int[] toIntArray(List<Integer> values) {
        int[] array = new int[values.size()];
        for (int i = 0; i < array.length; i++) {
            // Unboxing throws NullPointerException on a null element.
            array[i] = values.get(i);
        }
        return array;
    }
}
