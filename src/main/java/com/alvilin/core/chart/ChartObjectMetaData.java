/*
 * Describes one chart: its type, how many bar, line, pie and dial series it accepts, and the
 * features it offers with their types and descriptions.
 */
package com.alvilin.core.chart;

import java.util.List;

public abstract class ChartObjectMetaData {
	public abstract String getChartType();
	public abstract int getMaxBarSeries();
	public abstract int getMaxLineSeries();
	public abstract int getMaxPieSeries();
	public abstract int getMaxDialSeries();
	public abstract List getFeatureList();
	public abstract String getFeatureType(String param);
	public abstract String getFeatureDescription(String param);
}
