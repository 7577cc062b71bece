/*
 * Passes each broadcast from the plain and custom notifications' pending intents to
 * PushUtils.onNotificationIntent, which stops any animation, cancels, then forwards taps.
 */
package com.quadavan.push.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives taps and dismisses of the SDK's plain and custom notifications (id under "notifId"). */
public class EnhancedPushListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushUtils.onNotificationIntent(context, intent, "notifId");
    }
}
