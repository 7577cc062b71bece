/*
 * Carries no argument, only the signal that an answer changed.
 */
package com.quadavan.callback;

/** Told by a question view each time the user answers or changes an answer. */
public interface OptionSelectedCallback {
    void onResponseReceived();
}
