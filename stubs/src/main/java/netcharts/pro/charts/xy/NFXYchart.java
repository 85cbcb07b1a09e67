/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.charts.xy;

import java.awt.Paint;
import java.util.LinkedHashSet;
import java.util.Set;

import netcharts.pro.common.NFVector;
import netcharts.pro.common.lineset.NFAbstractLineChart;
import netcharts.pro.common.lineset.NFLineSeries;
import netcharts.pro.common.lineset.NFLineSet;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * An XY chart: lines of (x, y) points; a plain value is the point (its position from 1, value).
 */
public class NFXYchart extends NFAbstractLineChart {

    public int getType() {
        return 9;
    }

    protected JFreeChart createChart() {
        XYSeriesCollection dataset = new XYSeriesCollection();
        NFLineSeries lines = getLineSeries();
        Set<String> used = new LinkedHashSet<String>();
        for (int i = 0; i < lines.size(); i++) {
            NFLineSet set = (NFLineSet) lines.elementAt(i);
            XYSeries series = new XYSeries(uniqueKey(used, set.getLegendName(), i), false, true);
            for (int j = 0; j < set.size(); j++) {
                Object item = set.elementAt(j);
                if (item instanceof NFVector && ((NFVector) item).size() > 1) {
                    Number x = toNumber(((NFVector) item).elementAt(0));
                    Number y = toNumber(((NFVector) item).elementAt(1));
                    if (x != null) {
                        series.add(x, y);
                    }
                } else {
                    series.add(Integer.valueOf(j + 1), toNumber(item));
                }
            }
            dataset.addSeries(series);
        }
        JFreeChart chart = ChartFactory.createXYLineChart(null, title(getBottomAxis()), title(getLeftAxis()), dataset);
        XYPlot plot = chart.getXYPlot();
        applyScale(plot.getRangeAxis());
        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
        renderer.setDefaultShapesVisible(true);
        for (int i = 0; i < lines.size(); i++) {
            Paint paint = seriesColor(i);
            if (paint != null) {
                renderer.setSeriesPaint(i, paint);
            }
        }
        return finish(chart);
    }
}
