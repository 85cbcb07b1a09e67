package com.alvilin.core.chart;

/**
 * Feature that sets how the value axis of a chart is scaled: automatically, or fixed with a
 * minimum, a maximum and a step.
 */
public class ChartAxisFeature implements ChartFeature {

    /** the axis is scaled to the data */
    public static final int AXIS_AUTOMATIC = 1;
    /** the axis has a fixed minimum, maximum and step */
    public static final int AXIS_FIXED = 2;

    /**
     * AbstractChartHelper compares this with the literal 1; any other value, not only AXIS_FIXED,
     * gives a fixed scale.
     */
    private int axisType;
    private double minValue;
    private double maxValue;
    private double stepValue;

    /**
     * Min, max and step stay 0.0 here, yet they are read for every type other than AXIS_AUTOMATIC.
     */
    public ChartAxisFeature(int axisType) {
        this.axisType = axisType;
    }

    public ChartAxisFeature(int axisType, double minValue, double maxValue, double stepValue) {
        this.axisType = axisType;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepValue = stepValue;
    }

    public int getAxisType() {
        return axisType;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double getStepValue() {
        return stepValue;
    }
}
