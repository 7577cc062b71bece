/*
 * Both builder kinds go through channel(), which makes sure the "default" channel exists before
 * its id is set. No notification is therefore built for a missing channel on API 26 and above.
 */
package com.quadavan.push.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/** Settings every SDK notification gets: from API 26, the app's "default" channel. */
final class NotificationBuilderHelper {
    /** The channel the app registers (its PRIMARY_CHANNEL); created here when the app has not. */
    static final String CHANNEL_ID = "default";

    private NotificationBuilderHelper() {
    }

    static void apply(Context context, Notification.Builder builder) {
        // Notification.Builder.setChannelId exists only from API 26, hence the guard here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channel(context));
        }
    }

    static void apply(Context context, NotificationCompat.Builder builder) {
        builder.setChannelId(channel(context));
    }

    /** CHANNEL_ID, created first (from API 26) where the app has not. */
    private static String channel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Created only when absent, so a channel the app already registered keeps its own name
            // and importance. A new one is named after the app's label, with default importance.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                CharSequence name = context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return CHANNEL_ID;
    }
}
