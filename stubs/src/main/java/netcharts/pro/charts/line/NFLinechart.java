/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.charts.line;

import java.awt.Paint;

import netcharts.pro.charts.bar.NFBarchart;
import netcharts.pro.common.lineset.NFAbstractLineChart;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;

/**
 * A line chart: line sets over the bottom axis' tic labels.
 */
public class NFLinechart extends NFAbstractLineChart {

    public int getType() {
        return 10;
    }

    protected JFreeChart createChart() {
        JFreeChart chart = ChartFactory.createLineChart(null, title(getBottomAxis()), title(getLeftAxis()),
                NFBarchart.dataset(getLineSeries(), getBottomAxis().getTicLabels()));
        CategoryPlot plot = chart.getCategoryPlot();
        applyScale(plot.getRangeAxis());
        LineAndShapeRenderer renderer = (LineAndShapeRenderer) plot.getRenderer();
        renderer.setDefaultShapesVisible(true);
        for (int i = 0; i < getLineSeries().size(); i++) {
            Paint paint = seriesColor(i);
            if (paint != null) {
                renderer.setSeriesPaint(i, paint);
            }
        }
        return finish(chart);
    }
}
