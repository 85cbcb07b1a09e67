/*
 * Derives a chart's fixed capabilities from its template. create loads a graph through the owning
 * NetChartsObject, and the private constructor reads the graph's numeric type code to set the
 * chart type name, the maximum bar, line, pie and dial serie counts and the supported feature
 * names. The graph is then stopped. The getters only return those stored values, and feature type
 * and description return null for any feature.
 */
package com.alvilin.core.chart.netcharts;

import com.alvilin.core.chart.ChartObjectMetaData;

import java.util.List;
import java.util.Vector;

import netcharts.pro.common.NFGraph;

public class NetChartsObjectMetaData extends ChartObjectMetaData {

    NetChartsObject obj;

    private int maxBarSeries;
    private int maxLineSeries;
    private int maxPieSeries;
    private int maxDialSeries;
    private String chartType;

    private Vector featureList = new Vector();

    /**
     * The graph is stopped in the finally block even when the constructor throws; null comes back
     * only if the loaded graph is null.
     */
    public static NetChartsObjectMetaData create(NetChartsObject obj) {
        NFGraph graph = obj.getGraph();
        if (graph != null) {
            try {
                return new NetChartsObjectMetaData(graph);
            } finally {
                graph.stop();
            }
        }
        return null;
    }

    // private constructor
    private NetChartsObjectMetaData(NFGraph g) {
        this.obj = obj;
        this.maxBarSeries = private_getMaxBarSeries(g);
        this.maxLineSeries = private_getMaxLineSeries(g);
        this.maxPieSeries = private_getMaxPieSeries(g);
        this.maxDialSeries = private_getMaxDialSeries(g);
        this.chartType = private_getChartType(g);

        /*
         * Todo Check which type of chart this is and what options it
         * supports.
         */
        featureList.add("title");
        // Only bar, combo and line charts get the axis and label features on top of title. For
        // example, type code 1 yields title, axis, bottomLabel and leftLabel, while code 9 (XY)
        // yields only title. The literal "Bar Chart" equals BAR_CHART.
        if (chartType.equals("Bar Chart") || chartType.equals(NetchartEngineMetaData.COMBO_CHART) || chartType
                .equals(NetchartEngineMetaData.LINE_CHART)) {
            featureList.add("axis");
            featureList.add("bottomLabel");
            featureList.add("leftLabel");
        }
    }

    /**
     * Codes 1 and 3, the bar and combo types in private_getChartType, allow 50 bar series; every
     * other code allows none.
     */
    private int private_getMaxBarSeries(NFGraph g) {
        switch (g.getType()) {
            case 1:
                return 50;
            case 3:
                return 50;
        }
        return 0;
    }

    /**
     * Combo, XY, line and radar codes allow 50 line series; bar, pie and dial allow none.
     */
    private int private_getMaxLineSeries(NFGraph g) {
        switch (g.getType()) {
            case 3:
            case 9:
            case 10:
            case 15:
                return 50;
        }
        return 0;
    }

    /**
     * Only the pie code allows a serie, and just one.
     */
    private int private_getMaxPieSeries(NFGraph g) {
        switch (g.getType()) {
            case 5:
                return 1;
        }
        return 0;
    }

    /**
     * Only the dial code allows a serie, and just one.
     */
    private int private_getMaxDialSeries(NFGraph g) {
        switch (g.getType()) {
            case 12:
                return 1;
        }
        return 0;
    }

    public String getChartType() {
        return chartType;
    }

    public int getMaxBarSeries() {
        return maxBarSeries;
    }

    public int getMaxLineSeries() {
        return maxLineSeries;
    }

    public int getMaxPieSeries() {
        return maxPieSeries;
    }

    public int getMaxDialSeries() {
        return maxDialSeries;
    }

    /**
     * Returns the internal Vector itself, not a copy.
     */
    public List getFeatureList() {
        return featureList;
    }

    public String getFeatureType(String feature) {
        return null;
    }

    public String getFeatureDescription(String feature) {
        return null;
    }

    /**
     * Uses the same codes as the limit methods; any unlisted code gives null.
     */
    private String private_getChartType(NFGraph g) {
        switch (g.getType()) {
            case 1:
                return NetchartEngineMetaData.BAR_CHART;
            case 3:
                return NetchartEngineMetaData.COMBO_CHART;
            case 5:
                return NetchartEngineMetaData.PIE_CHART;
            case 9:
                return NetchartEngineMetaData.XY_CHART;
            case 10:
                return NetchartEngineMetaData.LINE_CHART;
            case 12:
                return NetchartEngineMetaData.DIAL_CHART;
            case 15:
                return NetchartEngineMetaData.RADAR_CHART;
            default:
                return null;
        }
    }

}
