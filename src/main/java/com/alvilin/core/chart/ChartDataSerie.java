/*
 * Named, typed list of chart values, with an optional linked series that holds the labels for its
 * points; the type is one of the int codes declared below.
 */
package com.alvilin.core.chart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChartDataSerie implements Serializable {

	
	/**
	 * Series type codes; the netcharts helpers map selected-item names onto the bar, line, pie and
	 * dial-hand codes.
	 */
	public static final int DATA_SERIES = 1;
	public static final int BAR_SERIES = 2;
	public static final int PIE_SERIES = 3;
	public static final int LINE_SERIES = 4;
	public static final int DIAL_HAND_SERIES = 5;
	public static final int DIAL_SECTOR_SERIES = 6;
	public static final int LABEL_SERIES = 99;
	
	
	
	private List serieData = new ArrayList(); 
	private String serieName = null;
	private int serieType  = DATA_SERIES;
	
	private ChartDataSerie labelSerie = null;
	
	
	/**
	 * The list is stored by reference, so later changes the caller makes to it show through here.
	 */
	public ChartDataSerie(String serieName, int serieType, List serieData) {
		this.serieData = serieData;
		this.serieName = serieName;
		this.serieType = serieType;
	}
	
	public List getSerieData() {
		return serieData;
	}
	public void setSerieData(ArrayList serieData) {
		this.serieData = serieData;
	}
	public String getSerieName() {
		return serieName;
	}
	public void setSerieName(String serieName) {
		this.serieName = serieName;
	}
	public int getSerieType() {
		return serieType;
	}
	public void setSerieType(int serieType) {
		this.serieType = serieType;
	}
	public ChartDataSerie getLabelSerie() {
		return labelSerie;
	}
	public void setLabelSerie(ChartDataSerie labelSerie) {
		this.labelSerie = labelSerie;
	}
}
