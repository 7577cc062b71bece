/*
 * Three chart kinds for trivia results, each with a fixed integer code.
 */
package com.quadavan.activity.trivia;

public enum ChartType {
    tabular_form(0), bar_graph(1), pie_chart(2);
    
    private final int code;
    
    private ChartType(int code) {
        this.code = code;
    }
    
    public int getCode() {
        return code;
    }
    
}
