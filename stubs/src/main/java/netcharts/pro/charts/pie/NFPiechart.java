/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.charts.pie;

import java.awt.Paint;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import netcharts.pro.common.NFGraph;
import netcharts.pro.common.NFTemplate;
import netcharts.pro.common.NFVector;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

/**
 * A pie chart: one data set, a slice per value, named by the data labels.
 */
public class NFPiechart extends NFGraph {

    private NFVector dataSet = new NFVector();
    private NFVector dataLabels = new NFVector();

    public int getType() {
        return 5;
    }

    public NFVector getDataSet() {
        return dataSet;
    }

    public void setDataSet(NFVector dataSet) {
        this.dataSet = dataSet != null ? dataSet : new NFVector();
    }

    public NFVector getDataLabels() {
        return dataLabels;
    }

    public void setDataLabels(NFVector dataLabels) {
        this.dataLabels = dataLabels != null ? dataLabels : new NFVector();
    }

    /**
     * Takes SliceData (values), Slices ((value, color, "label") per slice) and SliceLabels /
     * DataLabels.
     */
    protected void setParam(String name, List<Object> values) {
        if (name.equalsIgnoreCase("SliceData")) {
            NFVector data = new NFVector();
            for (int i = 0; i < values.size(); i++) {
                data.addElement(NFTemplate.number(values.get(i)));
            }
            dataSet = data;
        } else if (name.equalsIgnoreCase("Slices")) {
            NFVector data = new NFVector();
            NFVector labels = new NFVector();
            NFVector colors = new NFVector();
            for (int i = 0; i < values.size(); i++) {
                List<Object> slice = NFTemplate.list(values.get(i));
                Object value = null;
                String label = null;
                String color = null;
                for (int k = 0; k < slice.size(); k++) {
                    Object item = slice.get(k);
                    if (value == null && NFTemplate.number(item) != null) {
                        value = NFTemplate.number(item);
                    } else if (color == null && NFTemplate.color(item) != null) {
                        color = NFTemplate.text(item);
                    } else if (label == null && item instanceof String) {
                        label = (String) item;
                    }
                }
                data.addElement(value);
                labels.addElement(label);
                colors.addElement(color);
            }
            dataSet = data;
            if (dataLabels.isEmpty()) {
                dataLabels = labels;
            }
            if (getColorTable().isEmpty()) {
                setColorTable(colors);
            }
        } else if (name.equalsIgnoreCase("SliceLabels") || name.equalsIgnoreCase("DataLabels")) {
            NFVector labels = new NFVector();
            for (int i = 0; i < values.size(); i++) {
                labels.addElement(NFTemplate.text(values.get(i)));
            }
            dataLabels = labels;
        } else {
            super.setParam(name, values);
        }
    }

    protected String seriesParam(Object dataset, int seriesIndex) {
        return "SliceData";
    }

    protected JFreeChart createChart() {
        DefaultPieDataset<String> dataset = new DefaultPieDataset<String>();
        Set<String> used = new LinkedHashSet<String>();
        for (int i = 0; i < dataSet.size(); i++) {
            Object label = i < dataLabels.size() ? dataLabels.elementAt(i) : null;
            String key = label != null ? label.toString() : String.valueOf(i + 1);
            if (used.contains(key)) {
                key = key + " (" + (i + 1) + ")";
            }
            used.add(key);
            dataset.setValue(key, toNumber(dataSet.elementAt(i)));
        }
        JFreeChart chart = ChartFactory.createPieChart(null, dataset);
        PiePlot plot = (PiePlot) chart.getPlot();
        int i = 0;
        for (String key : used) {
            Paint paint = seriesColor(i++);
            if (paint != null) {
                plot.setSectionPaint(key, paint);
            }
        }
        return finish(chart);
    }
}
