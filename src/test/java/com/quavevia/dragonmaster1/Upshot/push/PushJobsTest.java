/*
 * Feeds pushes to BKFirebaseMessagingService.onMessageReceived as FCM data would arrive, then
 * inspects the results. These are the shown notifications, started activities,
 * UnityPlayer.sentMessages and the server's recorded "event" and "files" requests. receive turns
 * key/value pairs into a RemoteMessage, receiveRich adds the keys of a rich push pointing at the
 * server's files/NAME.zip, and shown finds an active notification by title. Rich pushes download
 * and animate on threads named after the push or notification, so tests poll with await and
 * threadAlive instead of asserting at once. setUp clears the static UnityPlayer.sentMessages list,
 * which otherwise keeps messages from earlier tests.
 */
package com.quavevia.dragonmaster1.Upshot.push;

import static com.quadavan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.quadavan.BKProperties;
import com.quadavan.SdkTestSupport;
import com.quadavan.inbox.InboxFileUtils;
import com.quadavan.stubserver.StubServer;
import com.quavevia.dragonmaster1.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

/** Pushes as FCM hands them to the app: shown plain or rich (zips from the server stand-in), tapped, dismissed. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private StubServer server;
    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void tearDown() {
        // Clears whatever notifications the test left before the server stops and the session
        // resets.
        manager.cancelAll();
        server.stop();
        SdkTestSupport.resetSession();
    }

    /** Hands FCM data (key, value, ...) to the app's messaging service. */
    static void receive(String... data) {
        Bundle bundle = new Bundle();
        // Arguments alternate key and value; an odd count throws at data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        // Each message gets a freshly built service, and create() runs its onCreate before the
        // message is handed over.
        Robolectric.buildService(BKFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
    }

    /** A rich push of the server's files/NAME.zip, titled NAME. */
    void receiveRich(String name, String... more) {
        String[] data = {"bk", "b-" + name, "title", name, "alert", "rich", "bkPushName", name,
                "bkPushUrl", server.getBaseUrl() + "files/" + name + ".zip"};
        // Appends the extra pairs after the ten base strings, so receiveRich("push-big-image",
        // "appData", "{\"level\":3}") hands twelve strings to receive; a repeated key overwrites
        // the earlier value in the Bundle.
        String[] all = Arrays.copyOf(data, data.length + more.length);
        System.arraycopy(more, 0, all, data.length, more.length);
        receive(all);
    }

    public static boolean threadAlive(String name) {
        // True if any live thread carries the name; PushNotifierTest also uses it to wait for a
        // push's worker to end.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals(name) && t.isAlive());
    }

    StatusBarNotification shown(String title) {
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            // String.valueOf turns a missing title into "null" instead of throwing; the first
            // match wins, and null means no notification has that title.
            if (title.equals(String.valueOf(shown.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return shown;
            }
        }
        return null;
    }

    static String text(View views, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) views.findViewById(id)).getText().toString();
    }

    @Test
    public void plainPushShowsTitleAndText() {
        // Without the "bk" key the service shows nothing; the same data with it gives the plain
        // notification.
        receive("title", "Hello", "alert", "Dragons await");
        assertEquals(0, manager.getActiveNotifications().length);
        receive("bk", "b-1", "title", "Hello", "alert", "Dragons await");
        assertEquals(1, manager.getActiveNotifications().length);
        Notification n = shown("Hello").getNotification();
        assertEquals("Dragons await", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat_name, n.getSmallIcon().getResId());
        assertEquals(Color.RED, n.color);
        assertEquals(DGMApplication.PRIMARY_CHANNEL, n.getChannelId());
    }

    @Test
    public void richPushesDownloadUnzipAndShowTheirLayouts() throws Exception {
        // push-missing has no folder in the server data, so its download gets a 404; the wait
        // expects only the other four to show and that push's thread to end.
        for (String name : new String[]{"push-big-image", "push-banner", "push-icon", "push-animated", "push-missing"}) {
            receiveRich(name);
        }
        await(() -> manager.getActiveNotifications().length == 4 && !threadAlive("push-missing"));
        File dir = new File(InboxFileUtils.getBaseDirectory(app), "bkEnhancedPush");
        assertTrue(new File(dir, "push-icon/image.png").isFile());
        // After unzipping, only the folder remains; a failed download leaves neither folder nor
        // zip behind.
        assertFalse(new File(dir, "push-icon.zip").exists());
        assertFalse(new File(dir, "push-missing").exists());
        assertFalse(new File(dir, "push-missing.zip").exists());

        Notification big = shown("push-big-image").getNotification();
        assertEquals(R.layout.big_image_new_2, big.bigContentView.getLayoutId());
        View views = big.bigContentView.apply(app, null);
        assertEquals("Play", text(views, R.id.button1_text));
        assertEquals("Shop", text(views, R.id.button2_text));
        assertEquals(R.layout.push_banner_layout, shown("push-banner").getNotification().contentView.getLayoutId());
        // getSavedIntent exposes the Intent inside the PendingIntent; its actIdDirName extra names
        // the push's unzipped folder.
        Intent icon = shadowOf(shown("push-icon").getNotification().contentIntent).getSavedIntent();
        assertEquals("push-icon", icon.getStringExtra("actIdDirName"));
        assertEquals(R.layout.push_banner_layout, shown("push-animated").getNotification().contentView.getLayoutId());
    }

    @Test
    public void tapOpensTheGameAndReportsTheClick() throws Exception {
        receiveRich("push-big-image", "appData", "{\"level\":3}");
        await(() -> shown("push-big-image") != null);
        Notification n = shown("push-big-image").getNotification();

        // Tapping starts MessagingUnityPlayerActivity with appData as BK_DATA and removes the
        // notification.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent game = shadowOf(app).getNextStartedActivity();
        assertEquals(MessagingUnityPlayerActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("{\"level\":3}", game.getStringExtra("BK_DATA"));
        assertEquals(0, manager.getActiveNotifications().length);

        // The button is clicked after the tap, so two messages reach Unity, and the button's
        // message is the second.
        n.bigContentView.apply(app, null).findViewById(R.id.button2_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, UnityPlayer.sentMessages.size());
        // The third element of the sent message is the JSON payload whose actionData is the
        // button's action.
        JSONObject toUnity = new JSONObject(UnityPlayer.sentMessages.get(1)[2]);
        assertEquals("shop", toUnity.getString("actionData"));
        // The button click is the second event recorded; it carries the push-clicked subtype and
        // the button's btnId, here "b2".
        await(() -> server.getRequests("event").size() == 2);
        JSONObject event = server.getRequests("event").get(1);
        assertEquals(BKProperties.BKEventSubType.BK_SEVENT_PUSH_CLICKED.getValue(), event.getInt("subtype"));
        assertEquals("b2", event.getJSONObject("params").getString("buttonId"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the GIF's frames
    public void dismissCancelsAndStopsTheAnimation() throws Exception {
        receive("bk", "b-1", "title", "Hello", "alert", "Dragons await");
        // Dismissing the plain push removes it and starts no activity.
        shown("Hello").getNotification().deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, manager.getActiveNotifications().length);
        assertNull(shadowOf(app).getNextStartedActivity());

        receiveRich("push-animated");
        await(() -> shown("push-animated") != null);
        StatusBarNotification first = shown("push-animated");
        // The content view changes once the animation thread has posted a new frame; that thread
        // is named "BKAnimatedPush-" followed by the notification id.
        await(() -> shown("push-animated").getNotification().contentView != first.getNotification().contentView);
        String frames = "BKAnimatedPush-" + first.getId();
        assertTrue(threadAlive(frames));
        // Dismissing must end that frame thread and send nothing to Unity.
        first.getNotification().deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> !threadAlive(frames));
        assertEquals(0, manager.getActiveNotifications().length);
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }
}
