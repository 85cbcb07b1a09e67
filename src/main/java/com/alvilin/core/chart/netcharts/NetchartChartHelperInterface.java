/*
 * Contract for the per-chart-type helpers: refreshGraph loads labels, series and features into a
 * NetCharts graph, and generateAreaMap turns the library's image map elements into HTML area map
 * text for the given object id.
 */
package com.alvilin.core.chart.netcharts;

import com.alvilin.core.chart.ChartDataSerie;
import com.alvilin.core.chart.ChartDef;

import java.util.HashMap;
import java.util.Vector;

import netcharts.pro.common.NFGraph;
import netcharts.pro.util.NFServerGeneratedImage;

public interface NetchartChartHelperInterface {

    public void refreshGraph(NFGraph g, ChartDataSerie labels, Vector series, HashMap features, boolean demoData);

    public String generateAreaMap(NFServerGeneratedImage.MapElement mapItems[], long objectId, NFGraph g,
            ChartDef def);

}
