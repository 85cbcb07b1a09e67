/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.charts.dial;

/**
 * A colored range of a dial's scale, from its start value to its stop value.
 */
public class NFDialSector {

    private String sectorName;
    private double startValue;
    private double stopValue;

    public String getSectorName() {
        return sectorName;
    }

    public void setSectorName(String sectorName) {
        this.sectorName = sectorName;
    }

    public double getStartValue() {
        return startValue;
    }

    public void setStartValue(double startValue) {
        this.startValue = startValue;
    }

    public double getStopValue() {
        return stopValue;
    }

    public void setStopValue(double stopValue) {
        this.stopValue = stopValue;
    }
}
