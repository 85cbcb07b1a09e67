/*
 * Fills a netcharts bar chart from generic series and answers the per-region lookups that the base
 * class uses to build the image map. refreshGraph applies the features first, then rebuilds the
 * bar series, reusing preset bar sets matched by legend name or by position, and finally sets the
 * point labels. The lookups read whatever chart refreshGraph last stored.
 */
package com.alvilin.core.chart.netcharts;

import com.alvilin.core.chart.ChartAxisFeature;
import com.alvilin.core.chart.ChartColorTableFeature;
import com.alvilin.core.chart.ChartDataSerie;
import com.alvilin.core.chart.ChartLabelFeature;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import netcharts.pro.charts.bar.NFBarchart;
import netcharts.pro.common.NFGraph;
import netcharts.pro.common.NFVector;
import netcharts.pro.common.barset.NFBarSeries;
import netcharts.pro.common.barset.NFBarSet;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

class BarchartHelper extends AbstractChartHelper {
	private static final Category log = Logger.getLogger(BarchartHelper.class.getName()); 

	/**
	 * Replaced by refreshGraph with the graph passed to it; every lookup reads this field.
	 */
	NFBarchart chart;
	
	public BarchartHelper(NFBarchart chart) {
		this.chart = chart;
	}

	/**
	 * Looks first for a set whose legend name matches ignoring case and renames it to the exact
	 * name, so preset SALES becomes Sales. Failing that, it takes the set at the same position,
	 * also renamed. Otherwise it returns a new set.
	 */
	private NFBarSet findPresetSeries(int idx, String name) {
		NFBarSeries bs = chart.getBarSeries();
		for(int i=0; i<bs.size(); i++) {
			NFBarSet barSet = (NFBarSet)bs.elementAt(i);
			if (barSet != null && barSet.getLegendName()!=null && barSet.getLegendName().equalsIgnoreCase(name)) {
				if (log.isDebugEnabled()) log.debug("Found preset serie. Returning it");
				barSet.setLegendName(name);
				return barSet; 
			}
		}

		if (idx < bs.size() && bs.elementAt(idx) != null) {
			NFBarSet barSet = (NFBarSet)bs.elementAt(idx);
			barSet.setLegendName(name);
			return barSet;
		}
		if (log.isDebugEnabled()) log.debug("Returning a new barset");
		NFBarSet barSet = new NFBarSet();
		barSet.setLegendName(name);
		return barSet;
	}

	private void updateSeries(Vector series) {
		// An empty list leaves the chart's current bars as they are.
		if (series.size() == 0) {
            log.info("BarchartHelper.refreshGraph().updateSeries() -- series.size() == 0");
            return;
        }
        
		NFBarSeries newBS = new NFBarSeries();
		for(int i=0; i<series.size(); i++) {
			ChartDataSerie chartDataSerie = (ChartDataSerie)series.elementAt(i);
			NFBarSet bset = findPresetSeries(i, chartDataSerie.getSerieName()); 
			// Two series can resolve to the same set, for example Sales and sales both matching a
			// preset named SALES.
			for(int k=0; k<newBS.size(); k++) {
				if (newBS.elementAt(k) == bset) {
					// Already taken by an earlier serie: keep that serie's name and use a new set here.
					bset.setLegendName(((ChartDataSerie)series.elementAt(k)).getSerieName());
					bset = new NFBarSet();
					bset.setLegendName(chartDataSerie.getSerieName());
					break;
				}
			}
            log.info("Adding new serie '"+bset+"' -- "+chartDataSerie.getSerieData());
			// Old values in a reused set are cleared before the new ones are appended, so a set
			// never mixes data from two refreshes.
			bset.setSize(0);
			for(int j=0; j<chartDataSerie.getSerieData().size(); j++) {
				bset.addElement(chartDataSerie.getSerieData().get(j));			
			}
			newBS.addElement(bset);
		}
		// The new series holds only the sets built above; presets that no series claimed are not
		// in it.
		chart.setBarSeries(newBS);
	}

	private void updateLabels(ChartDataSerie labels) {
		chart.setDataLabels(new NFVector(new Vector(labels.getSerieData())));
	}

	/**
	 * @see com.alvilin.core.chart.netcharts.NetchartChartHelperInterface#refreshGraph(NFGraph, ChartDataSerie, Vector, HashMap, boolean)
	 */
	public void refreshGraph(NFGraph g, ChartDataSerie labels, Vector series, HashMap features, boolean demoData) {
		log.info("refreshGraph()");
		// The passed graph must be a bar chart, or the cast throws ClassCastException.
		chart = (NFBarchart) g;
		// Features are matched by exact key; unknown keys are ignored, and HashMap order decides
		// which update runs first.
		Iterator keys = features.keySet().iterator();
		while(keys.hasNext()) {
			String feature = (String)keys.next();
			if (feature.equals("axis")) {
				updateAxisFeature(chart, (ChartAxisFeature)features.get(feature));
			}
			if (feature.equals("leftLabel")) {
				updateLeftLabelFeature(chart, (ChartLabelFeature)features.get(feature));
			}
			if (feature.equals("bottomLabel")) {
				updateBottomLabelFeature(chart, (ChartLabelFeature)features.get(feature));
			}
			if (feature.equals("title")) {
				updateTitleFeature(chart, (ChartLabelFeature)features.get(feature));
			}	
			if (feature.equals("colorTable")) {
			 updateColorTableFeature(chart, (ChartColorTableFeature)features.get(feature));
			}
		}
			
		if (series!=null) {
			updateSeries(series);
			// Labels are applied only when series data is present.
			if (labels!=null) {
				updateLabels(labels);
			}
		} else {
			
			// With no series, a real chart shows one zero bar named No data available, while demo
			// mode leaves the chart as it was.
			if (!demoData) {
                // no data available gets displayed
                NFBarSet set = new NFBarSet();
                set.setLegendName("No data available");
                set.setSize(0);
                set.addElement(0);
                NFBarSeries nseries = new NFBarSeries();
                nseries.addElement(set);
                chart.setBarSeries(nseries);
			}
		}
	}
		
	private NFBarSet findSeriesByIndex(int idx) {
		NFBarSeries bs = chart.getBarSeries();
		if (idx < bs.size() && bs.elementAt(idx) != null) {
			return (NFBarSet) bs.elementAt(idx);
		}
		return null;
	}

	public String getSeriesName(int seriesIndex, int seriesType) {
		NFBarSet set = findSeriesByIndex(seriesIndex);
		if (set == null) return "";
		return set.getLegendName();
	}

	/**
	 * An index past the end, or a null label, gives an empty string.
	 */
	public String getIndexName(int index) {
		Object value = null; 
		if (chart.getDataLabels().size()>index) {
			value  = chart.getDataLabels().elementAt(index);
		}
		if (value != null) {
			return value.toString();
		} else {
			return "";
		}
	}

	/**
	 * An empty string comes back when the set is missing, the index is past its end, or the value
	 * is null.
	 */
	public String getValue(int seriesIndex, int seriesType, int index) {
		NFBarSet set = findSeriesByIndex(seriesIndex);
		if (set == null) return "";
		Object value = null; 
		if (set.size()>index) {
			value  = set.elementAt(index);
		}
		if (value != null) {
			return value.toString();
		} else {
			return "";
		}
	}
}
