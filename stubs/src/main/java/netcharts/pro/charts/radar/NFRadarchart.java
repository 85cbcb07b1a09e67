/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.charts.radar;

import java.awt.Paint;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import netcharts.pro.common.NFAxisRange;
import netcharts.pro.common.NFGraph;
import netcharts.pro.common.NFTemplate;
import netcharts.pro.common.NFVector;
import netcharts.pro.common.lineset.NFLineSet;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.SpiderWebPlot;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * A radar chart: lines across the spokes.
 */
public class NFRadarchart extends NFGraph {

    private NFRadialLineSeries lineSeries = new NFRadialLineSeries();
    private NFRadialAxisSeries axisSeries = new NFRadialAxisSeries();

    public int getType() {
        return 15;
    }

    public NFRadialLineSeries getLineSeries() {
        return lineSeries;
    }

    public void setLineSeries(NFRadialLineSeries lineSeries) {
        this.lineSeries = lineSeries != null ? lineSeries : new NFRadialLineSeries();
    }

    public NFRadialAxisSeries getAxisSeries() {
        return axisSeries;
    }

    public void setAxisSeries(NFRadialAxisSeries axisSeries) {
        this.axisSeries = axisSeries != null ? axisSeries : new NFRadialAxisSeries();
    }

    /**
     * Takes RadialAxes / RadarAxes / Axes (("name", min, max, step) per spoke), LineSets (legend
     * names) and LineSet1, LineSet2... (one value per spoke).
     */
    protected void setParam(String name, List<Object> values) {
        if (name.equalsIgnoreCase("RadialAxes") || name.equalsIgnoreCase("RadarAxes") || name.equalsIgnoreCase("Axes")) {
            NFRadialAxisSeries axes = new NFRadialAxisSeries();
            for (int i = 0; i < values.size(); i++) {
                List<Object> a = NFTemplate.list(values.get(i));
                NFRadialAxis axis = new NFRadialAxis();
                axis.setAxisName(NFTemplate.text(a.get(0)));
                Double min = a.size() > 1 ? NFTemplate.number(a.get(1)) : null;
                Double max = a.size() > 2 ? NFTemplate.number(a.get(2)) : null;
                Double step = a.size() > 3 ? NFTemplate.number(a.get(3)) : null;
                if (min != null && max != null) {
                    axis.setScale(new NFAxisRange(min.doubleValue(), max.doubleValue(), step != null ? step.doubleValue() : 0));
                }
                axes.addElement(axis);
            }
            axisSeries = axes;
        } else if (name.equalsIgnoreCase("LineSets")) {
            for (int i = 0; i < values.size(); i++) {
                lineSet(i).setLegendName(NFTemplate.text(values.get(i)));
            }
        } else if (name.length() > 7 && name.regionMatches(true, 0, "LineSet", 0, 7) && isIndex(name.substring(7))) {
            NFVector data = new NFVector();
            for (int i = 0; i < values.size(); i++) {
                data.addElement(NFTemplate.number(values.get(i)));
            }
            NFLineSet set = lineSet(Integer.parseInt(name.substring(7)) - 1);
            set.setSize(0);
            set.addElement(data);
        } else {
            super.setParam(name, values);
        }
    }

    private static boolean isIndex(String s) {
        try {
            return Integer.parseInt(s) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private NFLineSet lineSet(int index) {
        while (lineSeries.size() <= index) {
            lineSeries.addElement(new NFLineSet());
        }
        return (NFLineSet) lineSeries.elementAt(index);
    }

    protected String seriesParam(Object dataset, int seriesIndex) {
        return "LineSet" + (seriesIndex + 1);
    }

    /**
     * The values of a line, one per spoke.
     */
    private static List values(NFLineSet set) {
        if (set.isEmpty()) {
            return new NFVector();
        }
        Object first = set.elementAt(0);
        if (first instanceof Object[]) {
            return Arrays.asList((Object[]) first);
        }
        if (first instanceof List) {
            return (List) first;
        }
        return set;
    }

    protected JFreeChart createChart() {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        Set<String> axisNames = new LinkedHashSet<String>();
        String[] columns = new String[axisSeries.size()];
        double maxValue = -Double.MAX_VALUE;
        for (int j = 0; j < axisSeries.size(); j++) {
            NFRadialAxis axis = (NFRadialAxis) axisSeries.elementAt(j);
            String key = axis.getAxisName() != null ? axis.getAxisName() : String.valueOf(j + 1);
            if (axisNames.contains(key)) {
                key = key + " (" + (j + 1) + ")";
            }
            axisNames.add(key);
            columns[j] = key;
            NFAxisRange scale = axis.getScale();
            if (scale != null && scale.getMax() > scale.getMin()) {
                maxValue = Math.max(maxValue, scale.getMax());
            }
        }
        Set<String> rows = new LinkedHashSet<String>();
        for (int i = 0; i < lineSeries.size(); i++) {
            NFLineSet set = (NFLineSet) lineSeries.elementAt(i);
            String row = set.getLegendName() != null ? set.getLegendName() : "Series " + (i + 1);
            if (rows.contains(row)) {
                row = row + " (" + (i + 1) + ")";
            }
            rows.add(row);
            List values = values(set);
            for (int j = 0; j < columns.length; j++) {
                dataset.addValue(j < values.size() ? toNumber(values.get(j)) : null, row, columns[j]);
            }
        }
        SpiderWebPlot plot = new SpiderWebPlot(dataset);
        if (maxValue > -Double.MAX_VALUE) {
            plot.setMaxValue(maxValue);
        }
        for (int i = 0; i < lineSeries.size(); i++) {
            Paint paint = seriesColor(i);
            if (paint != null) {
                plot.setSeriesPaint(i, paint);
            }
        }
        return finish(new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, true));
    }
}
