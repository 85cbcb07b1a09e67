package com.alvilin.core.chart;

/**
 * Feature that carries the text of a chart label (title or axis label).
 */
public class ChartLabelFeature implements ChartFeature {

    /**
     * May be null; the chart helpers pass it to the chart unchanged.
     */
    private String text;

    public ChartLabelFeature(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
