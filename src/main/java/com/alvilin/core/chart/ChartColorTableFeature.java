/*
 * Feature value that carries a collection of colors for a chart's color table, returned unchanged.
 */
package com.alvilin.core.chart;

import java.util.Collection;

public class ChartColorTableFeature implements ChartFeature {
	private Collection colorTable;

	public ChartColorTableFeature(Collection colorTable) {
		this.colorTable = colorTable;
	}

	public Collection getColorTable() {
		return colorTable;
	}
}
