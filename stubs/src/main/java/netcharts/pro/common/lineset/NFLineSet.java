/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.common.lineset;

import netcharts.pro.common.NFVector;

/**
 * One line: its values in order (or, on an XY chart, its (x, y) points, each an NFVector of two),
 * and its legend name.
 */
public class NFLineSet extends NFVector {

    private static final long serialVersionUID = 1L;

    private String legendName;

    public String getLegendName() {
        return legendName;
    }

    public void setLegendName(String legendName) {
        this.legendName = legendName;
    }

    /**
     * Adds the point (x, y).
     */
    public synchronized void addElement(Object x, Object y) {
        NFVector point = new NFVector();
        point.addElement(x);
        point.addElement(y);
        addElement(point);
    }

    public synchronized String toString() {
        return "NFLineSet[" + legendName + ": " + super.toString() + "]";
    }
}
