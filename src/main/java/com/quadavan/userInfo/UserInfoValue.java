/*
 * Holds one field with its two timestamps and turns it into ContentValues: a full row for a write,
 * or only the upload time for marking rows synced.
 */
package com.quadavan.userInfo;

import android.content.ContentValues;

/**
 * One typed user field as a row of the UserInfo table. A row is unsynced while its
 * serverUploadTime is older than its updatedTime.
 */
public class UserInfoValue {
    private int fieldDataType;
    private int fieldType;
    private String fieldKey;
    private Object fieldValue;
    private long updatedTime;
    private long serverUploadTime;
    private String appuid;

    /** A sync stamp: the rows it is written to count as uploaded at this time. */
    public UserInfoValue(long serverUploadTime) {
        // Only serverUploadTime is set here; toUpdatedTimeValues is the output that reads nothing
        // else.
        this.serverUploadTime = serverUploadTime;
    }

    public UserInfoValue(int fieldDataType, int fieldType, String fieldKey, Object fieldValue,
                         long updatedTime, long serverUploadTime, String appuid) {
        this.fieldDataType = fieldDataType;
        this.fieldType = fieldType;
        this.fieldKey = fieldKey;
        this.fieldValue = fieldValue;
        this.updatedTime = updatedTime;
        this.serverUploadTime = serverUploadTime;
        this.appuid = appuid;
    }

    /**
     * Holds only serverUploadTime, so an update with these values changes no other column.
     */
    public ContentValues toUpdatedTimeValues() {
        ContentValues values = new ContentValues();
        values.put("serverUploadTime", serverUploadTime);
        return values;
    }

    /** The value is stored as text (a Boolean as "true"/"false"); fieldDataType tells how to read it back. */
    public ContentValues toContentValues() {
        // Built on the upload-time values, so a full row always carries serverUploadTime as well.
        ContentValues values = toUpdatedTimeValues();
        values.put("fieldKey", fieldKey);
        values.put("appuid", appuid);
        values.put("fieldType", fieldType);
        values.put("fieldDataType", fieldDataType);
        // String.valueOf turns 42 into "42" and a null value into the text "null".
        values.put("fieldValue", String.valueOf(fieldValue));
        values.put("updatedTime", updatedTime);
        return values;
    }
}
