/*
 * Lets a chart engine list its chart types and describe each one.
 */
package com.alvilin.core.chart;

import java.util.Vector;

public abstract class ChartEngineMetaData {
	public abstract Vector listChartTypes();
	public abstract String getChartTypeDescription(String value); 
}
