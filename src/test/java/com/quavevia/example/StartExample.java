/*
 * Runs as a manual demonstration and checks only that authentication succeeds. After that, the
 * requested activity appears either as a child of the FrameLayout stored in
 * AppSessionState.bannerContainer or as an Intent for a started Activity. Whichever shows first
 * decides what gets built and printed. The server is stopped in finally, so a failed wait or
 * assertion does not leave its port open.
 */
package com.quavevia.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.AppSessionState;
import com.quadavan.QuadaVan;
import com.quadavan.SdkTestSupport;
import com.quadavan.activitymanager.ActivityDispatcher;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.stubserver.StubServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The app's start under Robolectric, the host's part: starts the server stand-in, lets Robolectric
 * create DGMApplication from the manifest, initialises the SDK, requests an activity of the type in
 * -Dexample.type (a BKActivityTypes name) and prints what the opened screen shows.
 * Run: mvn -B test -Dtest=StartExample -Dexample.type=ACTIVITY_TRIVIA
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Defaults to ACTIVITY_SURVEY; a name that is not a BKActivityTypes constant throws
        // IllegalArgumentException.
        BKActivityTypes type = BKActivityTypes.valueOf(System.getProperty("example.type", "ACTIVITY_SURVEY"));
        // The ids must match the bkApplicationID and bkApplicationOwnerID options below, or the
        // server answers the auth request with 403.
        StubServer server = StubServer.start("app-1", "owner-1", new File("stubs/server-data"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Set up before the SDK starts, so the provider exists when screens load images
            // through Picasso.
            Robolectric.setupContentProvider(PicassoProvider.class);
            // Set before initialisation so the auth request goes to this server.
            AppSessionState.getInstance().serverUrl = server.getBaseUrl();

            Bundle options = new Bundle();
            options.putString("bkApplicationID", "app-1");
            options.putString("bkApplicationOwnerID", "owner-1");
            // A one-element array lets the callback store a result that the await lambda can read;
            // it stays null until either callback runs, then holds "ok" or the error message.
            String[] auth = new String[1];
            QuadaVan.initialiseQuadaVan(app, options, new BKAuthCallback() {
                @Override
                public void onAuthenticationSuccess() {
                    auth[0] = "ok";
                }

                @Override
                public void onAuthenticationError(String errorMessage) {
                    auth[0] = errorMessage;
                }
            });
            SdkTestSupport.await(() -> auth[0] != null);
            assertEquals("ok", auth[0]);

            FrameLayout bannerContainer = new FrameLayout(app);
            // Must be in place before the request so an activity shown as a banner has somewhere
            // to attach.
            AppSessionState.getInstance().bannerContainer = bannerContainer;
            new ActivityDispatcher(app).requestActivityByType(type, null);
            Intent[] started = new Intent[1];
            // getNextStartedActivity consumes the intent it returns, so the assignment inside the
            // condition is what keeps it for use below.
            SdkTestSupport.await(() -> bannerContainer.getChildCount() > 0
                    || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
            if (started[0] == null) {
                System.out.println(type + " opened in the banner container, showing:");
                print(bannerContainer);
            } else {
                @SuppressWarnings("unchecked")
                Class<Activity> screen = (Class<Activity>) Class.forName(started[0].getComponent().getClassName());
                System.out.println(type + " opened " + screen.getSimpleName() + ", showing:");
                // setup() runs the create, start and resume steps so the decor view is filled
                // before printing.
                print(Robolectric.buildActivity(screen, started[0]).setup().get().getWindow().getDecorView());
            }
        } finally {
            server.stop();
        }
    }

    /** Prints the visible texts, web pages and images of the view tree. */
    private static void print(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Checks run in order, so a WebView, itself a ViewGroup, prints its URL and its children
        // are never visited; an empty TextView or an ImageView without a drawable prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println("  web page " + ((WebView) view).getUrl());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println("  [image]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
