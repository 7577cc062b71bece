/*
 * Holds one poll answer as parsed. label and value are read-only, while highlighted is a public
 * field that callers change directly.
 */
package com.quadavan.activity.opinionpoll.pojos;

import java.io.Serializable;

/**
 * One answer of an opinion poll: its label, its vote count and whether it is set apart in the pie.
 */
public class OpinionOption implements Serializable {
    private String label;
    private int value;
    public boolean highlighted;

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }
}
