/*
 * Robolectric tests of UserInfoManager's uploads against a StubServer. Each test starts
 * authenticated with no appuid, drives the SDK through setUserInfo or a manager job, and then
 * reads back both the userinfo or userstate request bodies the server recorded and the SDK's own
 * UserInfo and DeletedUsers tables. The helpers all pump the main looper through
 * SdkTestSupport.await, because results arrive through callbacks and background database work. The
 * tests rely on UserInfo rows carrying an updatedTime and a serverUploadTime, and tearDown waits
 * until every row is uploaded.
 */
package com.quadavan;

import static com.quadavan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.quadavan.database.AsyncDatabaseAdapter;
import com.quadavan.stubserver.StubServer;
import com.quadavan.utils.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** UserInfoManager's jobs (send user info, location, resync, deleted users) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoreUserInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Every test gets a new server and an authenticated session with an empty appuid, so each
        // test must supply a user in its bundle or in the session.
        server = SdkTestSupport.startServer();
        SdkTestSupport.initialise(context, "");
    }

    @After
    public void tearDown() throws Exception {
        // an upload still under way would hold its appuid into the next test
        awaitSynced();
        server.stop();
        SdkTestSupport.resetSession();
    }

    /**
     * Passing null leaves the appuid key out of the bundle entirely, which is the case the refusal
     * test relies on.
     */
    private static Bundle user(String appUid) {
        Bundle bundle = new Bundle();
        if (appUid != null) {
            bundle.putString("appuid", appUid);
        }
        bundle.putString("firstName", "Ann");
        return bundle;
    }

    /**
     * Blocks until setUserInfo answers through its callback. The Boolean is the SDK's accept or
     * refuse answer and does not prove an upload: the offline test gets true while nothing is
     * sent.
     */
    private boolean send(Bundle bundle) throws Exception {
        AtomicReference<Boolean> heard = new AtomicReference<>();
        QuadaVan.getBKInstance().setUserInfo(context, bundle, heard::set);
        await(() -> heard.get() != null);
        return heard.get();
    }

    /** The fields of the n-th userinfo batch (1-based) by key, once it has arrived. */
    private Map<String, JSONObject> batch(int n) throws Exception {
        await(() -> server.getRequests("userinfo").size() >= n);
        JSONObject body = server.getRequests("userinfo").get(n - 1);
        // Every batch in these tests belongs to u1, so a batch for any other user fails here
        // instead of being misread.
        assertEquals("u1", body.getString("appuid"));
        JSONArray fields = body.getJSONArray("fields");
        Map<String, JSONObject> byKey = new HashMap<>();
        for (int i = 0; i < fields.length(); i++) {
            // Fields are indexed by their k value; if a key appeared twice, the later field would
            // win.
            byKey.put(fields.getJSONObject(i).getString("k"), fields.getJSONObject(i));
        }
        return byKey;
    }

    private List<ContentValues> rows(String sql) throws Exception {
        AtomicReference<List<ContentValues>> got = new AtomicReference<>();
        // The query runs on the SDK's AsyncDatabaseAdapter. A null result is turned into an empty
        // list, both so callers can use isEmpty or size and so the non-null await condition is
        // still met.
        AsyncDatabaseAdapter.getInstance(context).query(sql, 0,
                (rows, status, code) -> got.set(rows == null ? new ArrayList<ContentValues>() : rows));
        await(() -> got.get() != null);
        return got.get();
    }

    private void awaitSynced() throws Exception {
        // A row counts as synced once its serverUploadTime has caught up with its updatedTime. A
        // row that is never uploaded keeps this waiting until await's ten-second timeout fails the
        // test.
        await(() -> rows("SELECT * FROM UserInfo WHERE serverUploadTime < updatedTime").isEmpty());
    }

    /**
     * Each field is a JSON object with k, ft, v and a positive t. The key is used as the assertion
     * message so a failure names the field. v is compared with equals, so an int 30 does not match
     * the string "30".
     */
    private static void assertField(Map<String, JSONObject> fields, String key, int type, Object value) throws Exception {
        assertEquals(key, type, fields.get(key).getInt("ft"));
        assertEquals(key, value, fields.get(key).get("v"));
        assertTrue(key, fields.get(key).getLong("t") > 0);
    }

    @Test
    public void userInfoIsStoredTypedSentInOneBatchAndMarkedSynced() throws Exception {
        Bundle bundle = user("u1");
        bundle.putInt("age", 30);
        bundle.putString("email", "ann@example.com");
        bundle.putString("phone", "+4915112345678");
        bundle.putInt("day", 5);
        bundle.putInt("month", 6);
        bundle.putInt("year", 1990);
        HashMap<String, Object> others = new HashMap<>();
        others.put("level", 7);
        bundle.putSerializable("others", others);
        // Every typed entry, the appuid, and the entries of the nested others map (flattened in as
        // level) are expected in the first batch.
        assertTrue(send(bundle));

        Map<String, JSONObject> fields = batch(1);
        assertField(fields, "firstName", 0, "Ann");
        assertField(fields, "age", 0, 30);
        assertField(fields, "email", 0, "ann@example.com");
        assertField(fields, "phone", 0, "+4915112345678");
        assertField(fields, "day", 4, 5);
        assertField(fields, "month", 4, 6);
        assertField(fields, "year", 4, 1990);
        assertField(fields, "level", 3, 7);
        assertField(fields, "appuid", 2, "u1");
        awaitSynced();
        // Exactly one userinfo request was made, so the whole bundle went in one batch rather than
        // one request per field.
        assertEquals(1, server.getRequests("userinfo").size());
        // The stored row keeps the value as the text "30", with the same type code 0 that was sent
        // for it.
        ContentValues age = rows("SELECT * FROM UserInfo WHERE fieldKey = 'age' AND appuid = 'u1'").get(0);
        assertEquals("30", age.getAsString("fieldValue"));
        assertEquals(0, (int) age.getAsInteger("fieldDataType"));
    }

    @Test
    public void outOfRangeValuesAreNotSent() throws Exception {
        Bundle bundle = user("u1");
        // Age 0, month 13 and a phone containing letters must all be dropped from the batch. Day 5
        // is the in-range control that proves a batch was still sent.
        bundle.putInt("age", 0);
        bundle.putInt("day", 5);
        bundle.putInt("month", 13);
        bundle.putString("phone", "12ab");
        assertTrue(send(bundle));
        Map<String, JSONObject> fields = batch(1);
        assertTrue(fields.containsKey("day"));
        for (String key : new String[]{"age", "month", "phone"}) {
            assertFalse(key, fields.containsKey(key));
        }
    }

    @Test
    public void dataOptOrUserStateRefuses() throws Exception {
        Bundle optedOut = user("u1");
        // The opted-out bundle is still accepted, but the following send, which has no appuid, is
        // refused.
        optedOut.putInt("data_opt", 1);
        assertTrue(send(optedOut));
        assertFalse(send(user(null)));

        // After a restart the session user's stored state (2: deleted) refuses the upload.
        ContentValues deleted = new ContentValues();
        deleted.put("deleteUserAppUid", "u1");
        deleted.put("deleteUserState", 2);
        AsyncDatabaseAdapter.getInstance(context).insert("DeletedUsers", deleted, 0, null);
        // This rebuilds the session the way a restart would leave it. The reset clears serverUrl,
        // so the URL is restored before initialise makes u1 the session user.
        SdkTestSupport.resetSession();
        AppSessionState.getInstance().serverUrl = server.getBaseUrl();
        SdkTestSupport.initialise(context, "u1");
        // initialise returns as soon as authentication succeeds, and the stored state is applied
        // to the session after that, so the test waits for userState 2 before trying to send.
        await(() -> AppSessionState.getInstance().userState == 2);
        assertFalse(send(user(null)));
    }

    @Test
    public void locationPreferenceIsSentAsFiveLocationFields() throws Exception {
        // batch expects u1 as the request's appuid, and here that can only come from the session.
        AppSessionState.getInstance().appUid = "u1";
        // The preference holds latitude, longitude, city, state and country separated by
        // semicolons. Each becomes its own field with type code 1, and latitude and longitude
        // arrive as numbers (1.5), not strings.
        PreferenceHelper.getInstance(context).putString("USER_Location", "1.5;2.5;Lyon;ARA;FR");
        new UserInfoManager(context).uploadLocation();
        Map<String, JSONObject> fields = batch(1);
        assertField(fields, "latitude", 1, 1.5);
        assertField(fields, "longitude", 1, 2.5);
        assertField(fields, "city", 1, "Lyon");
        assertField(fields, "state", 1, "ARA");
        assertField(fields, "country", 1, "FR");
    }

    @Test
    public void rowsStoredOfflineAreSentByTheNextRefresh() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The shadow now reports no active network, so the SDK sees itself as offline. The current
        // NetworkInfo is saved first so it can be put back later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(send(user("u1")));
        // While offline the row is still written, with serverUploadTime 0, and no request reaches
        // the server.
        assertEquals(1, rows("SELECT * FROM UserInfo WHERE fieldKey = 'firstName' AND serverUploadTime = 0").size());
        assertTrue(server.getRequests("userinfo").isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Once the network is back, refreshUpdatedValues finds the unsent row. batch(1) shows it
        // became the first userinfo request.
        new UserInfoManager(context).refreshUpdatedValues();
        assertField(batch(1), "firstName", 0, "Ann");
    }

    @Test
    public void deletedUsersStatesAreSentToUserstate() throws Exception {
        // Two users are written straight into DeletedUsers with state 2, without going through the
        // SDK's API.
        for (String appUid : new String[]{"gone-1", "gone-2"}) {
            ContentValues row = new ContentValues();
            row.put("deleteUserAppUid", appUid);
            row.put("deleteUserState", 2);
            AsyncDatabaseAdapter.getInstance(context).insert("DeletedUsers", row, 0, null);
        }
        // One userstate request is expected per deleted user. Comparing sets makes the check
        // independent of the order the two requests arrive in.
        new UserInfoManager(context).refreshDeletedUserStates();
        await(() -> server.getRequests("userstate").size() == 2);
        HashSet<String> sent = new HashSet<>();
        for (JSONObject body : server.getRequests("userstate")) {
            sent.add(body.getString("appuid") + ":" + body.getInt("state"));
        }
        assertEquals(new HashSet<>(Arrays.asList("gone-1:2", "gone-2:2")), sent);
    }
}
