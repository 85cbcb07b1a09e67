/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.common.lineset;

import netcharts.pro.common.NFVector;

/**
 * The line sets of a chart, in order.
 */
public class NFLineSeries extends NFVector {

    private static final long serialVersionUID = 1L;
}
