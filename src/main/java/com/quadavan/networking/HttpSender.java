/*
 * Turns a NetworkResponse into exactly one callback call. It parses the body's status, lets a
 * non-2xx HTTP code override it, and for anything but status 0 logs the refusal together with the
 * request body and reports the code and error text.
 */
package com.quadavan.networking;

import android.content.Context;

import com.quadavan.utils.BKUtilLogger;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads a server reply ({"status":0,"data":{...}} or a refusal) and tells the callback, as NetworkCallback describes. */
public class HttpSender {
    private final int requestType;
    private final String tag;
    private final JSONObject body;
    private final NetworkResponse response;
    private final NetworkCallback callback;

    public HttpSender(Context context, int requestType, String tag, JSONObject body,
                      NetworkResponse response, NetworkCallback callback) {
        this.requestType = requestType;
        this.tag = tag;
        this.body = body;
        this.response = response;
        this.callback = callback;
    }

    public void process() {
        String reply = response.getBodyString();
        int status;
        String error;
        try {
            JSONObject json = new JSONObject(reply);
            status = json.getInt("status");
            // When the reply has no "error" key, the error text falls back to the HTTP code.
            error = json.optString("error", "HTTP " + response.code);
        } catch (JSONException e) {
            status = -1;
            error = "HTTP " + response.code + ", unreadable reply: " + e.getMessage();
        }
        // A 500 whose body says status 0 still reports 500; a 200 with status 3 reports 3; an
        // unparsable 200 reports -1.
        if (response.code / 100 != 2) {
            status = response.code;
        }
        if (status == 0) {
            callback.onResponse(requestType, tag, 0, reply, null);
        } else {
            BKUtilLogger.showErrorLog("bk_test", tag + " refused: " + error + " for " + body);
            callback.onResponse(requestType, tag, status, "", error);
        }
    }
}
