package com.quadavan.activity.survey.pojos;

import java.io.Serializable;

/**
 * One option of a question: a choice to select, or an item rated on the scale minValue..maxValue
 * (rating or slider). Recording a value marks the option rated.
 */
public class SurveyOption implements Serializable {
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

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public String getMinLabel() {
        return minLabel;
    }

    public void setMinLabel(String minLabel) {
        this.minLabel = minLabel;
    }

    public String getMaxLabel() {
        return maxLabel;
    }

    public void setMaxLabel(String maxLabel) {
        this.maxLabel = maxLabel;
    }

    public boolean isFreeFormEnabled() {
        return freeFormEnabled;
    }

    public void setFreeFormEnabled(boolean freeFormEnabled) {
        this.freeFormEnabled = freeFormEnabled;
    }

    /** Never null. */
    public String getFreeFormText() {
        return freeFormText == null ? "" : freeFormText;
    }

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
        rated = true;
    }
}
