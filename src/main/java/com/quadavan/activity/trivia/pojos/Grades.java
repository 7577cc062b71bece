/*
 * Wraps the list of LeaderboardEntry grades behind two getters and a setter.
 */
package com.quadavan.activity.trivia.pojos;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The trivia's grades in display order, as held in trivia.txt or sent back by the server's grades
 * request.
 */
public class Grades implements Serializable {
    /**
     * Starts empty, and setOptions replaces it outright; both getters return the list itself, so
     * callers can change it in place.
     */
    private ArrayList<LeaderboardEntry> options = new ArrayList<>();

    public ArrayList<LeaderboardEntry> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<LeaderboardEntry> options) {
        this.options = options;
    }

    /** The same list as getOptions. */
    public ArrayList<LeaderboardEntry> getCode() {
        return options;
    }
}
