/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.common;

/**
 * The scale of an axis: from min to max, with tics every step (0: chosen by the chart).
 */
public class NFAxisRange {

    private double min;
    private double max;
    private double step;

    public NFAxisRange() {
    }

    public NFAxisRange(double min, double max, double step) {
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getStep() {
        return step;
    }

    public void setStep(double step) {
        this.step = step;
    }

    public String toString() {
        return "NFAxisRange[" + min + ", " + max + ", " + step + "]";
    }
}
