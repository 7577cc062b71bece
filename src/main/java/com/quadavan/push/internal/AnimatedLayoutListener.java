/*
 * Hands each broadcast from the animated notification's pending intents to
 * PushUtils.onNotificationIntent, which reads the id, stops that animation and cancels the
 * notification.
 */
package com.quadavan.push.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives taps and dismisses of the animated notification (id under "notificationId"); both stop its frames. */
public class AnimatedLayoutListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushUtils.onNotificationIntent(context, intent, "notificationId");
    }
}
