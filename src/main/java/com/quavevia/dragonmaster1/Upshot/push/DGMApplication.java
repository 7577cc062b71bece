/*
 * Application subclass that, at startup, installs a StrictMode VM policy and keeps a static
 * reference to itself for get(). On Android 8.0 (API 26) and newer it registers two notification
 * channels, "notifications" and PRIMARY_CHANNEL. Both channels take their user-visible name from
 * channel_default, with minimum importance, a green light and secret lock-screen visibility.
 */
package com.quavevia.dragonmaster1.Upshot.push;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.StrictMode;

import com.quavevia.dragonmaster1.R;

public class DGMApplication extends Application {
    public static final String PRIMARY_CHANNEL = "default";

    /**
     * Assigned in onCreate, so get() returns null before that has run.
     */
    private static Application application;

    @Override
    public void onCreate() {
        super.onCreate();
        // A builder with no detect or penalty options produces an empty policy, which replaces any
        // VM policy set earlier.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        application = this;

        // NotificationChannel only exists from API 26, so older devices must skip these calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            registerStatusChannel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerChannel();
        }
    }
    @TargetApi(Build.VERSION_CODES.O)
    private void registerStatusChannel() {
        String id = "notifications";
        CharSequence name = getString(R.string.channel_default);
        int importance = NotificationManager.IMPORTANCE_MIN;
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setLightColor(Color.GREEN);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Re-creating an existing channel id does not duplicate it; only name and description are
        // updated, so changing importance or light here won't reach devices that already have the
        // channel.
        notificationManager.createNotificationChannel(channel);
    }
    @TargetApi(Build.VERSION_CODES.O)
    private void registerChannel() {
        String id = PRIMARY_CHANNEL;
        CharSequence name = getString(R.string.channel_default);
        int importance = NotificationManager.IMPORTANCE_MIN;
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setLightColor(Color.GREEN);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }
    public static Application get() {
        return application;
    }
}
