/*
 * A request posts the app user, and optionally a type and a message id, to the activities
 * endpoint, and narrows a local WHERE clause to match. When the reply comes, each returned row is
 * inserted into the table, after its activity files are fetched. The listener is then answered by
 * querying the table with that clause, so it gets the stored rows even when the request failed.
 * The status methods update ActStatus for one activity and log a matching event.
 */
package com.quadavan.activitymanager;

import android.content.ContentValues;
import android.content.Context;

import com.quadavan.AppSessionState;
import com.quadavan.BKProperties;
import com.quadavan.core.network.FileDownloader;
import com.quadavan.core.util.JsonUtils;
import com.quadavan.core.util.ZipUtils;
import com.quadavan.database.AsyncDatabaseAdapter;
import com.quadavan.database.BaseDatabaseHelper;
import com.quadavan.inbox.InboxFileUtils;
import com.quadavan.networking.NetworkCallback;
import com.quadavan.networking.NetworkExecutor;
import com.quadavan.networking.NetworkRequest;
import com.quadavan.utils.BKUtilLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

/**
 * Asks the server for activities, keeps them in the SDK's Activities table (a file-based one's zip
 * is unpacked into its folder first) and answers the listener from that table on the main thread.
 * It also records there, and tells the server, what became of an activity. Build it on the main
 * thread.
 */
public class ActivityReporter implements NetworkCallback {
    private static final String TABLE = BaseDatabaseHelper.ACTIVITIES_TABLE;
    /** The columns of a server row that the table keeps. */
    private static final String[] COLUMNS = {"ActID", "CampaignID", "ActType", "data", "messageId", "allUsersFlag",
            "jid", "actTag", "localeCode"};

    private final Context context;
    private final ActivityReceivedListener listener;
    private final AsyncDatabaseAdapter adapter;
    /**
     * Read once, at construction; all filters, inserts and updates use this value.
     */
    private final String appUid = AppSessionState.getInstance().appUid;
    private String where = "appuid = ?";
    /**
     * Holds the placeholder values in the order of the ? marks in where, starting with appUid.
     */
    private final ArrayList<String> whereArgs = new ArrayList<>();

    public ActivityReporter(Context context) {
        this(context, null);
    }

    public ActivityReporter(Context context, ActivityReceivedListener listener) {
        this.context = context;
        this.listener = listener;
        adapter = AsyncDatabaseAdapter.getInstance(context);
        whereArgs.add(appUid);
    }

    /** The user's activities of this type (a BKActivityTypes value; -1 for any), of that message when messageId is given. */
    public void requestByType(String type, String messageId) {
        request(type, messageId);
    }

    public void requestByMessageId(String messageId) {
        request(null, messageId);
    }

    private void request(String type, String messageId) {
        JSONObject body = new JSONObject();
        try {
            // putOpt leaves out a null type or messageId, so the server sees only the filters that
            // were given.
            body.put("appuid", appUid).putOpt("type", type).putOpt("messageId", messageId);
        } catch (JSONException e) {
            // string values always go in
        }
        // "-1" is still sent to the server, but it adds no local ActType filter, so rows of every
        // type are returned.
        if (type != null && !type.equals("-1")) {
            where += " AND ActType = ?";
            whereArgs.add(type);
        }
        if (messageId != null) {
            where += " AND messageId = ?";
            whereArgs.add(messageId);
        }
        NetworkExecutor.execute(new NetworkRequest(context, "activities", body), this);
    }

    /** Stores the rows the server sent, if it answered, then answers from the table. */
    @Override
    public void onResponse(int requestType, String tag, int code, Object data, String error) {
        // Only a reply with code 0 is read; any other code goes straight to the table query.
        if (code == 0) {
            try {
                // Expects {"data":{"activities":[...]}}. A bad row stops the loop at that point,
                // while the rows stored before it stay.
                JSONArray rows = new JSONObject(data.toString()).getJSONObject("data").getJSONArray("activities");
                for (int i = 0; i < rows.length(); i++) {
                    store(rows.getJSONObject(i));
                }
            } catch (JSONException e) {
                BKUtilLogger.showErrorLog("bk_test", "activities reply unreadable", e);
            }
        }
        // Runs whether or not the reply was read, using the where clause built by request.
        adapter.query("SELECT * FROM " + TABLE + " WHERE " + where, whereArgs.toArray(new String[0]), 0,
                (rows, status, requestCode) -> listener.onActivityReceived(rows != null, rows));
    }

    /** Adds a row the table does not hold yet, with ActStatus "0"; a known row keeps its state. */
    private void store(JSONObject row) {
        ContentValues values = new ContentValues();
        for (String column : COLUMNS) {
            // Null or absent columns are left out of the insert. Other values are stored as text,
            // so a number 7 is stored as "7".
            if (!row.isNull(column)) {
                values.put(column, row.optString(column));
            }
        }
        values.put("appuid", appUid);
        JSONObject record = JsonUtils.parseJson(values.getAsString("data"));
        // A file-based activity has its files fetched before its row is inserted.
        if (record != null && record.has("filename")) {
            download(record.optString("filename"));
        }
        adapter.insert(TABLE, values, 0, null);
    }

    /** Fetches files/<filename> and unpacks it into its activity folder, with <folder>.zip.lock present meanwhile. */
    private void download(String filename) {
        // The folder's name comes from the file name, and its .zip and .zip.lock files sit beside
        // it under the same path.
        String dir = InboxFileUtils.getActivityDirPath(context, InboxFileUtils.getFolderName(filename));
        File lock = new File(dir + ".zip.lock");
        File zip = new File(dir + ".zip");
        // An existing folder counts as already fetched, so nothing is downloaded again.
        if (new File(dir).exists()) {
            return;
        }
        try {
            lock.getParentFile().mkdirs();
            lock.createNewFile();
            new FileDownloader(AppSessionState.getInstance().serverUrl + "files/" + filename, zip.getPath()).run();
            ZipUtils.unzip(new ZipInputStream(new FileInputStream(zip)), dir);
        } catch (IOException e) {
            BKUtilLogger.showErrorLog("bk_test", "activity files not fetched: " + filename, e);
        } finally {
            // The zip and the lock are removed after success and failure alike.
            zip.delete();
            lock.delete();
        }
    }

    /** The activity was answered or completed: it is taken, unless showAgain. */
    public void reportActivity(String activityId, String campaignId, boolean showAgain) {
        // ActStatus "0" leaves the activity available and "1" marks it taken; "2" is used by
        // markActivityHidden.
        setStatus(activityId, campaignId, showAgain ? "0" : "1", BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_TAKEN);
    }

    /** The activity was shown or acted on: later requests offer it again only when showAgain. */
    public void updateActivityState(String activityId, String campaignId, boolean showAgain) {
        setStatus(activityId, campaignId, showAgain ? "0" : "1", BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_VIEW);
    }

    /** The user asked not to see the activity again. */
    public void markActivityHidden(String activityId, String campaignId) {
        setStatus(activityId, campaignId, "2", BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_DONT_SHOW_AGAIN);
    }

    private void setStatus(String activityId, String campaignId, String status, BKProperties.BKEventSubType event) {
        ContentValues values = new ContentValues();
        values.put("ActStatus", status);
        // Matches one activity of this app user by ActID, CampaignID and appuid.
        adapter.update(TABLE, "ActID = ? AND CampaignID = ? AND appuid = ?",
                new String[]{activityId, campaignId, appUid}, values, 0, null);
        HashMap<String, Object> params = new HashMap<>();
        params.put("activityId", activityId);
        params.put("campaignId", campaignId);
        // The event carries the same status string that was written to the table.
        params.put("status", status);
        EventLogger.logEvent(event.getValue(), params, false);
    }
}
