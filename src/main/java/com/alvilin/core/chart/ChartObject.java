/*
 * Contract for a chart built from a ChartDef. Series are added and removed by index next to one
 * label series, and features are set by id. The result is rendered either as a Swing panel or as
 * image data.
 */
package com.alvilin.core.chart;

import java.awt.Dimension;

import javax.swing.JPanel;

public interface ChartObject {
	public void setDefinition(ChartDef definition);
	public JPanel getChartAsJPanel();
	public ChartDisplayData displayImage(Dimension screenSize, long key, boolean demodata);
    public ChartDisplayData displayImage(Dimension screenSize, String servletName, long key, boolean demodata);
	
	public ChartObjectMetaData getMetaData();
	public void setLabelSerie(ChartDataSerie serie);
	public void addSerie(int index, ChartDataSerie serie);
	public void removeSerie(int index);
	public ChartDataSerie getSerie(int index);
	public int getSerieCount();
	public ChartDataSerie getLabelSerie();
	public void setFeature(String id, ChartFeature value);
}
