/*
 * Robolectric tests of mini-game screens. The dispatcher is asked for a mini-game message, the
 * started intent builds BKMiniGamesWebActivity, and the test plays the page's part by calling
 * WebViewClient methods and the AndroidHandler JavaScript bridge through reflection. The checks
 * cover the loaded URL and frame layout for full-screen and windowed games, which pages may read
 * the payload, and what each bridge action sends to the StubServer, the app's activity callback or
 * the saved keys file. They also cover when the close button appears and what a close reports.
 */
package com.quadavan.activity.minigames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadavan.BKProperties.BKEventSubType;
import com.quadavan.R;
import com.quadavan.SdkTestSupport;
import com.quadavan.activitymanager.ActivityDispatcher;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.inbox.InboxFileUtils;
import com.quadavan.stubserver.StubServer;
import com.quadavan.utils.ColorUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MiniGameTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private String gameUrl;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        SdkTestSupport.initialise(app, "game-user");
        // The game page is served by the StubServer, so the game's origin is the server's.
        gameUrl = server.getBaseUrl() + "files/mini_game/index.html";
    }

    @After
    public void tearDown() {
        server.stop();
        SdkTestSupport.resetSession();
    }

    /** Requests the game of this message as the app would, and the screen the dispatcher starts. */
    private Intent request(String messageId) throws Exception {
        // Requests by type with ACTIVITY_MINI_GAMES, and insists that the started intent names
        // BKMiniGamesWebActivity.
        new ActivityDispatcher(app).requestActivityByType(BKActivityTypes.ACTIVITY_MINI_GAMES, messageId);
        Intent intent = SdkTestSupport.nextStartedActivity();
        assertEquals(BKMiniGamesWebActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static WebView webView(ActivityController<BKMiniGamesWebActivity> screen) {
        // The WebView has the id ID_INNER_LAYOUT. Its parent is the frame whose size and
        // background the tests check.
        return screen.get().findViewById(R.id.ID_INNER_LAYOUT);
    }

    /** The game page has started loading: the WebView's client hears it, as it would from the engine. */
    private WebView startPage(ActivityController<BKMiniGamesWebActivity> screen, String url) {
        WebView web = webView(screen);
        // Robolectric's WebView loads nothing, so onPageStarted is called by hand. It gives the
        // screen the page URL that getPayload's answer depends on.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        return web;
    }

    /** Calls a method of the AndroidHandler bridge the way the page's JavaScript would. */
    private static Object bridge(WebView web, String method, Object... args) throws Exception {
        Object handler = shadowOf(web).getJavascriptInterface("AndroidHandler");
        // Calls the first public method with the given name, so overloads are not told apart.
        // setAccessible lets a public method of a non-public class be invoked.
        for (Method m : handler.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                return m.invoke(handler, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    private JSONObject awaitEvent(BKEventSubType subType) throws Exception {
        JSONObject[] found = new JSONObject[1];
        // Every poll scans all recorded events and keeps the params of the last match, so when
        // several events share a subtype the latest one wins.
        SdkTestSupport.await(() -> {
            for (JSONObject event : server.getRequests("event")) {
                if (event.getInt("subtype") == subType.getValue()) {
                    found[0] = event.getJSONObject("params");
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void fullScreenAndWindowedGamesOpenTheirPageWithTheBridge() throws Exception {
        ActivityController<BKMiniGamesWebActivity> full =
                Robolectric.buildActivity(BKMiniGamesWebActivity.class, request("mini-game-msg-1")).setup();
        assertEquals(gameUrl, shadowOf(webView(full)).getLastLoadedUrl());
        // Full-screen: the frame fills the parent's width and the close button is visible straight
        // away.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ((View) webView(full).getParent()).getLayoutParams().width);
        assertEquals(View.VISIBLE, full.get().findViewById(R.id.IAM_ID_CLOSE_BUTTON).getVisibility());
        // the payload goes to the game's own origin only
        assertEquals("{\"level\":3}", bridge(startPage(full, gameUrl), "getPayload"));
        // The same path on another host, or on another port, gets null.
        assertNull(bridge(startPage(full, "https://example.com/files/mini_game/index.html"), "getPayload"));
        assertNull(bridge(startPage(full, "http://127.0.0.1:1/files/mini_game/index.html"), "getPayload"));
        // The screen is finished and taken down to destroy so the windowed screen is built on its
        // own.
        full.get().finish();
        full.pause().stop().destroy();

        ActivityController<BKMiniGamesWebActivity> windowed =
                Robolectric.buildActivity(BKMiniGamesWebActivity.class, request("mini-game-msg-2")).setup();
        View frame = (View) webView(windowed).getParent();
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        assertEquals(gameUrl, shadowOf(webView(windowed)).getLastLoadedUrl());
        // Windowed: the frame is 80 percent of each display dimension, truncated, for example 864
        // x 1536 on a 1080 x 1920 display, with the rounded white background.
        assertEquals((int) (screen.widthPixels * 0.8), frame.getLayoutParams().width);
        assertEquals((int) (screen.heightPixels * 0.8), frame.getLayoutParams().height);
        assertEquals(R.drawable.round_corner_white_bg, shadowOf(frame.getBackground()).getCreatedFromResId());
        // Each message carries its own payload: level 1 here, and level 3 for the full-screen one.
        assertEquals("{\"level\":1}", bridge(startPage(windowed, gameUrl), "getPayload"));
    }

    @Test
    public void bridgeActionsAnswerRewardLinkSkipAndClose() throws Exception {
        HashMap<String, Object> received = new HashMap<>();
        SdkTestSupport.recordActions(BKActivityTypes.ACTIVITY_MINI_GAMES, received);
        Intent intent = request("mini-game-msg-1");
        // Rewards that are kept end up in saved_keys.txt in the inbox base directory. The file
        // must not exist until the screen stops.
        File keys = new File(InboxFileUtils.getBaseDirectory(app), "saved_keys.txt");

        // a reward, then the answer: submitted with the activity ids, reported, closed; the reward is kept on stop
        ActivityController<BKMiniGamesWebActivity> screen =
                Robolectric.buildActivity(BKMiniGamesWebActivity.class, intent).setup();
        WebView web = startPage(screen, gameUrl);
        bridge(web, "performAction", "{\"a\":\"ready\"}");
        bridge(web, "performAction", "{\"a\":\"reward\",\"v\":\"coins-10\"}");
        assertFalse(keys.exists());
        // The response value is itself a JSON string. Its fields, such as score 30, are merged
        // into the response body next to the activity id, campaign id and activityType 12.
        bridge(web, "performAction", "{\"a\":\"response\",\"v\":\"{\\\"score\\\":30}\"}");
        assertTrue(screen.get().isFinishing());
        SdkTestSupport.await(() -> server.getRequests("response").size() == 1);
        JSONObject answer = server.getRequests("response").get(0);
        assertEquals(30, answer.getInt("score"));
        assertEquals("mini-game-1", answer.getString("activityId"));
        assertEquals("mini-game-camp", answer.getString("campaignId"));
        assertEquals(12, answer.getInt("activityType"));
        // A taken event for the activity follows the response.
        assertEquals("mini-game-1", awaitEvent(BKEventSubType.BK_SEVENT_ACTIVITY_TAKEN).getString("activityId"));
        // kept once: a stop after coming back from the background keeps it no second time
        screen.pause().stop().restart().resume().pause().stop();
        // The file holds exactly one line: the key ColorUtils.activityKey builds from the reward
        // value and the campaign id, ending with a newline.
        assertEquals(ColorUtils.activityKey("coins-10", "mini-game-camp") + "\n", new String(Files.readAllBytes(keys.toPath())));

        // a deep link reaches the app when the screen stops; a skip is tracked as external and closes
        screen = Robolectric.buildActivity(BKMiniGamesWebActivity.class, intent).setup();
        web = startPage(screen, gameUrl);
        bridge(web, "performAction", "{\"a\":\"deeplink\",\"v\":\"game://bonus\"}");
        bridge(web, "performAction", "{\"a\":\"skip\",\"v\":\"too hard\"}");
        assertTrue(screen.get().isFinishing());
        // The deep link is held back while the screen is finishing. Only after stop does received
        // contain deepLink.
        assertTrue(received.isEmpty());
        screen.pause().stop();
        assertEquals("game://bonus", received.get("deepLink"));
        JSONObject skip = awaitEvent(BKEventSubType.BK_SEVENT_ACTIVITY_SKIP);
        // A bridge skip reports skipType 3 and passes the page's reason through, whereas the close
        // button below reports 1.
        assertEquals(3, skip.getInt("skipType"));
        assertEquals("too hard", skip.getString("reason"));

        // the page's bksdk close link closes the screen
        screen = Robolectric.buildActivity(BKMiniGamesWebActivity.class, intent).setup();
        web = startPage(screen, gameUrl);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Both bksdk URLs are consumed (true) so the WebView does not load them, but only
        // closed=true finishes the screen.
        assertTrue(client.shouldOverrideUrlLoading(web, "bksdk://game?closed=false"));
        assertFalse(screen.get().isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(web, "bksdk://game?closed=true"));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void closeButtonShowsAtOnceOrAfterFiveSecondsWithoutReadyAndTracksTheSkip() throws Exception {
        ActivityController<BKMiniGamesWebActivity> full =
                Robolectric.buildActivity(BKMiniGamesWebActivity.class, request("mini-game-msg-1")).setup();
        // Full-screen: the close button works at once and is reported as a skip of type 1.
        full.get().findViewById(R.id.IAM_ID_CLOSE_BUTTON).performClick();
        assertTrue(full.get().isFinishing());
        assertEquals(1, awaitEvent(BKEventSubType.BK_SEVENT_ACTIVITY_SKIP).getInt("skipType"));
        full.pause().stop().destroy();

        Intent windowed = request("mini-game-msg-2");
        // The windowed game runs twice on fresh screens from the same intent, first without and
        // then with a ready from the page.
        for (boolean ready : new boolean[]{false, true}) {
            ActivityController<BKMiniGamesWebActivity> screen =
                    Robolectric.buildActivity(BKMiniGamesWebActivity.class, windowed).setup();
            View close = screen.get().findViewById(R.id.IAM_ID_CLOSE_BUTTON);
            if (ready) {
                bridge(startPage(screen, gameUrl), "performAction", "{\"a\":\"ready\"}");
            }
            // At 4.9 s the button is hidden either way. At 5.0 s it appears only if the page never
            // sent ready.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
            assertEquals(View.GONE, close.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(ready ? View.GONE : View.VISIBLE, close.getVisibility());
        }
    }
}
