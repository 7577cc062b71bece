/*
 * Adds a user count to GradeRange and exposes the name and the count under several getter names.
 */
package com.quadavan.activity.trivia.pojos;

import com.quadavan.activity.trivia.GradeRange;

/**
 * One grade of the results with the number of users whose score fell in it. The trivia screen,
 * the chart and the table read the same name and count under their own names.
 */
public class LeaderboardEntry extends GradeRange {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getValue() {
        return count;
    }

    /**
     * Same count as getCount, boxed to Integer.
     */
    public Integer getUserCount() {
        return count;
    }

    /**
     * getLabel and getGrade both return the inherited name.
     */
    public String getLabel() {
        return getName();
    }

    public String getGrade() {
        return getName();
    }
}
