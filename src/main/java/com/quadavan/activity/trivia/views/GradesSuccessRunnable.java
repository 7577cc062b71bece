/*
 * Run on the UI thread after a successful grades reply; shows the leaderboard with the grades just
 * stored, or the earlier ones if parsing failed.
 */
package com.quadavan.activity.trivia.views;

class GradesSuccessRunnable implements Runnable {
    final GradesResponseHandler handler;

    GradesSuccessRunnable(GradesResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.triviaView.showLeaderboard(handler.context);
    }
}
