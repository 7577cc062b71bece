/*
 * Has no parameters, so the listener learns only that a launch is starting.
 */
package com.quadavan.inbox;

/** Told when an inbox message's activity is about to open. */
public interface InboxActionListener {
    void onActivityLaunch();
}
