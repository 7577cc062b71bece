/*
 * Single callback from the trivia results' Submit button to the host screen.
 */
package com.quadavan.activity.trivia.views;

/** Told when the user presses Submit on the trivia results; the host then closes the trivia. */
public interface SubmitListener {
    void onSubmit();
}
