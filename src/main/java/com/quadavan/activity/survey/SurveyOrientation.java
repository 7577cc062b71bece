/*
 * Two choices of paging direction, horizontal or vertical.
 */
package com.quadavan.activity.survey;

/** The direction the question pages move in. */
public enum SurveyOrientation {
    O_HORIZONTAL,
    O_VERTICAL
}
