/*
 * One method carries both outcomes; callers check code before reading data or error.
 */
package com.quadavan.networking;

/**
 * Hears how a server call ended, on a network thread. code 0: the server answered status 0 and data
 * is the whole reply text ({"status":0,"data":{...}}); otherwise code is -1 (no reply), the HTTP code
 * of a refusal or the reply's non-zero status, with data "" and the error.
 */
public interface NetworkCallback {
    void onResponse(int requestType, String tag, int code, Object data, String error);
}
