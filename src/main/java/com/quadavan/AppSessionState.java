/*
 * Holds the SDK's process-wide session state in one eagerly built instance: settings stored at
 * initialisation, the host's callbacks and UI preferences, and the key sets that screens use to
 * track which activities are on screen, already shown or waiting. The sets and map are
 * synchronized wrappers, so single adds and removes from different threads are atomic, but
 * iterating over one still needs a lock on that collection.
 */
package com.quadavan;

import android.content.Context;
import android.view.ViewGroup;

import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKBannerCallback;
import com.quadavan.callback.BKUserInfoListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The SDK's session state: one instance, reached as getInstance(). */
public class AppSessionState {
    /**
     * Built when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final AppSessionState INSTANCE = new AppSessionState();

    /** The application context, set when the SDK initialises. */
    static Context appContext;

    /** Base URL of the SDK's server, read from the bk_server_url setting when the SDK initialises. */
    public String serverUrl;

    /**
     * Starts empty; initialiseQuadaVan fetches it through UserInfoManager only while it is still
     * empty.
     */
    public String appUid = "";
    /** 1 while the user is active. */
    public int userState = 1;
    public int dataOpt;

    public BKUserInfoListener userInfoListener;
    public BKActivityCallback activityCallback;
    public BKBannerCallback bannerCallback;
    public ViewGroup bannerContainer;
    public BKUIPrefComponents uiPreferences;

    /** Keys (activity id and campaign id) of the activities on screen. */
    public final Set<String> presentedActivities = Collections.synchronizedSet(new HashSet<String>());
    /** Keys of badges waiting until the screen on top closes. */
    public final Set<String> pendingBadges = Collections.synchronizedSet(new HashSet<String>());
    /** Keys of the activities already shown in this session. */
    public final Set<String> shownActivities = Collections.synchronizedSet(new HashSet<String>());
    public final Map<String, Object> cachedActivities = Collections.synchronizedMap(new HashMap<String, Object>());

    private AppSessionState() {
    }

    public static AppSessionState getInstance() {
        return INSTANCE;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
