/*
 * Receives the rows, a byte status and the request code the job was started with.
 */
package com.quadavan.database;

import android.content.ContentValues;

import java.util.ArrayList;

/** Hears the end of an AsyncDatabaseAdapter job: its rows (may be null), status 0 ok / 1 failed, the caller's code. */
public interface DatabaseCallback {
    void onResult(ArrayList<ContentValues> rows, byte status, int requestCode);
}
