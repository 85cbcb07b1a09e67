/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.charts.bar;

import java.awt.Paint;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import netcharts.pro.common.NFTemplate;
import netcharts.pro.common.NFVector;
import netcharts.pro.common.barset.NFBarSeries;
import netcharts.pro.common.barset.NFBarSet;
import netcharts.pro.common.rectangular.NFDataChart;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * A bar chart: bar sets over data labels.
 */
public class NFBarchart extends NFDataChart {

    private NFBarSeries barSeries = new NFBarSeries();
    private NFVector dataLabels = new NFVector();

    public int getType() {
        return 1;
    }

    public NFBarSeries getBarSeries() {
        return barSeries;
    }

    public void setBarSeries(NFBarSeries barSeries) {
        this.barSeries = barSeries != null ? barSeries : new NFBarSeries();
    }

    public NFVector getDataLabels() {
        return dataLabels;
    }

    public void setDataLabels(NFVector dataLabels) {
        this.dataLabels = dataLabels != null ? dataLabels : new NFVector();
    }

    /**
     * Takes DataSets (legend names), DataSet1, DataSet2... (values) and BarLabels / DataLabels.
     */
    protected void setParam(String name, List<Object> values) {
        int set = setIndex(name, "DataSet");
        if (name.equalsIgnoreCase("DataSets")) {
            barSeries = barSets(barSeries, legendNames(values));
        } else if (set >= 0) {
            fill(barSet(barSeries, set), values);
        } else if (name.equalsIgnoreCase("BarLabels") || name.equalsIgnoreCase("DataLabels")) {
            dataLabels = texts(values);
        } else {
            super.setParam(name, values);
        }
    }

    /**
     * The bar sets named by a DataSets statement (keeping the values already given).
     */
    public static NFBarSeries barSets(NFBarSeries series, List<String> names) {
        for (int i = 0; i < names.size(); i++) {
            barSet(series, i).setLegendName(names.get(i));
        }
        return series;
    }

    /**
     * The bar set at the index, made (with those before it) when missing.
     */
    public static NFBarSet barSet(NFBarSeries series, int index) {
        while (series.size() <= index) {
            series.addElement(new NFBarSet());
        }
        return (NFBarSet) series.elementAt(index);
    }

    private static void fill(NFVector set, List<Object> values) {
        set.setSize(0);
        for (int i = 0; i < values.size(); i++) {
            set.addElement(NFTemplate.number(values.get(i)));
        }
    }

    /**
     * The values of the bar sets by set and label.
     */
    public static DefaultCategoryDataset dataset(NFVector sets, NFVector labels) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        int columns = labels.size();
        for (int i = 0; i < sets.size(); i++) {
            columns = Math.max(columns, ((NFVector) sets.elementAt(i)).size());
        }
        Set<String> usedColumns = new LinkedHashSet<String>();
        String[] columnKeys = new String[columns];
        for (int j = 0; j < columns; j++) {
            columnKeys[j] = uniqueKey(usedColumns, category(labels, j), j);
        }
        Set<String> usedRows = new LinkedHashSet<String>();
        for (int i = 0; i < sets.size(); i++) {
            NFVector set = (NFVector) sets.elementAt(i);
            String legend = set instanceof NFBarSet ? ((NFBarSet) set).getLegendName()
                    : ((netcharts.pro.common.lineset.NFLineSet) set).getLegendName();
            String rowKey = uniqueKey(usedRows, legend, i);
            for (int j = 0; j < columns; j++) {
                dataset.addValue(j < set.size() ? toNumber(set.elementAt(j)) : null, rowKey, columnKeys[j]);
            }
        }
        return dataset;
    }

    protected JFreeChart createChart() {
        JFreeChart chart = ChartFactory.createBarChart(null, title(getBottomAxis()), title(getLeftAxis()),
                dataset(barSeries, dataLabels));
        CategoryPlot plot = chart.getCategoryPlot();
        applyScale(plot.getRangeAxis());
        for (int i = 0; i < barSeries.size(); i++) {
            Paint paint = seriesColor(i);
            if (paint != null) {
                plot.getRenderer().setSeriesPaint(i, paint);
            }
        }
        return finish(chart);
    }
}
