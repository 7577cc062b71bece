/*
 * The listener gets JSON array text and must parse it itself.
 */
package com.quadavan.callback;

/** Receives the stored user profile as a JSON array of {k, ft, v, t} fields. */
public interface BKUserInfoListener {
    void onUserInfoUpdated(String jsonArray);
}
