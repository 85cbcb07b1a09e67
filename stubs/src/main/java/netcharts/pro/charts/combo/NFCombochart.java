/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.charts.combo;

import java.awt.Paint;
import java.util.List;

import netcharts.pro.charts.bar.NFBarchart;
import netcharts.pro.common.NFVector;
import netcharts.pro.common.barset.NFBarSeries;
import netcharts.pro.common.lineset.NFAbstractLineChart;
import netcharts.pro.common.lineset.NFLineSeries;
import netcharts.pro.common.rectangular.NFDataChart;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;

/**
 * A chart of bar sets and line sets over the same data labels.
 */
public class NFCombochart extends NFDataChart {

    private NFBarSeries barSeries = new NFBarSeries();
    private NFLineSeries lineSeries = new NFLineSeries();
    private NFVector dataLabels = new NFVector();
    /** The line sets' data of the chart being drawn (to tell bar items from line items). */
    private transient CategoryDataset drawnLines;

    public int getType() {
        return 3;
    }

    public NFBarSeries getBarSeries() {
        return barSeries;
    }

    public void setBarSeries(NFBarSeries barSeries) {
        this.barSeries = barSeries != null ? barSeries : new NFBarSeries();
    }

    public NFLineSeries getLineSeries() {
        return lineSeries;
    }

    public void setLineSeries(NFLineSeries lineSeries) {
        this.lineSeries = lineSeries != null ? lineSeries : new NFLineSeries();
    }

    public NFVector getDataLabels() {
        return dataLabels;
    }

    public void setDataLabels(NFVector dataLabels) {
        this.dataLabels = dataLabels != null ? dataLabels : new NFVector();
    }

    /**
     * Takes DataSets, DataSet1..., LineSets, LineSet1... and BarLabels / DataLabels.
     */
    protected void setParam(String name, List<Object> values) {
        int barSet = setIndex(name, "DataSet");
        int lineSet = setIndex(name, "LineSet");
        if (name.equalsIgnoreCase("DataSets")) {
            NFBarchart.barSets(barSeries, legendNames(values));
        } else if (barSet >= 0) {
            NFVector set = NFBarchart.barSet(barSeries, barSet);
            set.setSize(0);
            set.addAll(numbers(values));
        } else if (name.equalsIgnoreCase("LineSets")) {
            NFAbstractLineChart.lineSets(lineSeries, legendNames(values));
        } else if (lineSet >= 0) {
            NFAbstractLineChart.fill(NFAbstractLineChart.lineSet(lineSeries, lineSet), values);
        } else if (name.equalsIgnoreCase("BarLabels") || name.equalsIgnoreCase("DataLabels")) {
            dataLabels = texts(values);
        } else {
            super.setParam(name, values);
        }
    }

    protected String seriesParam(Object dataset, int seriesIndex) {
        return (dataset == drawnLines ? "LineSet" : "DataSet") + (seriesIndex + 1);
    }

    protected JFreeChart createChart() {
        JFreeChart chart = ChartFactory.createBarChart(null, title(getBottomAxis()), title(getLeftAxis()),
                NFBarchart.dataset(barSeries, dataLabels));
        CategoryPlot plot = chart.getCategoryPlot();
        drawnLines = NFBarchart.dataset(lineSeries, dataLabels);
        plot.setDataset(1, drawnLines);
        LineAndShapeRenderer lines = new LineAndShapeRenderer(true, true);
        plot.setRenderer(1, lines);
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
        applyScale(plot.getRangeAxis());
        int bars = barSeries.size();
        for (int i = 0; i < bars; i++) {
            Paint paint = seriesColor(i);
            if (paint != null) {
                plot.getRenderer().setSeriesPaint(i, paint);
            }
        }
        for (int i = 0; i < lineSeries.size(); i++) {
            Paint paint = seriesColor(bars + i);
            if (paint != null) {
                lines.setSeriesPaint(i, paint);
            }
        }
        return finish(chart);
    }
}
