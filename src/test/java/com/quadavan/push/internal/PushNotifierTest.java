/*
 * Drives PushNotifier directly against a fresh StubServer. Each test goes through show, which
 * builds a Bundle with the "bk" and "bk_mdata" keys and calls downloadAndShow with a push name and
 * a URL. The URL is either the server's files/ path or a local file: URL of a zip that zip()
 * writes into the temporary folder. Assertions read the active notifications, the broadcasts and
 * the server's recorded "files" requests. tearDown stops the server and resets the SDK session, so
 * neither recorded requests nor session state reach the next test.
 */
package com.quadavan.push.internal;

import static com.quadavan.SdkTestSupport.await;
import static com.quavevia.dragonmaster1.Upshot.push.PushJobsTest.threadAlive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.RemoteViews;

import com.quadavan.R;
import com.quadavan.SdkTestSupport;
import com.quadavan.inbox.InboxFileUtils;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Rules the rich push rests on: where its files may go, when it downloads, what its buttons carry. */
@RunWith(RobolectricTestRunner.class)
public class PushNotifierTest {
    /**
     * Holds the zips written by zip(); JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
        SdkTestSupport.resetSession();
    }

    private void show(String name, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("bk", "b-1");
        // "m-1" is the value theFourthButtonCarriesTheMetadataToo expects back as the bkMetadata
        // extra of a button click.
        bundle.putString("bk_mdata", "m-1");
        new PushNotifier(app, bundle).downloadAndShow(name, url);
    }

    /** The file: URL of a zip holding the entries (name, text, ...). */
    private String zip(String... entries) throws IOException {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Arguments alternate entry name and entry text, so zip("a", "x", "b", "y") writes two
            // entries; an odd count throws ArrayIndexOutOfBoundsException at entries[i + 1].
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        // A file: URL lets downloadAndShow read the zip without the server, so these tests record
        // no "files" request.
        return file.toURI().toString();
    }

    @Test
    public void namesOutsideThePushFolderGetThePlainNotification() {
        // The count is asserted at once, without await, and no "files" request is recorded, so a
        // name that climbs out of the push folder falls back to the plain notification before any
        // download starts.
        show("../escape", server.getBaseUrl() + "files/push-banner.zip");
        assertEquals(1, manager.getActiveNotifications().length);
        assertTrue(server.getRequests("files").isEmpty());
    }

    @Test
    public void anUnzippedPushIsShownAgainWithoutDownloading() throws Exception {
        String url = server.getBaseUrl() + "files/push-banner.zip";
        show("push-banner", url);
        // Waits until the first download has been unzipped and shown; the second show of the same
        // name must then reuse the folder, giving 2 notifications but still only 1 request.
        await(() -> manager.getActiveNotifications().length == 1);
        show("push-banner", url);
        assertEquals(2, manager.getActiveNotifications().length);
        assertEquals(1, server.getRequests("files").size());
    }

    @Test
    public void zipEntriesLeadingOutsideAreRefused() throws Exception {
        // One entry climbs out with "../" beside a valid json.txt; the assertions demand that no
        // file lands outside and that nothing at all is shown, so a single bad entry voids the
        // whole push.
        show("evil", zip("../outside.txt", "x", "evil/json.txt", "{\"Unit\":{\"layoutType\":\"banner\",\"imageName\":\"x\"}}"));
        // No notification appears to wait for, so the test waits for the worker thread named after
        // the push to finish.
        await(() -> !threadAlive("evil"));
        assertFalse(new File(InboxFileUtils.getBaseDirectory(app), "outside.txt").exists());
        assertEquals(0, manager.getActiveNotifications().length);
    }

    @Test
    public void theFourthButtonCarriesTheMetadataToo() throws Exception {
        StringBuilder buttons = new StringBuilder();
        // Builds four comma-joined button objects; for i = 1 it appends
        // {"buttonName":"B1","Action":"a1","imageName":"none","btnId":"b1"}.
        for (int i = 1; i <= 4; i++) {
            buttons.append(i > 1 ? "," : "").append("{\"buttonName\":\"B").append(i).append("\",\"Action\":\"a").append(i)
                    .append("\",\"imageName\":\"none\",\"btnId\":\"b").append(i).append("\"}");
        }
        show("four", zip("four/json.txt", "{\"Unit\":{\"layoutType\":\"big-image\",\"imageName\":\"none\",\"actionButtons\":[" + buttons + "]}}"));
        await(() -> manager.getActiveNotifications().length == 1);
        RemoteViews views = manager.getActiveNotifications()[0].getNotification().bigContentView;
        // Four buttons select big_image_new_4; PushJobsTest's two-button push gets
        // big_image_new_2.
        assertEquals(R.layout.big_image_new_4, views.getLayoutId());
        // Inflating the RemoteViews and clicking the fourth button fires its PendingIntent; idling
        // the main looper delivers the broadcast before it is read.
        views.apply(app, null).findViewById(R.id.button4_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The click's broadcast is the most recent one sent.
        Intent click = sent.get(sent.size() - 1);
        assertEquals("a4", click.getStringExtra("actionData"));
        assertEquals("m-1", click.getStringExtra("bkMetadata"));
    }
}
