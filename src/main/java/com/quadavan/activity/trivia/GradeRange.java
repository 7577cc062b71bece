/*
 * Holds a grade's name and inclusive score bounds, and tests a score against them.
 */
package com.quadavan.activity.trivia;

import java.io.Serializable;

/**
 * A named score range, both ends included: a score from rangeStart to rangeEnd earns this grade.
 */
public class GradeRange implements Serializable {
    private String name = "";
    private int rangeStart;
    private int rangeEnd;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public boolean contains(int score) {
        // Range 0 to 10 contains both 0 and 10; a start above the end matches no score.
        return score >= rangeStart && score <= rangeEnd;
    }
}
