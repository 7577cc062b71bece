/*
 * Exercises AsyncDatabaseAdapter on the UserInfo and DeletedUsers tables, logging each callback in
 * heard as "code:status:rowCount". Each test queues all its calls without waiting, then waits for
 * every callback. The expected lists show callbacks arrive in request order, with status 0 for
 * success and 1 where nothing changed or the SQL failed.
 */
package com.quadavan.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.quadavan.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The adapter calls UserInfoManager's jobs use report code, status and rows through DatabaseCallback. */
@RunWith(RobolectricTestRunner.class)
public class CoreAsyncDatabaseAdapterTest {
    private final AsyncDatabaseAdapter adapter = AsyncDatabaseAdapter.getInstance(RuntimeEnvironment.getApplication());
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    /**
     * A null row list counts as 0, so callbacks that carry no rows still log.
     */
    private final DatabaseCallback callback = (rows, status, code) -> heard.add(code + ":" + status + ":" + (rows == null ? 0 : rows.size()));

    /**
     * Builds a one-row list setting firstName for appuid u1.
     */
    private static ArrayList<ContentValues> field(String value) {
        ContentValues row = new ContentValues();
        row.put("fieldKey", "firstName");
        row.put("appuid", "u1");
        row.put("fieldValue", value);
        return new ArrayList<>(Collections.singletonList(row));
    }

    @Test
    public void eachCallReportsItsRequestCode() throws Exception {
        ContentValues synced = new ContentValues();
        synced.put("serverUploadTime", 5);
        adapter.updateOrInsert("UserInfo", field("Ann"), 11, callback);
        // 11 stores Ann; 12 finds Ann already stored.
        adapter.updateOrInsert("UserInfo", field("Ann"), 12, callback);
        // The query finds the single u1 row, hence a count of 1.
        adapter.query("SELECT * FROM UserInfo WHERE appuid = ?", new String[]{"u1"}, 13, callback);
        adapter.update("UserInfo", "fieldKey = ? AND appuid = ?", new String[]{"firstName", "u1"}, synced, 14, callback);
        // No row has an empty appuid, so nothing updates.
        adapter.update("UserInfo", "appuid = ''", synced, 15, callback);
        // A null where clause deletes every row, so query 17 then returns none.
        adapter.delete("UserInfo", null, 16, callback);
        adapter.query("SELECT * FROM UserInfo", 17, callback);
        SdkTestSupport.await(() -> heard.size() == 7);
        // an unchanged value and an update matching no row report status 1
        assertEquals(Arrays.asList("11:0:0", "12:1:0", "13:0:1", "14:0:0", "15:1:0", "16:0:0", "17:0:0"), heard);
    }

    @Test
    public void rawSqlAndReplacingInsertReportTheirOutcome() throws Exception {
        ContentValues user = new ContentValues();
        user.put("deleteUserAppUid", "u1");
        user.put("deleteUserState", 1);
        adapter.insert("DeletedUsers", user, 21, callback);
        user.put("deleteUserState", 2);
        // The trailing true makes this a replacing insert for the same user.
        adapter.insert("DeletedUsers", user, 22, callback, true);
        adapter.execSql("DELETE FROM DeletedUsers WHERE deleteUserState = 2", 23, callback);
        adapter.execSqlSynchronized("DELETE FROM Nowhere", 24, callback);
        adapter.query("SELECT * FROM DeletedUsers", 25, callback);
        SdkTestSupport.await(() -> heard.size() == 5);
        // the stored row was replaced, then deleted by the raw SQL; SQL on a missing table fails
        assertEquals(Arrays.asList("21:0:0", "22:0:0", "23:0:0", "24:1:0", "25:0:0"), heard);
    }
}
