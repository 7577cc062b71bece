/*
 * Authentication ends in exactly one of these: error text or success.
 */
package com.quadavan.callback;

/** Hears how authenticating the SDK with the server ended. */
public interface BKAuthCallback {
    void onAuthenticationError(String errorMessage);

    void onAuthenticationSuccess();
}
