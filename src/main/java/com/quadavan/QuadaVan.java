/*
 * Singleton front door for the host app. initialiseQuadaVan must run first because it stores the
 * application context and server URL in AppSessionState, which other classes read through
 * getAppContext and getInstance. After that, setUserInfo, push building and push-click handling
 * feed data in. Authentication runs on NetworkExecutor, and its result is posted to the main
 * thread, where the upload hold placed before the request is lifted whether or not authentication
 * worked. The app-wide callback set here is the fallback listener when no more specific one is
 * present.
 */
package com.quadavan;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quadavan.apirequests.SurveyApiClient;
import com.quadavan.apirequests.UserInfoRequests;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.callback.QuadaVanCallback;
import com.quadavan.networking.NetworkExecutor;
import com.quadavan.networking.NetworkRequest;
import com.quadavan.push.internal.PushNotifier;
import com.quadavan.utils.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The SDK's entry point. */
public class QuadaVan {
    private static final QuadaVan INSTANCE = new QuadaVan();

    /**
     * Null until setQuadaVanCallback is called; InAppMessageAction falls back to it when
     * AppSessionState has no activity callback.
     */
    private QuadaVanCallback quadaVanCallback;

    private QuadaVan() {
    }

    public static QuadaVan getBKInstance() {
        return INSTANCE;
    }

    /** The app-wide callback, or null when the app set none. */
    public QuadaVanCallback getQuadaVanCallback() {
        return quadaVanCallback;
    }

    public void setQuadaVanCallback(QuadaVanCallback callback) {
        this.quadaVanCallback = callback;
    }

    /**
     * Authenticates the app (options bkApplicationID, bkApplicationOwnerID) with the server at the
     * bk_server_url setting and restores the session user from the database. User-info uploads wait
     * while it authenticates. The callback hears the outcome on the main thread.
     */
    public static void initialiseQuadaVan(Context context, Bundle options, final BKAuthCallback callback) {
        // Only the application context is kept, so an Activity passed in is not held beyond its
        // own lifetime.
        Context appContext = context.getApplicationContext();
        AppSessionState.appContext = appContext;
        AppSessionState state = AppSessionState.getInstance();
        // A test may have pointed the SDK at its own server already.
        if (state.serverUrl == null) {
            state.serverUrl = appContext.getString(R.string.bk_server_url);
        }
        // A missing option becomes an empty string, and that value is stored and sent unchanged.
        String applicationId = options.getString("bkApplicationID", "");
        String applicationOwnerId = options.getString("bkApplicationOwnerID", "");
        PreferenceHelper preferences = PreferenceHelper.getInstance(appContext);
        preferences.putString("bkApplicationID", applicationId);
        preferences.putString("bkApplicationOwnerID", applicationOwnerId);
        // Skips the fetch when appUid is already known, for example on a second initialise.
        if (state.appUid.isEmpty()) {
            new UserInfoManager(appContext).fetchAppUid();
        }
        // This must come before execute so that no upload is sent while the request is in flight;
        // resetUploadState in the response lifts the hold.
        UserInfoRequests.holdUploads();
        JSONObject body = new JSONObject();
        try {
            body.put("bkApplicationID", applicationId).put("bkApplicationOwnerID", applicationOwnerId);
        } catch (JSONException ignore) {
            // put fails only for a null key or a non-finite number
        }
        // The response may arrive off the main thread; posting through this handler makes both
        // callback methods run on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        NetworkExecutor.execute(new NetworkRequest(appContext, "auth", body),
                (requestType, tag, code, data, error) -> mainHandler.post(() -> {
                    // Runs before the callback on both outcomes, so a failed authentication does
                    // not leave uploads held.
                    UserInfoRequests.resetUploadState();
                    // Code 0 means success; any other code goes to onAuthenticationError together
                    // with its error.
                    if (code == 0) {
                        callback.onAuthenticationSuccess();
                    } else {
                        callback.onAuthenticationError(error);
                    }
                }));
    }

    /**
     * Stores the user fields in userInfo (appuid, firstName, age, email, day/month/year, others, ...)
     * and uploads them. The callback hears true once they are stored, false when the user's state or
     * data opt refuses them; with a null callback the app-wide one hears it.
     */
    public void setUserInfo(Context context, Bundle userInfo, BKUserInfoCallback callback) {
        // The constructor does all the work; the instance itself is not kept.
        new UserInfoManager(context.getApplicationContext(), userInfo, callback);
    }

    /**
     * Posts the push in bundle when showNotification is true. A rich push names its folder under
     * "bkPushName" and its zip's URL under "bkPushUrl"; without them the push is plain.
     */
    public void buildEnhancedPushNotification(Context context, Bundle bundle, boolean showNotification) {
        // When showNotification is false, nothing is built or downloaded.
        if (showNotification) {
            new PushNotifier(context, bundle)
                    .downloadAndShow(bundle.getString("bkPushName", ""), bundle.getString("bkPushUrl", ""));
        }
    }

    /** A tap on an SDK notification: cancels it and reports the click, with all its extras, as an event. */
    public void handlePushNotification(Context context, Bundle extras) {
        // Reads "notifId", then falls back to "notificationId", and uses Integer.MIN_VALUE to mean
        // neither is present. Example: extras holding only notificationId 7 cancel notification 7.
        int notifId = extras.getInt("notifId", extras.getInt("notificationId", Integer.MIN_VALUE));
        if (notifId != Integer.MIN_VALUE) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifId);
        }
        Map<String, Object> params = new HashMap<>();
        // Every extra, including the notification id, is copied into the event.
        for (String key : extras.keySet()) {
            params.put(key, extras.get(key));
        }
        new SurveyApiClient(context).sendEvent(new JSONObject(params),
                BKProperties.BKEventSubType.BK_SEVENT_PUSH_CLICKED);
    }
}
