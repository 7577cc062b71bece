/*
 * Run on the UI thread when the grades request returns a non-zero code; shows the leaderboard from
 * the grades already stored.
 */
package com.quadavan.activity.trivia.views;

class GradesFailureRunnable implements Runnable {
    final GradesResponseHandler handler;

    GradesFailureRunnable(GradesResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.triviaView.showLeaderboard(handler.context);
    }
}
