/*
 * Fixture methods the tests call in a fixed order. startServer resets the session and points
 * AppSessionState.serverUrl at a new StubServer. initialise authenticates through
 * QuadaVan.initialiseQuadaVan and only then sets the session appuid. await drives the main looper
 * while it polls for asynchronous results. resetSession also runs in every tearDown so the
 * singleton's fields, lists and callbacks do not carry over into the next test.
 */
package com.quadavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Shared by the SDK's Robolectric tests: the server stand-in, a fresh session, and waiting for async work. */
public final class SdkTestSupport {
    /**
     * startServer gives these ids to the StubServer and initialise sends them. A server started
     * with a different owner id refuses them.
     */
    public static final String APP_ID = "app-1";
    public static final String OWNER_ID = "owner-1";

    private SdkTestSupport() {
    }

    /** Clears the session singleton, which outlives a test in Robolectric's sandbox. */
    public static void resetSession() {
        AppSessionState state = AppSessionState.getInstance();
        // A null serverUrl makes the next initialise take the URL from the SDK's settings, which
        // CoreInitialiseTest checks.
        state.serverUrl = null;
        state.appUid = "";
        state.userState = 1;
        state.dataOpt = 0;
        state.userInfoListener = null;
        state.activityCallback = null;
        state.bannerCallback = null;
        state.bannerContainer = null;
        state.uiPreferences = null;
        state.presentedActivities.clear();
        state.pendingBadges.clear();
        state.shownActivities.clear();
        state.cachedActivities.clear();
        // The SDK-wide callback lives on the QuadaVan instance rather than in AppSessionState, so
        // it has to be cleared separately.
        QuadaVan.getBKInstance().setQuadaVanCallback(null);
    }

    /** Starts the server stand-in on the shipped data and points the SDK at it. */
    public static StubServer startServer() throws IOException {
        resetSession();
        StubServer server = StubServer.start(APP_ID, OWNER_ID, new File("stubs/server-data"));
        AppSessionState.getInstance().serverUrl = server.getBaseUrl();
        return server;
    }

    /** Initialises the SDK with the server's ids and waits for a successful authentication. */
    public static void initialise(Context context, String appUid) throws Exception {
        Bundle options = new Bundle();
        options.putString("bkApplicationID", APP_ID);
        options.putString("bkApplicationOwnerID", OWNER_ID);
        AtomicReference<String> result = new AtomicReference<>();
        QuadaVan.initialiseQuadaVan(context, options, new BKAuthCallback() {
            @Override
            public void onAuthenticationError(String errorMessage) {
                result.set("error " + errorMessage);
            }

            @Override
            public void onAuthenticationSuccess() {
                result.set("ok");
            }
        });
        // Waits for either callback. On failure the assertion message is the stored text, for
        // example "error " followed by the server's message. Because the appuid is set only after
        // success, a failed start leaves it unchanged.
        await(() -> result.get() != null);
        assertTrue(result.get(), "ok".equals(result.get()));
        AppSessionState.getInstance().appUid = appUid;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling runs whatever has been posted to the main looper. The 10 ms sleep between
            // rounds lets work on other threads move forward.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked only after a failed check, so a condition that already holds
            // never times out.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextStartedActivity() throws Exception {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so each call yields the next
        // start. The array carries the intent out of the lambda.
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Makes the session's activity callback put the params of type's actions into received. */
    public static void recordActions(BKActivityTypes type, Map<String, Object> received) {
        AppSessionState.getInstance().activityCallback = new BKActivityCallback() {
            @Override
            public void onActivityError(int errorCode) {
            }

            @Override
            public void quadaVanActivityPerformedActionWithParams(BKActivityTypes actionType, HashMap<String, Object> params) {
                // An action of another type fails inside the callback. Params are merged, so a
                // later action overwrites keys from an earlier one.
                assertEquals(type, actionType);
                received.putAll(params);
            }
        };
    }
}
