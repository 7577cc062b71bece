/*
 * Declares the chart kinds an opinion poll can use, each with the integer stored in the poll data,
 * and the single call a poll view exposes to draw its results.
 */
package com.quadavan.activity.opinionpoll;

/**
 * A view that shows the results of an opinion poll.
 */
public interface OpinionGraph {

    /** The chart an opinion poll is drawn as; OpinionPoll.getGraphType() holds its value. */
    enum GraphType {
        OPINION_GRAPH_BAR(1), OPINION_GRAPH_PIE(2);

        private final int value;

        GraphType(int value) {
            this.value = value;
        }

        /**
         * Compare this with OpinionPoll.getGraphType(): 1 is bar, 2 is pie.
         */
        public int getValue() {
            return value;
        }
    }

    /** Feeds the poll's results to the chart and legend and animates the chart in. */
    void animateData(int index);
}
