/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.common.barset;

import netcharts.pro.common.NFVector;

/**
 * One series of bars: its values, in order, and its legend name.
 */
public class NFBarSet extends NFVector {

    private static final long serialVersionUID = 1L;

    private String legendName;

    public String getLegendName() {
        return legendName;
    }

    public void setLegendName(String legendName) {
        this.legendName = legendName;
    }

    public synchronized String toString() {
        return "NFBarSet[" + legendName + ": " + super.toString() + "]";
    }
}
