/*
 * Holds one mini game's settings as read from the record data and implements MiniGameModel, the
 * view of a game that the web screen reads. The page URL, display mode, layout type, skip button
 * and payload have only getters. shown and ready are the only fields written from outside, through
 * the two setters.
 */
package com.quadavan.activity.minigames.pojo;

import java.io.Serializable;

/** A mini game: a web page shown by BKMiniGamesWebActivity, read from the activity's record data. */
public class MiniGame implements MiniGameModel, Serializable {
    private String url;
    private boolean fullScreen;
    private int layoutType;
    private boolean skipVisible;
    private String payload;
    private boolean shown;
    private boolean ready;

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public int getLayoutType() {
        return layoutType;
    }

    @Override
    public boolean isSkipVisible() {
        return skipVisible;
    }

    @Override
    public String getPayload() {
        return payload;
    }

    @Override
    public void setShown(boolean shown) {
        this.shown = shown;
    }

    @Override
    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
