/*
 * Shared plumbing of the push notifications: ids and request codes, delete intents addressed to
 * one of the two receivers, and the handler both receivers call. The key a delete intent stores
 * the id under must be the key its receiver reads back, which is why each intent builder is paired
 * with one receiver and one key.
 */
package com.quadavan.push.internal;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

final class PushUtils {
    /** Intent action of the broadcast that hands a notification tap to the app. */
    static final String ACTION_CLICK = "com.quadavan.push.ACTION";
    /** Intent action of the delete intents, which tells a dismiss from a tap. */
    static final String ACTION_DISMISS = "com.quadavan.push.DISMISS";

    // Seeded from the clock, so ids of a new process do not replace notifications still showing.
    private static final AtomicInteger notificationIds = new AtomicInteger((int) (System.currentTimeMillis() / 1000));
    /**
     * Every PendingIntent gets a fresh request code. Intents equal in all but their extras would
     * otherwise share one PendingIntent, and FLAG_UPDATE_CURRENT would overwrite the extras of an
     * earlier notification.
     */
    private static final AtomicInteger requestCodes = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    private PushUtils() {
    }

    /** The app's launcher icon, or the system's default app icon when it has none. */
    static int getAppIcon(Context context) {
        int icon = context.getApplicationInfo().icon;
        // An icon resource of 0 means the application declares none.
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }

    static int nextNotificationId() {
        return notificationIds.incrementAndGet();
    }

    static int nextRequestCode() {
        return requestCodes.incrementAndGet();
    }

    /** The push's "title", or the app's name when it has none. */
    static CharSequence getTitle(Bundle bundle, Context context) {
        String title = bundle.getString("title");
        // A null or empty title both fall back to the label.
        return TextUtils.isEmpty(title) ? context.getPackageManager().getApplicationLabel(context.getApplicationInfo()) : title;
    }

    static PendingIntent getDeleteIntent(String action, int notifId, Context context) {
        return deleteIntent(context, EnhancedPushListener.class, "notifId", action, notifId);
    }

    static PendingIntent getAnimatedDeleteIntent(String action, int notifId, Context context) {
        return deleteIntent(context, AnimatedLayoutListener.class, "notificationId", action, notifId);
    }

    private static PendingIntent deleteIntent(Context context, Class<?> receiver, String idKey, String action, int notifId) {
        // This action is what makes onNotificationIntent return before the click broadcast.
        Intent intent = new Intent(context, receiver).setAction(ACTION_DISMISS);
        intent.putExtra("action", action);
        intent.putExtra(idKey, notifId);
        return PendingIntent.getBroadcast(context, nextRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A tap or dismiss that reached one of the SDK's receivers: stops the notification's animation
     * and cancels it. A tap is then broadcast to the app with all its extras, the button's "action"
     * also as "actionData".
     */
    static void onNotificationIntent(Context context, Intent intent, String idKey) {
        // An intent without the key gives id 0, and id 0 is what gets stopped and cancelled.
        int notifId = intent.getIntExtra(idKey, 0);
        // Stop comes before cancel: post is serialized with stop, so the animation thread cannot
        // repost the notification after it is cancelled.
        AnimatedNotifier.stop(notifId);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifId);
        if (ACTION_DISMISS.equals(intent.getAction())) {
            return;
        }
        // setPackage limits delivery to receivers inside this app.
        Intent click = new Intent(ACTION_CLICK).setPackage(context.getPackageName());
        if (intent.getExtras() != null) {
            click.putExtras(intent.getExtras());
        }
        // The tapped button's "action" (null when absent) is copied to "actionData"; the original
        // extras, id included, travel along too.
        click.putExtra("actionData", intent.getStringExtra("action"));
        context.sendBroadcast(click);
    }
}
