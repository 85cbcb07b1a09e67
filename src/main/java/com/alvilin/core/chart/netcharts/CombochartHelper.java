/*
 * Feeds data, category labels and display features into a NetCharts combo chart that mixes bar and
 * line series. refreshGraph is the entry point: it rebinds the helper to the graph it is given,
 * rebuilds both series lists through updateSeries, sets the data labels, and then applies each
 * feature entry through the inherited update methods. updateSeries reuses sets already on the
 * chart, matched by legend name or by position, so settings already on those sets are kept and
 * only their values and legend names change. The reusedSets map is state shared by the two find
 * methods for one updateSeries pass; it lets the position fallback skip sets already handed out.
 * The getter methods read names and values back from whatever series and labels the chart holds
 * when they are called.
 */
package com.alvilin.core.chart.netcharts;

import com.alvilin.core.chart.ChartAxisFeature;
import com.alvilin.core.chart.ChartColorTableFeature;
import com.alvilin.core.chart.ChartDataSerie;
import com.alvilin.core.chart.ChartLabelFeature;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Vector;

import netcharts.pro.charts.combo.NFCombochart;
import netcharts.pro.common.NFGraph;
import netcharts.pro.common.NFVector;
import netcharts.pro.common.barset.NFBarSeries;
import netcharts.pro.common.barset.NFBarSet;
import netcharts.pro.common.lineset.NFLineSeries;
import netcharts.pro.common.lineset.NFLineSet;
import netcharts.util.NFParamException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

class CombochartHelper extends AbstractChartHelper{    
    private static final Category log = Logger.getLogger(CombochartHelper.class.getName());


    /**
     * Replaced on every refreshGraph call with the graph passed in, so the find and get methods
     * always read the chart that was refreshed last.
     */
    NFCombochart chart;

    // Sets already handed out during the current updateSeries pass
    private IdentityHashMap reusedSets = new IdentityHashMap();

    public CombochartHelper(NFCombochart chart) {
	this.chart = chart;
    }

    /**
     * Picks the bar set for the serie at bar position idx in three steps: any chart set whose
     * legend name equals name ignoring case, then the set at position idx if this pass has not
     * claimed it yet, else a new NFBarSet. For example, with preset sets named Sales and Cost, a
     * serie named 'sales' gets the Sales set and its legend becomes 'sales'. New sets are not
     * recorded in reusedSets because they cannot turn up in a later lookup.
     */
    private NFBarSet findPresetBarSeries(int idx, String name) {
        NFBarSeries bs = chart.getBarSeries();
        for(int i=0; i<bs.size(); i++) {
            NFBarSet barSet = (NFBarSet) bs.elementAt(i);
            if (barSet == null)
                continue;
            if (barSet.getLegendName() == null)
                continue;
            if (barSet.getLegendName().equalsIgnoreCase(name)) {
                // It matches
		if (log.isDebugEnabled()) 
		    log.debug("Found preset serie. Returning it");
                barSet.setLegendName(name);
                reusedSets.put(barSet, barSet);
                return barSet;
            }
        }
        // reusedSets compares by identity, so the fallback skips the exact set object already
        // returned, not merely one that compares equal to it.
        if ((idx < bs.size()) && (bs.elementAt(idx) != null) && !reusedSets.containsKey(bs.elementAt(idx))) {
            NFBarSet barSet = (NFBarSet) bs.elementAt(idx);
            barSet.setLegendName(name);
            reusedSets.put(barSet, barSet);
            return barSet;
        }
	if (log.isDebugEnabled()) 
	    log.debug("Returning a new barset");
        NFBarSet barSet = new NFBarSet();
        barSet.setLegendName(name);
        return barSet;
    }

    /**
     * Follows the same three-step choice as findPresetBarSeries, but searches the chart's line
     * sets, and idx counts only line series.
     */
    private NFLineSet findPresetLineSeries(int idx, String name) {
        NFLineSeries ls = chart.getLineSeries();
        for(int i=0; i<ls.size(); i++) {
            NFLineSet lineSet = (NFLineSet) ls.elementAt(i);
            if (lineSet == null)
                continue;
            if (lineSet.getLegendName() == null)
                continue;
            if (lineSet.getLegendName().equalsIgnoreCase(name)) {
                // It matches
		if (log.isDebugEnabled()) 
		    log.debug("Found preset series based on legend name. Returning it");
                lineSet.setLegendName(name);
                reusedSets.put(lineSet, lineSet);
                return lineSet;
            }
        }
        if ((idx < ls.size()) && (ls.elementAt(idx) != null) && !reusedSets.containsKey(ls.elementAt(idx))) {
	    if (log.isDebugEnabled()) 
		log.debug("Found preset series based on index. Returning it");
            NFLineSet lineSet = (NFLineSet) ls.elementAt(idx);
            lineSet.setLegendName(name);
            reusedSets.put(lineSet, lineSet);
            return lineSet;
        }
	if (log.isDebugEnabled()) 
	    log.debug("Returning a new lineSet");
        NFLineSet lineSet = new NFLineSet();
        lineSet.setLegendName(name);
        return lineSet;
    }


    /**
     * Sorts the series into bars (type 2) and lines (all other types), then installs both new
     * lists together. barIdx and lineIdx count each kind separately: for types [line, bar, line],
     * the lines ask for positions 0 and 1 and the bar asks for position 0. An empty vector returns
     * early and leaves the chart's current series untouched.
     */
    private void updateSeries(Vector series) {
        if (series.size() == 0) {
            log.info("CombochartHelper.refreshGraph().updateSeries() -- series.size() == 0");
            return;
        }
 
        NFBarSeries bs = new NFBarSeries();
        NFLineSeries ls = new NFLineSeries();
        // Cleared before any lookup so that claims made during an earlier refresh do not block
        // reuse of those sets now.
        reusedSets.clear();
	int barIdx=0;
        int lineIdx=0;
        for (int i=0; i<series.size(); i++) {
            ChartDataSerie chartDataSerie = (ChartDataSerie) series.elementAt(i);
            // Series type 2 is a bar series, everything else is drawn as a line
            if (chartDataSerie.getSerieType() == 2) {
                NFBarSet bset = findPresetBarSeries(barIdx++, chartDataSerie.getSerieName());
                // A reused set still holds its previous values, so it is emptied before the new
                // data are appended.
                bset.setSize(0);
                log.info("Adding new serie '"+bset+"' -- "+chartDataSerie.getSerieData());
                for(int j=0; j<chartDataSerie.getSerieData().size(); j++) {
                    bset.addElement(chartDataSerie.getSerieData().get(j));
                }
                bs.addElement(bset);
            } else {
                NFLineSet lineSet = findPresetLineSeries(lineIdx++, chartDataSerie.getSerieName());
                lineSet.setSize(0);
                log.info("Adding new serie '"+lineSet+"' -- "+chartDataSerie.getSerieData());
                for(int j=0; j<chartDataSerie.getSerieData().size(); j++) {
                    lineSet.addElement(chartDataSerie.getSerieData().get(j));
                }
                ls.addElement(lineSet);
            }
            
        }
        // Both lists are replaced even when one is empty, so preset sets that no serie picked are
        // not part of the new lists.
        try {
            chart.setBarSeries(bs);
            chart.setLineSeries(ls);
        } catch (NFParamException err) {
            log.error("Error ("+err+")", err);
        }

    }

    /**
     * The label serie's data are copied into a Vector and then an NFVector, which becomes the
     * chart's data labels; getIndexName reads them back.
     */
    private void updateLabels(ChartDataSerie labels) {
        try {
            chart.setDataLabels(new NFVector(new Vector(labels.getSerieData())));
        } catch (NFParamException err) {
            log.error("Error ("+err+")", err);
        }

    }
    
    /**
     * g must be an NFCombochart or the cast throws, and features must not be null because its keys
     * are iterated without a check. With null series and demoData false, the bars are cleared and
     * one line set named 'No data available' with a single zero point is shown. With demoData
     * true, the current series stay as they are. demoData has no effect when series is given.
     */
    public void refreshGraph(NFGraph g, ChartDataSerie labels, java.util.Vector series, HashMap features, boolean demoData) {
	log.info("refreshGraph()");
        this.chart = (NFCombochart) g;
	if (series != null) {
	    updateSeries(series);
	} else {
	    if (!demoData) {
		try {
		    chart.setBarSeries(new NFBarSeries());
		    NFLineSet set = new NFLineSet();
		    set.setLegendName("No data available");
		    set.setSize(0);
		    set.addElement(0);
		    NFLineSeries nseries = new NFLineSeries();
		    nseries.addElement(set);
		    chart.setLineSeries(nseries);
		} catch (NFParamException err) {
		    log.error("Error ("+err+")",err);
		}
	    }
	}

	if (labels != null)
	    updateLabels(labels);

	// Unknown keys are ignored. Each known key's value is cast to the feature type that key
	// implies, so a value of the wrong type throws ClassCastException.
	Iterator keys = features.keySet().iterator();
	while (keys.hasNext()) {
	    String feature = (String) keys.next();
	    if (feature.equals("axis")) {
		updateAxisFeature(chart, (ChartAxisFeature) features.get(feature));
	    }
	    if (feature.equals("leftLabel")) {
		updateLeftLabelFeature(chart, (ChartLabelFeature) features.get(feature));
	    }
	    if (feature.equals("bottomLabel")) {
		updateBottomLabelFeature(chart, (ChartLabelFeature) features.get(feature));
	    }
	    if (feature.equals("title")) {
		updateTitleFeature(chart, (ChartLabelFeature) features.get(feature));
	    }
	    if (feature.equals("colorTable")) {
		updateColorTableFeature(chart, (ChartColorTableFeature) features.get(feature));
	    }
	}
    }

    /**
     * Returns the bar set at idx in the chart's current bar series, or null when there is no bar
     * series, idx is past the end, or the slot is empty.
     */
    private NFBarSet findBarSeriesByIndex(int idx) {
        NFBarSeries bs = chart.getBarSeries();
	if (bs == null)
	    return null;

        if ((idx < bs.size()) && (bs.elementAt(idx) != null)) {
            return (NFBarSet) bs.elementAt(idx);
        }
        return null; 
    }

    /**
     * Expects the chart to have a line series list, because getLineSeries() is not null-checked
     * here. Returns null past the end or for an empty slot.
     */
    private NFLineSet findLineSeriesByIndex(int idx) {
       	NFLineSeries ls = chart.getLineSeries();
        if ((idx < ls.size()) && (ls.elementAt(idx) != null)) {
            return (NFLineSet) ls.elementAt(idx);
        }
        return null;
    }

    /**
     * seriesType 2 means bar, as in updateSeries, and any other type is looked up among the line
     * sets. seriesIndex is the position within that kind, not among all series, and a missing set
     * gives an empty string.
     */
    public String getSeriesName(int seriesIndex, int seriesType) {
	if (seriesType == 2) {
	    NFBarSet set = findBarSeriesByIndex(seriesIndex);
	    if (set == null) return "";
	    return set.getLegendName();
	} else {
	    NFLineSet set = findLineSeriesByIndex(seriesIndex);
	    if (set == null) return "";
	    return set.getLegendName();
	}
    }

    /**
     * Returns the data label at index as text, or an empty string when index is beyond the labels
     * or the slot holds null.
     */
    public String getIndexName(int index) {
	Object value = null;
	if (chart.getDataLabels().size() > index) {
	    value = chart.getDataLabels().elementAt(index);
	}
	if (value != null) {
	    return value.toString();
	} else {
	    return "";
	}
    }

    /**
     * Finds the set as getSeriesName does, then takes its element at index. For example,
     * getValue(1, 2, 0) gives the first value of the second bar set, and any index past the set's
     * size gives an empty string.
     */
    public String getValue(int seriesIndex, int seriesType, int index) {
	Object value = null;
	if (seriesType == 2) {
	    NFBarSet set = findBarSeriesByIndex(seriesIndex);
	    if (set == null) return "";
	    
	    if (set.size() > index) {
		value = set.elementAt(index);
	    }
	} else {
	    NFLineSet set = findLineSeriesByIndex(seriesIndex);
	    if (set == null) return "";
	    if (set.size() > index) {
		value = set.elementAt(index);
	    }
	}
	if (value != null) {
	    return value.toString();
	} else {
	    return "";
	}
    }
}
