/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.common;

/**
 * The title (header) of a chart.
 */
public class NFTitle extends NFLabel {

    public NFTitle() {
    }

    public NFTitle(String text) {
        super(text);
    }
}
