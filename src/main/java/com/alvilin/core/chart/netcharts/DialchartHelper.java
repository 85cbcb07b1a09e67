/*
 * Maps chart data onto a NetCharts dial chart. Type-5 series set the values of the dial's existing
 * hands, and type-6 series replace the dial's sectors with name, start and stop ranges.
 * refreshGraph rebinds the helper to the given graph, runs updateSeries, then updateLabels to
 * write tic labels onto the dial, and last applies the title and color table features. Each update
 * fetches the dial from the chart, changes it, and hands it back through setDial. The getters read
 * hand values and sector ranges back from the current dial.
 */
package com.alvilin.core.chart.netcharts;

import com.alvilin.core.chart.ChartColorTableFeature;
import com.alvilin.core.chart.ChartDataSerie;
import com.alvilin.core.chart.ChartLabelFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import netcharts.pro.charts.dial.NFDial;
import netcharts.pro.charts.dial.NFDialHand;
import netcharts.pro.charts.dial.NFDialSector;
import netcharts.pro.charts.dial.NFDialchart;
import netcharts.pro.common.NFGraph;
import netcharts.pro.common.NFVector;
import netcharts.util.NFParamException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

class DialchartHelper extends AbstractChartHelper {

    private static final Category log = Logger.getLogger(DialchartHelper.class.getName());

    /**
     * Replaced by each refreshGraph call; the lookups and getters read the dial through it.
     */
    NFDialchart chart;

    public DialchartHelper(NFDialchart chart) {
        this.chart = chart;
    }

    /**
     * Looks for a dial sector with this name, ignoring case, then falls back to the sector at
     * position idx, and otherwise creates a new sector named name. The caller sets the name again
     * afterwards, so a sector found by position takes the new tuple's name.
     */
    private NFDialSector findPresetSector(int idx, String name) {
        NFVector sectors = chart.getDial().getSectors();
        for (int i = 0; i < sectors.size(); i++) {
            NFDialSector sector = (NFDialSector) sectors.elementAt(i);
            if (sector == null)
                continue;
            if (sector.getSectorName() == null)
                continue;
            if (sector.getSectorName().equalsIgnoreCase(name)) {
                // It matches
                if (log.isDebugEnabled()) {
                    log.debug("Found preset serie. Returning it");
                }
                return sector;
            }
        }
        if ((idx < sectors.size()) && (sectors.elementAt(idx) != null)) {
            return (NFDialSector) sectors.elementAt(idx);
        }
        if (log.isDebugEnabled()) {
            log.debug("Returning a new NFDialSector");
        }
        NFDialSector newSector = new NFDialSector();
        newSector.setSectorName(name);
        return newSector;
    }

    /**
     * Empty input returns early and leaves the dial unchanged. Series are applied in order, so
     * with two type-6 series the later one's sectors replace the earlier one's; series of other
     * types are skipped.
     */
    private void updateSeries(Vector series) {
        if (series.size() == 0) {
            log.info("BarchartHelper.refreshGraph().updateSeries() -- series.size() == 0");
            return;
        }

        NFDial dial = chart.getDial();

        for (int i = 0; i < series.size(); i++) {
            ChartDataSerie dataSerie = (ChartDataSerie) series.elementAt(i);
            // Series type 5 holds hand values, type 6 holds sector touples
            if (dataSerie.getSerieType() == 5) {
                // Set the existing hands, one value per hand.

                NFVector hands = dial.getHands();
                // Only as many hands as both the dial and the data have are updated. Three values
                // on a two-hand dial set hands 0 and 1 and the third value is ignored, while on a
                // dial with more hands than values the extra hands keep their old values.
                for (int j = 0; (j < hands.size()) && (j < dataSerie.getSerieData().size()); j++) {
                    NFDialHand hand = (NFDialHand) hands.elementAt(j);
                    // Each value is converted through toString and Double.parseDouble, so a
                    // non-numeric entry throws NumberFormatException out of refreshGraph.
                    hand.setValue(Double.parseDouble(dataSerie.getSerieData().get(j).toString()));
                    hand.setModified(true);
                    hands.setElementAt(hand, j);
                }
                dial.setHands(hands);
                dial.setModified(true);
                try {
                    chart.setDial(dial);
                } catch (NFParamException err) {
                    log.error("Error (" + err + ")", err);
                }
            } else if (dataSerie.getSerieType() == 6) {
                NFVector sectors = new NFVector();
                // Create new sectors with the data provided.
                for (int j = 0; j < dataSerie.getSerieData().size(); j++) {
                    // Each entry must be an ArrayList holding name, start and stop. Any other
                    // length aborts the refresh with a RuntimeException before the new sector list
                    // is installed.
                    ArrayList data = (ArrayList) dataSerie.getSerieData().get(j);
                    if (data.size() != 3)
                        throw new RuntimeException("A Dial sector series needs all touples to be of length 3. " + "Touple " + j + " only contains " + data);
                    NFDialSector sector = findPresetSector(j, (String) data.get(0));
                    sector.setSectorName((String) data.get(0));
                    Object cdata = data.get(1);
                    // A Number is converted directly, and anything else is parsed from its text;
                    // for example, the string "10.5" becomes 10.5.
                    if (cdata instanceof Number) {
                        sector.setStartValue(((Number) cdata).doubleValue());
                    } else {
                        sector.setStartValue(new Double(cdata.toString()));
                    }
                    cdata = data.get(2);
                    if (cdata instanceof Number) {
                        sector.setStopValue(((Number) cdata).doubleValue());
                    } else {
                        sector.setStopValue(new Double(cdata.toString()));
                    }
                    sectors.addElement(sector);
                }
                // An empty type-6 serie leaves the current sectors in place instead of clearing
                // them.
                if (sectors.size() > 0) {
                    dial.setSectors(sectors);
                }
            }
        }
        // Update the graph.
        try {
            // Runs even when the loop changed nothing, handing the fetched dial back to the chart.
            chart.setDial(dial);
        } catch (NFParamException err) {
            log.error("Error (" + err + ")", err);
        }
    }

    /**
     * Returns the hand at idx, or null past the end of the hand list or for an empty slot.
     */
    private NFDialHand findHandSeriesByIndex(int idx) {
        NFVector hands = chart.getDial().getHands();
        if ((idx < hands.size()) && (hands.elementAt(idx) != null)) {
            return (NFDialHand) hands.elementAt(idx);
        }
        return null;
    }

    private NFDialSector findSectorSeriesByIndex(int idx) {
        NFVector sectors = chart.getDial().getSectors();
        if ((idx < sectors.size()) && (sectors.elementAt(idx) != null)) {
            return (NFDialSector) sectors.elementAt(idx);
        }
        return null;
    }

    /**
     * Hands have no names, so type 5 always reports 'Hand' whatever the index; any other type
     * looks up a sector by position.
     */
    public String getSeriesName(int seriesIndex, int seriesType) {
        if (seriesType == 5) {
            return "Hand";
        } else {
            NFDialSector sector = findSectorSeriesByIndex(seriesIndex);
            if (sector == null)
                return "";
            return sector.getSectorName();
        }
    }

    public String getIndexName(int index) {
        // Dial charts have no index names, so just return an empty string.
        return "";
    }

    /**
     * index is not used here. A hand gives its single value as text, and a sector gives
     * 'start,stop'; for example, a sector from 0 to 50 gives '0.0,50.0'.
     */
    public String getValue(int seriesIndex, int seriesType, int index) {
        Object value = null;
        if (seriesType == 5) {
            NFDialHand hand = findHandSeriesByIndex(seriesIndex);
            if (hand == null)
                return "";
            value = "" + hand.getValue();
        } else {
            NFDialSector sector = findSectorSeriesByIndex(seriesIndex);
            if (sector == null)
                return "";
            value = sector.getStartValue() + "," + sector.getStopValue();
        }
        if (value != null) {
            return value.toString();
        } else {
            return "";
        }
    }

    /**
     * The label serie's data become the dial's tic labels, and the dial is set on the chart again.
     */
    private void updateLabels(ChartDataSerie labels) {
        NFDial dial = chart.getDial();
        dial.setTicLabels(new NFVector(new Vector(labels.getSerieData())));
        try {
            chart.setDial(dial);
        } catch (NFParamException err) {
            log.error("Error (" + err + ")", err);
        }
    }

    /**
     * g must be an NFDialchart. When series is null the dial is left as it is and no placeholder
     * is drawn, and demoData plays no part. Only the title and colorTable features apply here, so
     * other keys such as axis are ignored.
     */
    public void refreshGraph(NFGraph g, ChartDataSerie labels, java.util.Vector series, HashMap features, boolean demoData) {
        log.info("refreshGraph()");
        this.chart = (NFDialchart) g;
        if (series != null) {
            updateSeries(series);
        }
        if (labels != null) {
            updateLabels(labels);
        }

        Iterator keys = features.keySet().iterator();
        while (keys.hasNext()) {
            String feature = (String) keys.next();
            if (feature.equals("title")) {
                updateTitleFeature(chart, (ChartLabelFeature) features.get(feature));
            }
            if (feature.equals("colorTable")) {
                updateColorTableFeature(chart, (ChartColorTableFeature) features.get(feature));
            }
        }
    }
}
