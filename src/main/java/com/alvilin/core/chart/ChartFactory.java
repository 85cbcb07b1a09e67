/*
 * Lazily creates one shared factory by reflection, then hands out chart objects and engine
 * metadata from it.
 */
package com.alvilin.core.chart;

import org.apache.log4j.Logger;

public abstract class ChartFactory {
	private final static Logger logCat = Logger.getLogger(ChartFactory.class.getName());
	private static ChartFactory factory = null;

	/**
	 * If loading fails, the error is logged and null is returned; the next call tries to load
	 * again.
	 */
	public static ChartFactory getInstance() {
		if (factory ==null) {
			try {
				factory = (ChartFactory)Class.forName("com.alvilin.core.chart.netcharts.NetChartsFactory").newInstance();
			} catch (Throwable t) {
                logCat.error("Error loading ChartFactory (reason: " + t + ")", t);
			}
		}
		return factory;
	}

	public abstract ChartObject getChartObject(ChartDef definition);
	public abstract ChartEngineMetaData getChartEngineMetaData();
}
