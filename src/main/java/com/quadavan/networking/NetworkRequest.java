/*
 * Builds the full URL from the session's server URL at construction time, so a request made before
 * that URL is known stays invalid even after it is set.
 */
package com.quadavan.networking;

import android.content.Context;

import com.quadavan.AppSessionState;

import org.json.JSONObject;

/** One call to the SDK's server: a JSON POST to serverUrl + endpoint, or a GET when the body is null. */
public class NetworkRequest {
    /** The caller's own code, handed back to the callback. */
    public int requestType;
    /** The endpoint, handed back to the callback. */
    final String tag;
    /** Null while the server URL is unknown, which makes the request invalid. */
    final String url;
    private final Context context;
    private final JSONObject body;

    public NetworkRequest(Context context, String endpoint, JSONObject body) {
        String serverUrl = AppSessionState.getInstance().serverUrl;
        this.context = context;
        this.tag = endpoint;
        // Plain concatenation: the server URL must end with whatever separator the endpoint
        // expects.
        this.url = serverUrl == null ? null : serverUrl + endpoint;
        this.body = body;
    }

    public boolean isValid() {
        return url != null;
    }

    public Context getContext() {
        return context;
    }

    /** The JSON body; null for a GET. */
    public JSONObject getExtras() {
        return body;
    }
}
