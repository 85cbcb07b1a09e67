/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.charts.radar;

import netcharts.pro.common.NFAxisRange;

/**
 * One spoke of a radar chart: its name and scale.
 */
public class NFRadialAxis {

    private String axisName;
    private NFAxisRange scale = new NFAxisRange();

    public String getAxisName() {
        return axisName;
    }

    public void setAxisName(String axisName) {
        this.axisName = axisName;
    }

    /**
     * The scale of the spoke; a range whose max is not above its min leaves it to the chart.
     */
    public NFAxisRange getScale() {
        return scale;
    }

    public void setScale(NFAxisRange scale) {
        this.scale = scale != null ? scale : new NFAxisRange();
    }
}
