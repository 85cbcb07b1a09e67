/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.util;

/**
 * A chart parameter (template entry or value set on a chart) that the chart cannot take.
 */
public class NFParamException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NFParamException(String message) {
        super(message);
    }
}
