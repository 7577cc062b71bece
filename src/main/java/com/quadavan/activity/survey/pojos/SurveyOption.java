/*
 * Holds one option as parsed, plus what the user did with it: selected for choice questions, a
 * free-form text, and a numeric value for rating and slider questions. The scale's minimum and
 * maximum start at 1 and 5.
 */
package com.quadavan.activity.survey.pojos;

import java.io.Serializable;

/**
 * One option of a question: a choice to select, or an item rated on the scale minValue..maxValue
 * (rating or slider). Recording a value marks the option rated.
 */
public class SurveyOption implements Serializable {
    /**
     * Public like rated, so callers may read and set it directly; getLabel returns the same field.
     */
    public String label = "";
    /** True once a value was recorded for this option. */
    public boolean rated;
    private String id = "";
    private String hint = "";
    private int minValue = 1;
    private int maxValue = 5;
    private String minLabel = "";
    private String maxLabel = "";
    private boolean freeFormEnabled;
    private String freeFormText = "";
    private boolean selected;
    /** 0 means no value. */
    private float selectedValue;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getHint() {
        return hint;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public String getMinLabel() {
        return minLabel;
    }

    public String getMaxLabel() {
        return maxLabel;
    }

    public boolean isFreeFormEnabled() {
        return freeFormEnabled;
    }

    /** Never null. */
    public String getFreeFormText() {
        return freeFormText == null ? "" : freeFormText;
    }

    /**
     * Accepts null, which getFreeFormText hands back as "".
     */
    public void setFreeFormText(String freeFormText) {
        this.freeFormText = freeFormText;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public float getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(float selectedValue) {
        this.selectedValue = selectedValue;
        // rated only ever becomes true here; callers clear it by writing the public field.
        rated = true;
    }
}
