/*
 * Two callbacks: a tap on the hint shade, and the slides running out.
 */
package com.quadavan.activity.tutorials;

/** Hears the slide hint of BKSwipeTutorialViewPager (its shader view and advanceSlide). */
public interface TutorialController {
    void onShaderClick();

    void onSlidesFinished();
}
