/*
 * Loads data into a radar chart graph: label entries become radial axes and each data serie
 * becomes a line set. The template's axes and line sets are reused where they can be matched, so
 * their settings carry over, and then the title and colorTable features are applied. Labels are
 * set before series. The read methods look up names and values in the chart's current line series
 * and axis series.
 */
package com.alvilin.core.chart.netcharts;

import com.alvilin.core.chart.ChartColorTableFeature;
import com.alvilin.core.chart.ChartDataSerie;
import com.alvilin.core.chart.ChartLabelFeature;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import netcharts.pro.charts.radar.NFRadarchart;
import netcharts.pro.charts.radar.NFRadialAxis;
import netcharts.pro.charts.radar.NFRadialAxisSeries;
import netcharts.pro.charts.radar.NFRadialLineSeries;
import netcharts.pro.common.NFAxisRange;
import netcharts.pro.common.NFGraph;
import netcharts.pro.common.NFVector;
import netcharts.pro.common.lineset.NFLineSet;
import netcharts.util.NFParamException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

class RadarchartHelper extends AbstractChartHelper {
    private static final Category log = Logger.getLogger(RadarchartHelper.class.getName());

    NFRadarchart chart;

    public RadarchartHelper(NFRadarchart chart) {
        this.chart = chart;
    }

    /**
     * Find a serie by legend name or index in this chart.
     * @param idx serie index
     * @param name serie name
     * @return the line set for that serie
     */
    private NFLineSet findPresetSeries(int idx, String name) {

        NFLineSet ls;

        // First looks for a line set whose legend name matches ignoring case, then falls back to
        // the set at position idx, and otherwise makes a new set with that legend name. For
        // example, with template sets "Sales" and "Costs", name "costs" at 0 returns "Costs",
        // "Profit" at 1 also returns "Costs", and at 2 a new set.
        NFRadialLineSeries rls = chart.getLineSeries();
        for (int i = 0; i < rls.size(); i++) {
            ls = (NFLineSet) rls.elementAt(i);
            if (ls != null && ls.getLegendName() != null) {
                // A null name never matches, since equalsIgnoreCase returns false for null.
                if (ls.getLegendName().equalsIgnoreCase(name)) {
                    if (log.isDebugEnabled()) {
                        log.debug("Found preset series based on legend name. Returning it");
                    }
                    return ls;
                }
            }
        }

        if (idx < rls.size() && rls.elementAt(idx) != null) {
            if (log.isDebugEnabled()) {
                log.debug("Found preset series based on index. Returning it");
            }
            return (NFLineSet) rls.elementAt(idx);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Returning a new lineSet");
            }
            NFLineSet rv = new NFLineSet();
            rv.setLegendName(name);
            return rv;

        }
    }

    /**
     * Compares by reference, so only the very same set object counts.
     */
    private static boolean containsSet(NFRadialLineSeries rls, Object ls) {
        for (int i = 0; i < rls.size(); i++) {
            if (rls.elementAt(i) == ls) return true;
        }
        return false;
    }

    /**
     * Update all internal series data.
     * @param series the series to set in the internal chart object
     */
    private void updateSeries(Vector series) {
        // An empty series vector leaves the chart's current line series untouched, unlike a null
        // one outside demo mode, which clears it.
        if (series.size() == 0) {
            log.info("RadarchartHelper.refreshGraph().updateSeries() -- series.size() == 0");
            return;
        }

        // Built from scratch, so template sets that no serie reaches are dropped once this is set
        // on the chart.
        NFRadialLineSeries rls = new NFRadialLineSeries();

        for (int i = 0; i < series.size(); i++) {
            ChartDataSerie chartDataSerie = (ChartDataSerie) series.elementAt(i);
            NFLineSet ls = findPresetSeries(i,chartDataSerie.getSerieName());
            // The same preset set can be found twice, by name for one serie and by position for
            // another, so the second hit gets a new set and one object is never added twice. For
            // example, template "A","B" with series "B","X" reuses "B" for "B" and gives "X" a
            // fresh set.
            if (containsSet(rls, ls)) {
                ls = new NFLineSet();
            }
            // Sizes the set to zero before the data is added, so it ends up holding just the one
            // data vector that getValue reads at element 0.
            ls.setSize(0);
            ls.setLegendName(chartDataSerie.getSerieName());
            // add the labels and the data
            log.info("Adding new serie '" + ls +"' -- " + chartDataSerie.getSerieData());
            NFVector vec = new NFVector();
            for (int j = 0; j < chartDataSerie.getSerieData().size(); j++) {
                vec.addElement(chartDataSerie.getSerieData().get(j));
            }

            ls.addElement(vec);
            rls.addElement(ls);
        }

        // A library parameter error is only logged; no exception reaches the caller.
        try {
            chart.setLineSeries(rls);
        } catch (NFParamException e) {
            log.error("Error (" + e + ")", e);
        }
    }

    /**
     * Find an axis by index in this chart.
     * @param idx axis index
     * @param name axis name
     * @return the radial axis at that index
     */
    private NFRadialAxis findPresetAxis(int idx, String name) {

        // @fixme check for series based on the name

        NFRadialAxisSeries rls = chart.getAxisSeries();

        // Axes are reused by position only; the name is used just for a new axis.
        if (idx < rls.size() && rls.elementAt(idx) != null) {
            if (log.isDebugEnabled()) {
                log.debug("Found preset axis based on index. Returning it");
            }
            return (NFRadialAxis) rls.elementAt(idx);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Returning a new lineSet");
            }
            NFRadialAxis rv = new NFRadialAxis();
            rv.setAxisName(name);

            // A new axis copies min, max and step from the first preset axis, so all axes share
            // one scale. For example, three template axes scaled 0 to 100 by 20 and five labels
            // give axes 3 and 4 the same range; with no preset axes no scale is set.
            if (rls.size() > 0) {
                NFAxisRange nar = new NFAxisRange();
                NFAxisRange copyFromRange = ((NFRadialAxis) rls.elementAt(0)).getScale();
                nar.setMin(copyFromRange.getMin());
                nar.setMax(copyFromRange.getMax());
                nar.setStep(copyFromRange.getStep());
                rv.setScale(nar);
            }

            return rv;
        }
    }


    /**
     * Update labels.
     * @param labels labels
     */
    private void updateLabels(ChartDataSerie labels) {
        NFRadialAxisSeries axisSeries = new NFRadialAxisSeries();

        List allLabels = labels.getSerieData();

        for (int i = 0; i < allLabels.size(); i++) {
            // Each label must be a String or the cast throws; the name is written even on a reused
            // axis, replacing the template's.
            String label = (String) allLabels.get(i);
            NFRadialAxis ra = findPresetAxis(i, label);
            ra.setAxisName(label);
            axisSeries.addElement(ra);
        }

        try {
            chart.setAxisSeries(axisSeries);
        } catch (NFParamException e) {
            log.error("Error (" + e + ")", e);
        }

    }

    /**
     * Refresh the graph with the data and features provided.
     * @param g the graph to refresh (we assume that this is a NFRadarchart)
     * @param labels the label serie (may be null)
     * @param series series vector (may be null)
     * @param features the feature set (HashMap of ChartFeature objects)
     */
    public void refreshGraph(NFGraph g, ChartDataSerie labels, Vector series, HashMap features, boolean demoData) {
        if (log.isInfoEnabled())
            log.info("refreshGraph()");

        // cast to an NFRadarchart
        chart = (NFRadarchart) g;

        if (labels != null)
            updateLabels(labels);

        // With no series, demo mode keeps the template's line sets; otherwise an empty line series
        // clears them, with failures only logged.
        if (series != null)
            updateSeries(series);
        else if (!demoData) {
            try {
                chart.setLineSeries(new NFRadialLineSeries());
            } catch (NFParamException e) {
                log.error("Error (" + e + ")", e);
            }
        }


        // set the features
        Iterator keys = features.keySet().iterator();
        while (keys.hasNext()) {
            String feature = (String) keys.next();
            if (feature.equals("title"))
                updateTitleFeature(chart, (ChartLabelFeature) features.get(feature));
            if (feature.equals("colorTable"))
                updateColorTableFeature(chart, (ChartColorTableFeature) features.get(feature));
        }

    }

    private NFLineSet findSeriesByIndex(int idx) {
        NFRadialLineSeries rls = chart.getLineSeries();
        // An out-of-range index or an empty slot gives null, which the callers turn into "".
        if (idx < rls.size() && rls.elementAt(idx) != null)
            return (NFLineSet) rls.elementAt(idx);
        else
            return null;
    }


    public String getSeriesName(int seriesIndex, int seriesType) {
        NFLineSet set = findSeriesByIndex(seriesIndex);
        if (set == null) return "";
        // May return null when the set has no legend name.
        return set.getLegendName();
    }

    public String getIndexName(int index) {
        Object value = null;
        NFRadialAxisSeries rls = chart.getAxisSeries();
        // The index names an axis; beyond the last axis the result is "".
        if (rls.size() > index)
            value = ((NFRadialAxis) rls.elementAt(index)).getAxisName();
        if (value != null)
            return value.toString();
        else
            return "";
    }

    public String getValue(int seriesIndex, int seriesType, int index) {
        NFLineSet set = findSeriesByIndex(seriesIndex);
        if (set == null) return "";

        // Element 0 holds the serie data: an NFVector when filled by updateSeries, otherwise
        // treated as an Object array. For example, data [3, 5, 7] and index 1 give "5"; any other
        // element type throws ClassCastException.
        Object tmp = set.elementAt(0);
        Object value = null;

        if (tmp instanceof NFVector) {
            NFVector vec = (NFVector) tmp;
            if (vec.size() > index)
                value = vec.elementAt(index);
            if (value != null)
                return value.toString();
        } else {
            // object array
            Vector vec = new Vector(Arrays.asList((Object[]) tmp));
            if (vec.size() > index)
                value = vec.get(index);
            if (value != null)
                return value.toString();
        }
        return "";
    }

}
