/*
 * Builds the SQL for user-info jobs and hands it to the shared AsyncDatabaseAdapter singleton, so
 * no method here blocks or returns data. Every result arrives later through the DatabaseCallback,
 * carrying the request code passed in. Rows stored before an appuid is known carry an empty
 * appuid; fetchUnsyncedValues skips them until updateEmptyAppUid assigns a user.
 */
package com.quadavan.database.operations;

import android.content.ContentValues;
import android.content.Context;

import com.quadavan.database.AsyncDatabaseAdapter;
import com.quadavan.database.DatabaseCallback;

import java.util.ArrayList;

/** UserInfoManager's jobs on the UserInfo and DeletedUsers tables, run on the shared AsyncDatabaseAdapter. */
public class UserInfoDbOperations {
    private final AsyncDatabaseAdapter adapter;

    public UserInfoDbOperations(Context context) {
        // Every UserInfoDbOperations obtains the same adapter through getInstance.
        adapter = AsyncDatabaseAdapter.getInstance(context);
    }

    /** Deletes every row of the table. */
    public void clearTable(String table) {
        adapter.delete(table, null, -1, null);
    }

    /** Rows with "localeCode": the user's stored localeCode field. */
    public void fetchLocaleCode(String appUid, int code, DatabaseCallback callback) {
        // appuid is bound as a parameter; when the field was never stored, no row comes back.
        adapter.query("SELECT fieldValue AS localeCode FROM UserInfo WHERE fieldKey = 'localeCode' AND appuid = ?",
                new String[]{appUid}, code, callback);
    }

    public void fetchFieldValues(String appUid, int code, DatabaseCallback callback) {
        // Returns all columns of every UserInfo row of the given user.
        adapter.query("SELECT * FROM UserInfo WHERE appuid = ?", new String[]{appUid}, code, callback);
    }

    /** One row with "appuid": the user whose appuid field was stored last. */
    public void fetchAppUid(int code, DatabaseCallback callback) {
        // Ordering by updatedTime descending with LIMIT 1 picks the newest; when no appuid field
        // is stored, the result is empty.
        adapter.query("SELECT appuid FROM UserInfo WHERE fieldKey = 'appuid' ORDER BY updatedTime DESC LIMIT 1",
                code, callback);
    }

    /** Rows with "deleteUserState" for this user; none while the user is active. */
    public void fetchUserState(String appUid, int code, DatabaseCallback callback) {
        adapter.query("SELECT deleteUserState FROM DeletedUsers WHERE deleteUserAppUid = ?",
                new String[]{appUid}, code, callback);
    }

    /** Rows not yet uploaded, ordered by appuid; rows still without an appuid wait for one. */
    public void fetchUnsyncedValues(int code, DatabaseCallback callback) {
        // serverUploadTime < updatedTime means changed since the last upload: uploaded at 100 and
        // updated at 150 makes a row due. Both default to 0, so a new row counts only once
        // updatedTime is set.
        adapter.query("SELECT * FROM UserInfo WHERE appuid != '' AND serverUploadTime < updatedTime ORDER BY appuid",
                code, callback);
    }

    public void updateField(String fieldKey, String appUid, int code, ContentValues values, DatabaseCallback callback) {
        // Both fieldKey and appuid must match, so the same key of another user is untouched.
        adapter.update("UserInfo", "fieldKey = ? AND appuid = ?", new String[]{fieldKey, appUid}, values, code, callback);
    }

    /** Rows with "deleteUserAppUid" and "deleteUserState". */
    public void fetchDeletedUserStates(int code, DatabaseCallback callback) {
        adapter.query("SELECT deleteUserAppUid, deleteUserState FROM DeletedUsers", code, callback);
    }

    /** Stores each row by (fieldKey, appuid): a changed value replaces the stored row, a new key adds one. */
    public void insertValues(int code, ArrayList<ContentValues> rows, DatabaseCallback callback) {
        adapter.updateOrInsert("UserInfo", rows, code, callback);
    }

    /** Gives the rows stored without an appuid to this user. */
    public void updateEmptyAppUid(int code, String appUid, DatabaseCallback callback) {
        ContentValues values = new ContentValues();
        values.put("appuid", appUid);
        // Matches only rows whose appuid is the empty string; a NULL appuid does not satisfy = ''.
        adapter.update("UserInfo", "appuid = ''", values, code, callback);
    }
}
