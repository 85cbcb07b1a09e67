/*
 * Loads data into a pie chart graph: the single data serie becomes its data set, the label serie
 * its slice labels, and the title and colorTable features are applied through the inherited update
 * methods. The read methods answer from the chart's current data set and labels. They ignore the
 * series index and type because a pie holds just one set.
 */
package com.alvilin.core.chart.netcharts;

import com.alvilin.core.chart.ChartColorTableFeature;
import com.alvilin.core.chart.ChartDataSerie;
import com.alvilin.core.chart.ChartException;
import com.alvilin.core.chart.ChartLabelFeature;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import netcharts.pro.charts.pie.NFPiechart;
import netcharts.pro.common.NFGraph;
import netcharts.pro.common.NFVector;
import netcharts.util.NFParamException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

class PiechartHelper extends AbstractChartHelper {
    private static final Category logCat = Logger.getLogger(PiechartHelper.class.getName());

    NFPiechart chart;

    public PiechartHelper(NFPiechart chart) {
        this.chart = chart;
    }

    private void updateSeries(Vector series) {
        // Exactly one serie is accepted; an empty vector throws as well as one with two or more.
        if (series.size() != 1) throw new ChartException("Cannot set more than one serie to a pie chart");
        try {
            // The serie data is copied into a new Vector wrapped in an NFVector; a library
            // parameter error becomes a ChartException.
            chart.setDataSet(new NFVector(new Vector(((ChartDataSerie)series.get(0)).getSerieData())));
        } catch (NFParamException e) {
            logCat.error("Error setting data to Pie Chart (" + e + ")", e);
            throw new ChartException("Error setting data to Pie Chart (Reason: " + e + ")");
        }
    }

    /**
     * Update labels.
     * @param labels labels
     */
    private void updateLabels(ChartDataSerie labels) {
        try {
            chart.setDataLabels(new NFVector(new Vector(labels.getSerieData())));
        } catch (NFParamException e) {
            logCat.error("Error setting labels to Pie Chart (" + e + ")", e);
            throw new ChartException("Error setting labels to Pie Chart (Reason: " + e + ")");
        }
    }

    /**
     * @see NetchartChartHelperInterface#refreshGraph(NFGraph, ChartDataSerie, Vector, HashMap, boolean)
     */
    public void refreshGraph(NFGraph g, ChartDataSerie labels, Vector series, HashMap features, boolean demoData) {
        if (logCat.isInfoEnabled())
            logCat.info("refreshGraph()");

        // cast to an NFPiechart
        chart = (NFPiechart) g;

        // With no series, demo mode keeps whatever data the template holds; otherwise the data set
        // is cleared and a failure is only logged.
        if (series != null)
            updateSeries(series);
        else if (!demoData) {
           try {
                chart.setDataSet(new NFVector());
            } catch (NFParamException e) {
                logCat.error("Error (" + e + ")", e);
            }
        }

        if (labels != null)
            updateLabels(labels);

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

    /**
     * The index is ignored since the chart has only one data set.
     */
    private NFVector findSeriesByIndex(int idx) {
        return chart.getDataSet();
    }


    public String getSeriesName(int seriesIndex, int seriesType) {
        return "<pie>";
    }

    public String getIndexName(int index) {
        Object value = null;

        if (chart.getDataLabels().size() > index)
            value = chart.getDataLabels().elementAt(index);
        if (value != null)
            return value.toString();
        else
            return "";
    }

    /**
     * For example, data set [10, 20] gives "20" for index 1 and "" for index 2; a null entry also
     * gives "".
     */
    public String getValue(int seriesIndex, int seriesType, int index) {
        NFVector set = findSeriesByIndex(seriesIndex);

        Object value = null;

        if (set == null)
            return "";

        if (set.size() > index)
            value = set.elementAt(index);
        if (value != null)
            return value.toString();
        else
            return "";
    }

}
