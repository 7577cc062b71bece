/*
 * Single result callback of ActivityReporter; isSuccess is false only when the table query gave no
 * list of rows.
 */
package com.quadavan.activitymanager;

import android.content.ContentValues;

import java.util.ArrayList;

/** Hears, on the main thread, the Activities table rows a request found; on success the list is not null. */
public interface ActivityReceivedListener {
    void onActivityReceived(boolean isSuccess, ArrayList<ContentValues> activities);
}
