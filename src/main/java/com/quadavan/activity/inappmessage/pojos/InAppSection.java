/*
 * Holds one section's order, its share of the message height and its elements; the element list
 * starts as an empty list rather than null.
 */
package com.quadavan.activity.inappmessage.pojos;

import java.io.Serializable;
import java.util.ArrayList;

/** One row of an in-app message: its place, its share of the message height and its elements. */
public class InAppSection implements Serializable {
    private int order;
    private double heightPercent;
    private ArrayList<InAppSectionElement> elements = new ArrayList<>();

    public int getOrder() {
        return order;
    }

    public double getHeightPercent() {
        return heightPercent;
    }

    public ArrayList<InAppSectionElement> getElements() {
        return elements;
    }
}
