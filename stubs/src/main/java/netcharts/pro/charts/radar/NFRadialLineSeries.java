/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.charts.radar;

import netcharts.pro.common.NFVector;

/**
 * The lines of a radar chart, in order: each an NFLineSet whose first element holds its values,
 * one per spoke (an NFVector or an Object[]).
 */
public class NFRadialLineSeries extends NFVector {

    private static final long serialVersionUID = 1L;
}
