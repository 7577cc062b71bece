/*
 * Robolectric tests of in-app messages. open asks ActivityDispatcher for a message, takes the
 * intent it starts, and builds BKActivity from it. The tests then inspect the view tree (sections,
 * sizes, background, header and close button) or click a button by its text. Results are read from
 * three places: requests the StubServer recorded (response, event), actions passed to the
 * session's activity callback, and the ActStatus column the SDK writes to its Activities table.
 * The screen field always holds the latest controller, so closeAndCheckSkipped tears down whatever
 * open built last.
 */
package com.quadavan.activity.inappmessage.views;

import static com.quadavan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadavan.BKProperties;
import com.quadavan.R;
import com.quadavan.SdkTestSupport;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.ActivityDispatcher;
import com.quadavan.activitymanager.BKActivity;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.database.AsyncDatabaseAdapter;
import com.quadavan.stubserver.StubServer;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

/** In-app messages from the server stand-in (activities/in_app_message.json), shown and acted on in BKActivity. */
@RunWith(RobolectricTestRunner.class)
public class InAppMessageFrameTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<BKActivity> screen;

    @Before
    public void setUp() throws Exception {
        // Sets up Picasso's content provider so the header and background images can load under
        // Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = SdkTestSupport.startServer();
        SdkTestSupport.initialise(app, "iam-user");
    }

    @After
    public void tearDown() {
        server.stop();
        SdkTestSupport.resetSession();
    }

    @Test
    public void templatesShowTheirSectionsInPortrait() throws Exception {
        showsTemplates(90);
        // with no title bar over the screen, the full-screen template ends within the display
        View content = screen.get().findViewById(R.id.IAM_ID_INNER_LAYOUT);
        int[] at = new int[2];
        // getLocationOnScreen fills [x, y], so at[1] is the top edge of the content.
        content.getLocationOnScreen(at);
        assertTrue(at[1] + content.getLayoutParams().height <= app.getResources().getDisplayMetrics().heightPixels);
    }

    @Test
    @Config(qualifiers = "land")
    public void templatesShowTheirSectionsInLandscape() throws Exception {
        showsTemplates(50);
    }

    /** Sections in order, background colour or image, close button when flagged; the plain dialog is widthPercent of the screen. */
    private void showsTemplates(int widthPercent) throws Exception {
        View content = open("iam-m-plain").findViewById(R.id.IAM_ID_INNER_LAYOUT);
        // The plain template has four sections: an image, a title, the description inside its
        // scroll view, and a row with two buttons in their order.
        assertEquals("[img][title:Big news][desc:Hello Ann][btn:OK btn:Later]", describe(content));
        // Integer arithmetic rounds down, so for example a 1080-pixel-wide display at 90 gives
        // 972.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels * widthPercent / 100, content.getLayoutParams().width);
        assertEquals(0xFF336699, ((ColorDrawable) background(content).getBackground()).getColor());
        closeAndCheckSkipped();

        content = open("iam-m-head").findViewById(R.id.IAM_ID_INNER_LAYOUT);
        assertEquals("[img][title:Welcome back][btn:Never again]", describe(content));
        assertEquals(0xFFFAFAFA, ((ColorDrawable) background(content).getBackground()).getColor());
        // Child 0 of the content's parent is the background (as background() reads) and child 2 is
        // the header image, whose height must equal HeaderImageUtils.getImageSize.
        ImageView header = (ImageView) ((ViewGroup) content.getParent()).getChildAt(2);
        assertEquals(HeaderImageUtils.getImageSize(app), header.getLayoutParams().height);
        awaitImage(header);
        closeAndCheckSkipped();

        content = open("iam-m-full").findViewById(R.id.IAM_ID_INNER_LAYOUT);
        assertEquals("[img][btn:Share]", describe(content));
        // template 8 takes the shape of its 4x8 image
        assertEquals(2 * content.getLayoutParams().width, content.getLayoutParams().height);
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, content.getLayoutParams().height);
        awaitImage(background(content));
        // This template has no close button at all, so it ends without closeAndCheckSkipped.
        assertNull(screen.get().findViewById(R.id.IAM_ID_CLOSE_BUTTON));
    }

    /** Waits for Picasso, moving the clock past its batching delays. */
    private static void awaitImage(ImageView view) throws Exception {
        await(() -> {
            // A plain idle would not move the clock. Each poll therefore advances it by 100 ms
            // until the drawable appears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return view.getDrawable() != null;
        });
    }

    /**
     * Closing with the close button counts as a skip: the screen finishes, no response is sent,
     * and a skip event naming this activity's id must reach the server. The id is read from the
     * intent's bundle first, and the screen is torn down afterwards so the next open starts fresh.
     */
    private void closeAndCheckSkipped() throws Exception {
        String activityId = ((ActivityData) screen.get().getIntent().getBundleExtra("bundle")
                .getSerializable("activity")).getActivityId();
        screen.get().findViewById(R.id.IAM_ID_CLOSE_BUTTON).performClick();
        assertTrue(screen.get().isFinishing());
        assertTrue(server.getRequests("response").isEmpty());
        await(() -> server.getRequests("event").stream().anyMatch(e -> e.optInt("subtype")
                == BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_SKIP.getValue()
                && activityId.equals(e.optJSONObject("params").optString("activityId"))));
        screen.pause().stop().destroy();
    }

    @Test
    public void buttonSendsResponseKeepsActivityAndCloses() throws Exception {
        HashMap<String, Object> performed = new HashMap<>();
        // From here on, the in-app message's action params, such as deepLink, land in performed.
        SdkTestSupport.recordActions(BKActivityTypes.ACTIVITY_IN_APP_MESSAGE, performed);
        BKActivity activity = open("iam-m-plain");
        // ActStatus 1 marks the message as shown. Waiting for it first makes the later 0 a real
        // change.
        awaitStatus("iam-plain", "1");
        click(activity, "Later");
        assertEquals("game://shop", performed.get("deepLink"));
        await(() -> server.getRequests("response").size() == 1);
        JSONObject response = server.getRequests("response").get(0);
        // The response minus its platform object is compared as JSON text, so the key order must
        // match as well as the activity, campaign, pressed element b-later, reT 2, allUsersFlag 1
        // and jid.
        assertEquals("{\"activityId\":\"iam-plain\",\"activityType\":4,\"campaignId\":\"iam-c1\",\"elementId\":\"b-later\","
                + "\"reT\":2,\"allUsersFlag\":1,\"jid\":\"iam-j1\"}", withoutPlatform(response));
        assertEquals("Android", response.getJSONObject("platform").getString("platform"));
        assertTrue(screen.get().isFinishing());
        // Once the button closes the screen, the activity's status drops back to 0.
        awaitStatus("iam-plain", "0");
    }

    @Test
    public void neverAgainButtonHidesActivity() throws Exception {
        click(open("iam-m-head"), "Never again");
        // The event is matched by its subtype and the b-never element id. The activity is then
        // left with ActStatus 2.
        await(() -> hasEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_DONT_SHOW_AGAIN.getValue(), "b-never"));
        assertTrue(screen.get().isFinishing());
        awaitStatus("iam-head", "2");
    }

    @Test
    public void shareButtonSharesPictureWithoutResponseOrClosing() throws Exception {
        BKActivity activity = open("iam-m-full");
        awaitStatus("iam-full", "1");
        click(activity, "Share");
        // The share goes through a chooser that wraps an ACTION_SEND intent carrying a stream
        // extra.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Sharing leaves the screen open and sends no response, yet ActStatus still drops from 1
        // to 0.
        assertFalse(screen.get().isFinishing());
        awaitStatus("iam-full", "0");
        assertTrue(server.getRequests("response").isEmpty());
    }

    /** Requests the message as the app does and builds the screen the dispatcher starts. */
    private BKActivity open(String messageId) throws Exception {
        // Robolectric does not launch the activity the dispatcher starts. The started intent is
        // taken instead and built into the screen, which is kept for later calls.
        new ActivityDispatcher(app).requestActivity(messageId);
        screen = Robolectric.buildActivity(BKActivity.class, SdkTestSupport.nextStartedActivity()).setup();
        return screen.get();
    }

    private static void click(BKActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window by visible text and clicks the first match, so the text must
        // be unique on screen.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The content's sections, each as [its elements]. */
    private static String describe(View content) {
        StringBuilder text = new StringBuilder();
        ViewGroup sections = (ViewGroup) content;
        for (int i = 0; i < sections.getChildCount(); i++) {
            // Each section wraps a single row whose children are the elements.
            ViewGroup row = (ViewGroup) ((ViewGroup) sections.getChildAt(i)).getChildAt(0);
            text.append('[');
            for (int j = 0; j < row.getChildCount(); j++) {
                View element = row.getChildAt(j);
                // Button is tested before the TextView fallback because Button extends TextView.
                // ScrollView shows the text of its first child as the description.
                text.append(j > 0 ? " " : "").append(element instanceof ImageView ? "img"
                        : element instanceof Button ? "btn:" + ((Button) element).getText()
                        : element instanceof ScrollView ? "desc:" + ((TextView) ((ScrollView) element).getChildAt(0)).getText()
                        : "title:" + ((TextView) element).getText());
            }
            text.append(']');
        }
        return text.toString();
    }

    /** The template's background view, under the content. */
    private static ImageView background(View content) {
        return (ImageView) ((ViewGroup) content.getParent()).getChildAt(0);
    }

    private static String withoutPlatform(JSONObject response) throws Exception {
        // The platform object is checked on its own, so it is removed from a copy, which leaves
        // the recorded request unchanged.
        JSONObject copy = new JSONObject(response.toString());
        copy.remove("platform");
        return copy.toString();
    }

    private boolean hasEvent(int subtype, String elementId) {
        for (JSONObject event : server.getRequests("event")) {
            JSONObject params = event.optJSONObject("params");
            // Events of another subtype, or without params, are skipped.
            if (event.optInt("subtype") == subtype && params != null && elementId.equals(params.optString("elementId"))) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the Activities table row of the activity holds this ActStatus. */
    private void awaitStatus(String activityId, String status) throws Exception {
        await(() -> {
            // Reads the SDK's database directly on the test thread on every poll, and the try
            // block closes the cursor each time. A missing row counts as not yet.
            try (Cursor row = AsyncDatabaseAdapter.getInstance(app).getReadableDatabase()
                    .rawQuery("SELECT ActStatus FROM Activities WHERE ActID = ?", new String[]{activityId})) {
                return row.moveToFirst() && status.equals(row.getString(0));
            }
        });
    }
}
