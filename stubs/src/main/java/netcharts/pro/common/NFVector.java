/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.common;

import java.util.Collection;
import java.util.Vector;

/**
 * A list of chart values (data, labels, colors, sets).
 */
public class NFVector extends Vector {

    private static final long serialVersionUID = 1L;

    public NFVector() {
        super();
    }

    public NFVector(Collection elements) {
        super(elements != null ? elements : new Vector());
    }
}
