/*
 * One shared six-colour palette. The array is mutable, so a write to it reaches every chart that
 * uses the defaults.
 */
package com.quadavan.activity.opinionpoll.pojos;

/**
 * The default palette of the poll and trivia charts, used unless the UI preferences give at least
 * four colours.
 */
public class PollGraphColors {
    public static final int[] DEFAULT_COLORS = {0xFF3F7FBF, 0xFFF29B30, 0xFFD9534F, 0xFF5CB85C, 0xFF8E6CC4,
            0xFF46B8C8};
}
