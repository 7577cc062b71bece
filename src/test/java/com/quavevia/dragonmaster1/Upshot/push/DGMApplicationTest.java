/*
 * Checks that Robolectric creates DGMApplication from the manifest and that DGMApplication.get()
 * returns that same instance. It also checks that app start registered the "notifications" channel
 * and PRIMARY_CHANNEL with the same name, minimum importance and secret lockscreen visibility.
 */
package com.quavevia.dragonmaster1.Upshot.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.quavevia.dragonmaster1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DGMApplicationTest {

    @Test
    public void appStartRegistersBothChannels() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DGMApplication);
        assertEquals(app, DGMApplication.get());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String id : new String[]{"notifications", DGMApplication.PRIMARY_CHANNEL}) {
            // An unregistered id gives a null channel here, so the test then fails with a
            // NullPointerException rather than an assertion message.
            NotificationChannel channel = manager.getNotificationChannel(id);
            assertEquals(app.getString(R.string.channel_default), channel.getName().toString());
            assertEquals(NotificationManager.IMPORTANCE_MIN, channel.getImportance());
            assertEquals(Notification.VISIBILITY_SECRET, channel.getLockscreenVisibility());
        }
    }
}
