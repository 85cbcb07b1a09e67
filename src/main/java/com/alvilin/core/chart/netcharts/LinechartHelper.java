/*
 * Loads series data and category labels into a NetCharts line chart, which may also be an XY
 * chart. refreshGraph rebinds the helper to the given graph, sets the bottom-axis tic labels
 * first, then rebuilds the line series through updateSeries, and last applies the axis, label,
 * title and color table features. updateSeries reuses line sets already on the chart, matched by
 * legend name or by position, and adds list entries as two-valued points and other values as
 * single values. The getters read names, labels and values back from the chart currently bound.
 */
package com.alvilin.core.chart.netcharts;

import com.alvilin.core.chart.ChartAxisFeature;
import com.alvilin.core.chart.ChartColorTableFeature;
import com.alvilin.core.chart.ChartDataSerie;
import com.alvilin.core.chart.ChartLabelFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import netcharts.pro.charts.xy.NFXYchart;
import netcharts.pro.common.NFGraph;
import netcharts.pro.common.NFVector;
import netcharts.pro.common.lineset.NFAbstractLineChart;
import netcharts.pro.common.lineset.NFLineSeries;
import netcharts.pro.common.lineset.NFLineSet;
import netcharts.pro.common.rectangular.NFAxis;
import netcharts.util.NFParamException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

class LinechartHelper extends AbstractChartHelper {

    private static final Category log = Logger.getLogger(LinechartHelper.class.getName());

    NFAbstractLineChart chart;

    public LinechartHelper(NFAbstractLineChart chart) {
        this.chart = chart;
    }

    /**
     * Chooses by legend name ignoring case, then by position idx, then a new set. It records
     * nothing about earlier picks, so updateSeries checks for sets already taken.
     */
    private NFLineSet findPresetSeries(int idx, String name) {
        NFLineSeries ls = chart.getLineSeries();
        for (int i = 0; i < ls.size(); i++) {
            NFLineSet lineSet = (NFLineSet) ls.elementAt(i);
            if (lineSet == null)
                continue;
            if (lineSet.getLegendName() == null)
                continue;
            if (lineSet.getLegendName().equalsIgnoreCase(name)) {
                // It matches
                if (log.isDebugEnabled()) {
                    log.debug("Found preset series based on legend name. Returning it");
                }
                return lineSet;
            }
        }
        if ((idx < ls.size()) && (ls.elementAt(idx) != null)) {
            if (log.isDebugEnabled()) {
                log.debug("Found preset series based on index. Returning it");
            }
            return (NFLineSet) ls.elementAt(idx);
        }
        if (log.isDebugEnabled()) {
            log.debug("Returning a new lineSet");
        }
        NFLineSet lineSet = new NFLineSet();
        lineSet.setLegendName(name);
        return lineSet;
    }

    private void updateSeries(Vector series) {
        if (series.size() == 0) {
            log.info("Linecharthelper.refreshGraph().updateSeries() -- series.size() == 0");
            return;
        }

        NFLineSeries ls = new NFLineSeries();
        for (int i = 0; i < series.size(); i++) {
            ChartDataSerie chartDataSerie = (ChartDataSerie) series.elementAt(i);
            NFLineSet lineSet = findPresetSeries(i, chartDataSerie.getSerieName());
            // Compares by identity against the sets added so far in this pass. For example, if
            // serie 0 took preset set 1 by name, serie 1 falling back to position 1 would
            // otherwise get that same object.
            for (int k = 0; k < ls.size(); k++) {
                if (ls.elementAt(k) == lineSet) {
                    // Already taken by an earlier serie: use a new set here.
                    lineSet = new NFLineSet();
                    break;
                }
            }
            // A reused preset still holds its old points, so it is emptied. The legend is also
            // reset, because a set found by position may carry another name.
            lineSet.setSize(0);
            lineSet.setLegendName(chartDataSerie.getSerieName());
            if (log.isDebugEnabled()) {
                log.debug("Adding new serie '" + lineSet + "' -- " + chartDataSerie.getSerieData());
            }
            for (int j = 0; j < chartDataSerie.getSerieData().size(); j++) {
                Object o = chartDataSerie.getSerieData().get(j);
                // A list of two or more items adds its first two as one two-valued element,
                // ignoring the rest; for example, [3, 7] adds 3 and 7 together. A one-item list
                // adds its only item, and an empty list throws IndexOutOfBoundsException.
                if (o instanceof ArrayList) {
                    ArrayList arr = (ArrayList) o;
                    if (arr.size() > 1)
                        lineSet.addElement(arr.get(0), arr.get(1));
                    else
                        lineSet.addElement(arr.get(0));
                } else {
                    lineSet.addElement(o);
                }
            }
            ls.addElement(lineSet);
        }
        try {
            chart.setLineSeries(ls);
        } catch (NFParamException err) {
            log.error("Error (" + err + ")", err);
        }
    }

    /**
     * XY charts are skipped, so their axes keep their labels. For other line charts, the labels
     * replace the bottom axis tic labels, which getIndexName reads back.
     */
    private void updateLabels(ChartDataSerie labels) {
        if (!((Object) chart instanceof NFXYchart)) {
            NFAxis axis = chart.getBottomAxis();
            axis.setTicLabels(new NFVector(new Vector(labels.getSerieData())));
            chart.setBottomAxis(axis);
        }
    }

    /**
     * g must be an NFAbstractLineChart and features must not be null. Labels are applied before
     * series here. With null series and demoData false, the chart shows one line set named 'No
     * data available' holding a single zero; with demoData true, the current series stay.
     */
    public void refreshGraph(NFGraph g, ChartDataSerie labels, java.util.Vector series, HashMap features, boolean demoData) {
        if (log.isInfoEnabled()) {
            log.info("refreshGraph()");
        }
        this.chart = (NFAbstractLineChart) g;

        if (labels != null) {
            updateLabels(labels);
        }
        if (series != null) {
            updateSeries(series);
        } else {
            if (!demoData) {
                try {
                    NFLineSet set = new NFLineSet();
                    set.setLegendName("No data available");
                    set.setSize(0);
                    set.addElement(0);
                    NFLineSeries nseries = new NFLineSeries();
                    nseries.addElement(set);
                    chart.setLineSeries(nseries);
                } catch (NFParamException err) {
                    log.error("Error (" + err + ")", err);
                }
            }
        }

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
     * Expects the chart to have a line series list. Returns null past its end or for an empty
     * slot.
     */
    private NFLineSet findSeriesByIndex(int idx) {
        NFLineSeries ls = chart.getLineSeries();
        if ((idx < ls.size()) && (ls.elementAt(idx) != null)) {
            return (NFLineSet) ls.elementAt(idx);
        }
        return null;
    }

    public String getSeriesName(int seriesIndex, int seriesType) {
        NFLineSet set = findSeriesByIndex(seriesIndex);
        return (set == null) ? "<none>" : set.getLegendName();
    }

    /**
     * Each link of the chain is null-checked, so a chart without a bottom axis or tic labels gives
     * an empty string instead of throwing.
     */
    public String getIndexName(int index) {
        Object value = null;
        if ((chart.getBottomAxis() != null) && (chart.getBottomAxis().getTicLabels() != null) && (chart.getBottomAxis().getTicLabels().size() > index)) {
            value = chart.getBottomAxis().getTicLabels().elementAt(index);
        }
        if (value != null) {
            return value.toString();
        } else {
            return "";
        }
    }

    /**
     * seriesType is ignored. Returns the element at index in line set seriesIndex as text, or an
     * empty string past its end or for a missing set.
     */
    public String getValue(int seriesIndex, int seriesType, int index) {
        NFLineSet set = findSeriesByIndex(seriesIndex);
        if (set == null)
            return "";
        Object value = null;
        if (set.size() > index) {
            value = set.elementAt(index);
        }
        if (value != null) {
            return value.toString();
        } else {
            return "";
        }

    }
}
