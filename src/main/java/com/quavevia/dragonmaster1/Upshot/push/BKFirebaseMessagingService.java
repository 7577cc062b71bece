/*
 * Receives Firebase data messages and copies each key/value pair of the data map into a Bundle as
 * String extras. When the payload has a "bk" key, it adds a small-icon resource and a red icon
 * background colour. It then hands the Bundle to the QuadaVan singleton to build a notification.
 * The hand-off is skipped if getBKInstance() returns null.
 */
package com.quavevia.dragonmaster1.Upshot.push;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.quadavan.QuadaVan;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quavevia.dragonmaster1.R;

import java.util.Map;

public class BKFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "BKFBaseMessagingService";

    public BKFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Bundle pushBundle = new Bundle();
        Map<String, String> payload = message.getData();
        for (Map.Entry<String, String> entry : payload.entrySet()) {
            pushBundle.putString(entry.getKey(), entry.getValue());
        }
        // Only payloads carrying a "bk" key reach QuadaVan; other data messages end here.
        if (pushBundle.containsKey("bk")) {
            // These ints are added only after the "bk" check, so they never affect which messages
            // are forwarded.
            pushBundle.putInt("lollipopNotificationSmallIcon",
                    R.drawable.ic_stat_name);
            pushBundle.putInt("notificationSmallIconBgColor",
                    Color.RED);
            sendPushBundletoBK(pushBundle, BKFirebaseMessagingService.this);
        }
    }

    private void sendPushBundletoBK(Bundle pushBundle, Context context) {
        Log.d(TAG, "Push Bundle: " + pushBundle.toString());
        QuadaVan quadaVan = QuadaVan.getBKInstance();
        if (quadaVan != null) {
            quadaVan.buildEnhancedPushNotification(context, pushBundle, true);
        }
    }
}
