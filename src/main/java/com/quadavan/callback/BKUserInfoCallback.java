/*
 * Called once per upload with true only when it succeeded.
 */
package com.quadavan.callback;

/** Hears whether a user-info upload reached the server. */
public interface BKUserInfoCallback {
    void onUserInfoUploaded(boolean success);
}
