/*
 * Publishes the seven chart type names the NetCharts engine offers, filled once when the class
 * loads; NetChartsObjectMetaData uses the same constants as its chart type names.
 */
package com.alvilin.core.chart.netcharts;

import com.alvilin.core.chart.ChartEngineMetaData;

import java.util.Vector;

public class NetchartEngineMetaData extends ChartEngineMetaData {

    /**
     * One static Vector is shared by all instances and handed out as is by listChartTypes, so a
     * caller that changes it changes the list for everyone.
     */
    private static Vector netChartsChartTypes = new Vector();

    final static String BAR_CHART = "Bar Chart";
    final static String LINE_CHART = "Line Chart";
    final static String PIE_CHART = "Pie Chart";
    final static String RADAR_CHART = "Radar Chart";
    final static String DIAL_CHART = "Dial Chart";
    final static String COMBO_CHART = "Combo Chart";
    final static String XY_CHART = "XY Chart";

    static {
        netChartsChartTypes.add(BAR_CHART);
        netChartsChartTypes.add(LINE_CHART);
        netChartsChartTypes.add(XY_CHART);
        netChartsChartTypes.add(COMBO_CHART);
        netChartsChartTypes.add(PIE_CHART);
        netChartsChartTypes.add(DIAL_CHART);
        netChartsChartTypes.add(RADAR_CHART);
    }

    public Vector listChartTypes() {
        return netChartsChartTypes;
    }

    public String getChartTypeDescription(String type) {
        return "Description";
    }
}
