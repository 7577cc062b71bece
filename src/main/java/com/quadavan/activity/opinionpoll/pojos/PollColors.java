package com.quadavan.activity.opinionpoll.pojos;

/**
 * The chart palette under the name the opinion poll uses; PollGraphColors holds it.
 */
public class PollColors {
    public static final int[] defaultColors = PollGraphColors.DEFAULT_COLORS;
}
