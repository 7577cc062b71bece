/*
 * Holds a poll's graph type, percentage flag and options. options starts as an empty list, and a
 * graphType left at 0 matches no GraphType value.
 */
package com.quadavan.activity.opinionpoll.pojos;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An opinion poll's results. graphType is an OpinionGraph.GraphType value; percentage mode picks
 * the chart's size (BKOpinionGraphView.getChartSize).
 */
public class OpinionPoll implements Serializable {
    private int graphType;
    private boolean percentageMode;
    private ArrayList<OpinionOption> options = new ArrayList<>();

    public int getGraphType() {
        return graphType;
    }

    public boolean isPercentageMode() {
        return percentageMode;
    }

    public ArrayList<OpinionOption> getOptions() {
        return options;
    }
}
