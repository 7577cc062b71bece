/*
 * Reports a user's numeric state without waiting: the body goes straight to NetworkExecutor, and
 * the callback ignores the outcome.
 */
package com.quadavan.apirequests;

import android.content.Context;

import com.quadavan.networking.NetworkExecutor;
import com.quadavan.networking.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

/** Reports a user's state: POST userstate {appuid, state}. A failure is only logged (by HttpSender). */
public class UserInfoStateRequests {

    public static void updateUserState(String appUid, int userState, Context context) throws JSONException {
        // Only building the body can throw; the exception goes to the caller.
        JSONObject body = new JSONObject().put("appuid", appUid).put("state", userState);
        NetworkExecutor.execute(new NetworkRequest(context, "userstate", body),
                (requestType, tag, code, data, error) -> { });
    }
}
