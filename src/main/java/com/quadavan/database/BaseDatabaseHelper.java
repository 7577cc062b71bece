/*
 * Creates an SQLite schema by running each CREATE TABLE string it is given, and copies query
 * cursors into lists of ContentValues, the row form DatabaseCallback receives. The table list is a
 * constructor argument, with TABLES as the SDK's set. Every statement there uses IF NOT EXISTS,
 * which lets onUpgrade simply rerun onCreate.
 */
package com.quadavan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/** Opens the SDK's SQLite database and creates its tables, whose names and DDL are below. */
public class BaseDatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "quadavan.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases.
     */
    public static final int DB_VERSION = 1;
    public static final String ACTIVITIES_TABLE = "Activities";

    /** CREATE TABLE statements of every SDK table. */
    public static final String[] TABLES = {
            // One row per field and user; unsynced while serverUploadTime < updatedTime.
            "CREATE TABLE IF NOT EXISTS UserInfo (fieldKey TEXT, appuid TEXT, fieldType INTEGER, fieldDataType INTEGER,"
                    + " fieldValue TEXT, serverUploadTime INTEGER DEFAULT 0, updatedTime INTEGER DEFAULT 0)",
            // The activity rows the server sent for a user; ActStatus is "0" until the activity is taken.
            "CREATE TABLE IF NOT EXISTS Activities (ActID TEXT, CampaignID TEXT, ActType INTEGER, data TEXT,"
                    + " messageId TEXT, allUsersFlag INTEGER DEFAULT 0, jid TEXT, actTag TEXT, localeCode TEXT,"
                    + " ActStatus TEXT DEFAULT '0', appuid TEXT, CurrentSession INTEGER DEFAULT 1,"
                    + " UNIQUE (ActID, CampaignID, appuid))",
            "CREATE TABLE IF NOT EXISTS Badges (ActID TEXT, CampaignID TEXT, data TEXT)",
            "CREATE TABLE IF NOT EXISTS BKRuleEngine (ruleId TEXT, data TEXT)",
            // Users removed from this device and the state still to be reported for them.
            "CREATE TABLE IF NOT EXISTS DeletedUsers (deleteUserAppUid TEXT PRIMARY KEY, deleteUserState INTEGER)"
    };

    final Context context;
    private final String[] tables;

    public BaseDatabaseHelper(Context context, String dbName, int version, String[] tables) {
        super(context, dbName, null, version);
        this.context = context;
        this.tables = tables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs in array order; an SQL error aborts the whole creation, since SQLiteOpenHelper runs
        // onCreate inside one transaction.
        for (String table : tables) {
            db.execSQL(table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reruns every CREATE statement; IF NOT EXISTS keeps existing tables and their rows as
        // they are, so only tables new to the list are added.
        onCreate(db);
    }

    /** Copies every row of the cursor into a ContentValues keyed by column name, keeping the column types. */
    ArrayList<ContentValues> extractRows(Cursor cursor) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        // moveToFirst is false on an empty cursor, so zero rows give an empty list, not null; the
        // cursor is left past its last row and is not closed here.
        for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
            ContentValues row = new ContentValues();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String column = cursor.getColumnName(i);
                // Each cell keeps its SQLite storage type: INTEGER becomes Long, REAL Double, BLOB
                // byte[] and TEXT String, so a row reads back with the types the table stored.
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL:
                        row.putNull(column);
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        row.put(column, cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row.put(column, cursor.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        row.put(column, cursor.getBlob(i));
                        break;
                    default:
                        row.put(column, cursor.getString(i));
                }
            }
            rows.add(row);
        }
        return rows;
    }
}
