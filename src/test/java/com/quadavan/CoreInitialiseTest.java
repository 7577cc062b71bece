/*
 * Robolectric tests of SDK start-up. Each test points AppSessionState at a StubServer, or leaves
 * the URL unset, and then runs SdkTestSupport.initialise. It checks what the auth request carried,
 * the error text the SDK passed on, or the server URL it chose. The session is reset after every
 * test so URLs and ids do not leak into the next one.
 */
package com.quadavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** QuadaVan.initialiseQuadaVan against the server stand-in (SdkTestSupport.initialise fails with the callback's outcome). */
@RunWith(RobolectricTestRunner.class)
public class CoreInitialiseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        SdkTestSupport.resetSession();
    }

    @Test
    public void serverIdsAuthenticate() throws Exception {
        server = SdkTestSupport.startServer();
        SdkTestSupport.initialise(context, "");
        assertEquals(SdkTestSupport.OWNER_ID, server.getRequests("auth").get(0).getString("bkApplicationOwnerID"));
    }

    @Test
    public void anotherOwnerIdIsRefusedWithTheServersMessage() throws Exception {
        // The server is started by hand because startServer always uses OWNER_ID. This server
        // expects owner-2, so the OWNER_ID that initialise sends no longer matches.
        SdkTestSupport.resetSession();
        server = StubServer.start(SdkTestSupport.APP_ID, "owner-2", new File("stubs/server-data"));
        AppSessionState.getInstance().serverUrl = server.getBaseUrl();
        AssertionError refused = assertThrows(AssertionError.class, () -> SdkTestSupport.initialise(context, ""));
        assertEquals("error unknown application id or owner id", refused.getMessage());
    }

    @Test
    public void serverUrlComesFromTheSetting() throws Exception {
        // With serverUrl cleared, initialise has to take the URL from the bk_server_url resource.
        // Nothing answers there, so only the URL it settled on is checked.
        SdkTestSupport.resetSession();
        try {
            SdkTestSupport.initialise(context, "");
        } catch (AssertionError noServerThere) {
            // only the URL matters here
        }
        assertEquals(context.getString(R.string.bk_server_url), AppSessionState.getInstance().serverUrl);
    }
}
