/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.common.lineset;

import java.util.List;

import netcharts.pro.common.NFTemplate;
import netcharts.pro.common.rectangular.NFDataChart;

/**
 * A chart of lines (line chart, XY chart).
 */
public abstract class NFAbstractLineChart extends NFDataChart {

    private NFLineSeries lineSeries = new NFLineSeries();

    public NFLineSeries getLineSeries() {
        return lineSeries;
    }

    public void setLineSeries(NFLineSeries lineSeries) {
        this.lineSeries = lineSeries != null ? lineSeries : new NFLineSeries();
    }

    /**
     * Takes LineSets (legend names), LineSet1, LineSet2... (values, or (x, y) points) and
     * DataLabels (the bottom axis' tic labels).
     */
    protected void setParam(String name, List<Object> values) {
        int set = setIndex(name, "LineSet");
        if (name.equalsIgnoreCase("LineSets")) {
            lineSets(lineSeries, legendNames(values));
        } else if (set >= 0) {
            fill(lineSet(lineSeries, set), values);
        } else if (name.equalsIgnoreCase("DataLabels")) {
            getBottomAxis().setTicLabels(texts(values));
        } else {
            super.setParam(name, values);
        }
    }

    /**
     * Names the line sets of a LineSets statement (keeping the values already given).
     */
    public static void lineSets(NFLineSeries series, List<String> names) {
        for (int i = 0; i < names.size(); i++) {
            lineSet(series, i).setLegendName(names.get(i));
        }
    }

    /**
     * The line set at the index, made (with those before it) when missing.
     */
    public static NFLineSet lineSet(NFLineSeries series, int index) {
        while (series.size() <= index) {
            series.addElement(new NFLineSet());
        }
        return (NFLineSet) series.elementAt(index);
    }

    /**
     * Sets the values of a line set from a statement: numbers, or (x, y) points.
     */
    public static void fill(NFLineSet set, List<Object> values) {
        set.setSize(0);
        for (int i = 0; i < values.size(); i++) {
            Object item = values.get(i);
            if (item instanceof List && ((List) item).size() > 1) {
                List point = (List) item;
                set.addElement(NFTemplate.number(point.get(0)), NFTemplate.number(point.get(1)));
            } else {
                set.addElement(NFTemplate.number(item instanceof List ? NFTemplate.list(item).get(0) : item));
            }
        }
    }

    protected String seriesParam(Object dataset, int seriesIndex) {
        return "LineSet" + (seriesIndex + 1);
    }
}
