/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.common;

/**
 * A text drawn on a chart (an axis title).
 */
public class NFLabel {

    private String text;

    public NFLabel() {
    }

    public NFLabel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String toString() {
        return String.valueOf(text);
    }
}
