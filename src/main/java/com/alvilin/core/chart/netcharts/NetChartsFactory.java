/*
 * Registers the NetCharts license keys once when the class loads, then creates chart objects bound
 * to a definition and supplies the engine metadata.
 */
package com.alvilin.core.chart.netcharts;

import com.alvilin.core.chart.ChartDef;
import com.alvilin.core.chart.ChartEngineMetaData;
import com.alvilin.core.chart.ChartFactory;
import com.alvilin.core.chart.ChartObject;

import netcharts.pro.common.NFGraph;

public class NetChartsFactory extends ChartFactory {

    static {
        // Class initialization runs before any factory method, so the keys are set before any
        // chart is built.
        NFGraph.setLicenseKey("NetChartsPro4.0 BANNER=NO KEY=YOUR_NETCHARTS_PRO_LICENSE_KEY");
        NFGraph.setLicenseKey("NetCharts4.0 BANNER=NO KEY=YOUR_NETCHARTS_LICENSE_KEY");
    }

    public ChartObject getChartObject(ChartDef definition) {
        NetChartsObject nco = new NetChartsObject();
        nco.setDefinition(definition);
        return nco;
    }

    public ChartEngineMetaData getChartEngineMetaData() {
        return new NetchartEngineMetaData();
    }
}
