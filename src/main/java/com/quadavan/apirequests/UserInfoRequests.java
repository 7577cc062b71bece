/*
 * Posts a batch of user-info fields to the userinfo endpoint and reports the outcome through
 * UploadCallback. The callback always gets back the rows it was given, so the caller can mark them
 * synced or keep them. Two static gates decide whether an upload may start. One is a global hold,
 * switched by holdUploads and resetUploadState. The other is a set that allows one upload per
 * appuid at a time.
 */
package com.quadavan.apirequests;

import android.content.ContentValues;
import android.content.Context;

import com.quadavan.networking.NetworkExecutor;
import com.quadavan.networking.NetworkRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Uploads user fields: POST userinfo {appuid, fields:[{k,ft,v,t}]}. */
public class UserInfoRequests {

    public interface UploadCallback {
        void onComplete(boolean success, ArrayList<ContentValues> values, String errMsg);
    }

    /**
     * Set while the SDK authenticates: an upload then fails at once, and its rows stay unsynced
     * for the fetch that follows authentication (UserInfoManager's re-initialisation).
     */
    private static volatile boolean uploadsHeld;
    /** The appuids with an upload under way; a second upload of the same unsynced rows is refused. */
    private static final Set<String> uploading = Collections.synchronizedSet(new HashSet<String>());

    public static void holdUploads() {
        uploadsHeld = true;
    }

    public static void resetUploadState() {
        uploadsHeld = false;
    }

    /** The callback runs on a network thread and gets back the rows it was given. */
    public static void uploadUserInfo(String fieldsJson, final String appUid, Context context,
                                      final ArrayList<ContentValues> rows, final UploadCallback callback) throws JSONException {
        // A malformed fieldsJson throws here, before any check, and the callback is then never
        // called.
        JSONObject body = new JSONObject().put("appuid", appUid).put("fields", new JSONArray(fieldsJson));
        NetworkRequest request = new NetworkRequest(context, "userinfo", body);
        // The tests run in order and the first refusal wins. Only the last test changes state, by
        // adding appUid, so a held or invalid request never marks the user as uploading.
        String refusal = uploadsHeld ? "held while the SDK authenticates"
                : !request.isValid() ? "no server URL: the SDK is not initialised"
                : !uploading.add(appUid) ? "an upload for this user is under way" : null;
        if (refusal != null) {
            callback.onComplete(false, rows, refusal);
            return;
        }
        NetworkExecutor.execute(request, (requestType, tag, code, data, error) -> {
            try {
                // Only code 0 counts as success; any other code is reported with the error text.
                callback.onComplete(code == 0, rows, error);
            } finally {
                // The finally frees the appuid even when the callback throws; otherwise that user
                // could never upload again.
                uploading.remove(appUid);
            }
        });
    }
}
