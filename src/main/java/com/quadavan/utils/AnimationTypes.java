/*
 * Holds only the Direction enum; the private constructor keeps the class from being instantiated.
 */
package com.quadavan.utils;

/** Kinds of view animation. */
public final class AnimationTypes {
    private AnimationTypes() {
    }

    /** The side a view slides in from. */
    public enum Direction {
        TOP, BOTTOM, LEFT, RIGHT
    }
}
