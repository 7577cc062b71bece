/*
 * BroadcastReceiver for notification actions that acts only when the Intent has extras. It reads
 * "appData" and "actionData" and starts the Unity player activity with appData under "BK_DATA". It
 * also passes both values to BkUnityUtil, then gives the whole extras Bundle to the QuadaVan
 * singleton.
 */
package com.quavevia.dragonmaster1.Upshot.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quadavan.QuadaVan;
import com.quadavan.unity.BkUnityUtil;
import com.google.firebase.MessagingUnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpshotPushAction extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Bundle UpshotPushAction", intent.getExtras() + "");
        Bundle notificationBundle = intent.getExtras();
        if (notificationBundle != null) {
            String appData = intent.getStringExtra("appData");
            String actionKeyString = notificationBundle.getString("actionData");
            onBkNotificationAction(appData, context);
            BkUnityUtil.notifyBkPushAction(actionKeyString, appData);

            QuadaVan.getBKInstance().handlePushNotification(context, notificationBundle);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because a receiver's Context is not an Activity.
     * SINGLE_TOP reuses an instance already at the top through onNewIntent instead of stacking a
     * second copy.
     */
    public void onBkNotificationAction(String openKeyStr, Context context) {
        JSONObject popUpJsonObject = new JSONObject();
        try {
            popUpJsonObject.put("BK_DATA", openKeyStr);

            Intent intent = new Intent(context, MessagingUnityPlayerActivity.class);
            intent.putExtra("BK_DATA", openKeyStr);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
