/*
 * Lists a mini game's read-only settings, plus two setters through which the screen records
 * progress back into the model as the shown and ready flags.
 */
package com.quadavan.activity.minigames.pojo;

/** What BKMiniGamesWebActivity reads of a mini game; MiniGame holds it. */
public interface MiniGameModel {
    String getUrl();

    boolean isFullScreen();

    /** 1: a windowed game gets the rounded white background. */
    int getLayoutType();

    boolean isSkipVisible();

    /** Handed to the game page through AndroidHandler.getPayload(). */
    String getPayload();

    void setShown(boolean shown);

    /** Set when the game page is taken as ready (its "ready" did not come in time). */
    void setReady(boolean ready);
}
