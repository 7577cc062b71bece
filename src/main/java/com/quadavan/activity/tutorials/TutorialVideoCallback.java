/*
 * Playback start, completion and error, reported by a tutorial page's video.
 */
package com.quadavan.activity.tutorials;

/** Hears the video of a tutorial page. */
public interface TutorialVideoCallback {
    void onVideoStarted();

    void onVideoCompleted();

    void onVideoError(int what);
}
