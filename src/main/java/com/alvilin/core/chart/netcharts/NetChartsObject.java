/*
 * Holds a chart definition, an optional label serie, an ordered list of data series and a feature
 * map, and renders them with the NetCharts library. Each render loads a new graph from the
 * definition's template and picks a helper by the graph's class. The helper pushes labels, series
 * and features into the graph, which is then sized and drawn by the library as a BMP with an image
 * map. That image is re-encoded as PNG and returned with HTML made of the helper's area map and an
 * img tag, and the graph is stopped afterwards. setDefinition must come before any call that loads
 * the graph.
 */
package com.alvilin.core.chart.netcharts;

import com.alvilin.core.chart.ChartDataSerie;
import com.alvilin.core.chart.ChartDef;
import com.alvilin.core.chart.ChartDisplayData;
import com.alvilin.core.chart.ChartException;
import com.alvilin.core.chart.ChartFeature;
import com.alvilin.core.chart.ChartObject;
import com.alvilin.core.chart.ChartObjectMetaData;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JPanel;

import netcharts.pro.charts.bar.NFBarchart;
import netcharts.pro.charts.combo.NFCombochart;
import netcharts.pro.charts.dial.NFDialchart;
import netcharts.pro.charts.line.NFLinechart;
import netcharts.pro.charts.pie.NFPiechart;
import netcharts.pro.charts.radar.NFRadarchart;
import netcharts.pro.charts.xy.NFXYchart;
import netcharts.pro.common.NFGraph;
import netcharts.pro.common.NFImageGeneration;
import netcharts.pro.common.lineset.NFAbstractLineChart;
import netcharts.pro.util.NFServerGeneratedImage;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class NetChartsObject implements ChartObject {
    private static final Category log = Logger.getLogger(NetChartsObject.class.getName());

    /** this chart's definition */
    ChartDef def;

    /** this series array */
    Vector series = null;

    /** this series label */
    ChartDataSerie labels = null;

    /** the features set */
    HashMap features = new HashMap();

    /**
     * Loads a fresh graph from the current definition's template data on every call. Any Throwable
     * is logged and rethrown as a ChartException carrying only its message, including the
     * NullPointerException from a missing definition.
     */
    NFGraph getGraph() {
        try {
            return NFGraph.getGraphFromTemplate(def.getGraphData());
        } catch (Throwable t) {
            log.error("Cannot load chart template (reason: " + t + ")", t);
            throw new ChartException(t.getMessage());
        }
    }

    public void setDefinition(ChartDef def) {
        this.def = def;
    }

    public JPanel getChartAsJPanel() {
        NFGraph g = getGraph();
        return g.getPanel();
    }

    public ChartDisplayData displayImage(Dimension size, long key, boolean demoData) {
        return displayImage(size, "image/png", key, demoData);
    }

    /**
     * Debug-only listing of the image map elements; a null array logs nothing.
     */
    private void dumpMap(NFServerGeneratedImage.MapElement elements[]) {
        if (elements == null) return;
        for (int i = 0; i < elements.length; i++) {
            NFServerGeneratedImage.MapElement element = elements[i];
            log.debug("dumpMap() -- element [" + i + "]: Shape='" + element.getElement() + "', Label=" + element
                    .getLabel() + "', param='" + element.getSelectedItemParam() + "', index=" + element
                            .getSelectedItemIndex());
        }
    }

    public ChartDisplayData displayImage(Dimension size, String mimeType, long key, boolean demoData) {
        NFGraph g = null;
        try {
            g = getGraph();
            // getHelper yields null for graph classes it does not know; the call on the next line
            // then fails inside this try and ends in the RuntimeException below.
            NetchartChartHelperInterface helper = getHelper(g);
            // The helper gets this object's own series Vector and feature map, not copies; series
            // is still null when no serie was ever added.
            helper.refreshGraph(g, labels, series, features, demoData);

            g.setSize(size);

            // generate server side image
            NFImageGeneration.setPNGTransparency(true);
            NFServerGeneratedImage sgi;
            // The library draws a BMP plus an image map; the BMP is decoded with ImageIO and
            // written again as PNG below, so the returned bytes are PNG.
            sgi = NFImageGeneration.getServerGeneratedImage(g, "image/bmp", "", true);

            if (log.isDebugEnabled()) log.debug("BMP image size = " + sgi.getImage().length);
            ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(sgi.getImage()));

            BufferedImage image = ImageIO.read(iis);
            ByteArrayOutputStream out = new ByteArrayOutputStream(sgi.getImage().length);
            ImageIO.write(image, "png", out);

            if (log.isDebugEnabled()) {
                dumpMap(sgi.getMap());
            }

            // The tag loads the image from tm_chart.lsw by key and uses the map named by the same
            // key. For example, key 42 at 300x200 gives <img src="tm_chart.lsw?zChartKey=42"
            // width=300 height=200 border=0 USEMAP="#42">; the int casts drop any fraction.
            String imageHtml = "<img src=\"tm_chart.lsw?zChartKey=" + key + "\" " + "width=" + (int) size
                    .getWidth() + " " + "height=" + (int) size.getHeight() + " " + "border=0 " + "USEMAP=\"#"
                    + key + "\">";

            // The HTML is the helper's area map text followed by the img tag.
            ChartDisplayData data = new ChartDisplayData(out.toByteArray(),
                    helper.generateAreaMap(sgi.getMap(), key, g, def) + imageHtml, (int) size.getWidth(),
                    (int) size.getHeight());
            return data;
        } catch (Exception e) {
            log.error("Error creating image : " + e, e);
            throw new RuntimeException("Failed to create image (reason: " + e + ")");
        } finally {
            if (g != null)
                g.stop();
            g = null;
        }
    }

    /**
     * Built on the first getMetaData call and reused afterwards; a later setDefinition does not
     * rebuild it, and a null result from create makes the next call try again.
     */
    private ChartObjectMetaData _metaData = null;

    public ChartObjectMetaData getMetaData() {
        if (_metaData == null) {
            _metaData = NetChartsObjectMetaData.create(this);
        }
        return _metaData;
    }

    public void setLabelSerie(ChartDataSerie labels) {
        // Only a serie whose type code is 99 is accepted as the label serie; anything else throws
        // and leaves the current labels unchanged.
        if (labels.getSerieType() != 99) {
            throw new ChartException("Label serie has to be of type Label serie");
        }
        this.labels = labels;
    }


    /**
     * The Vector is created on the first add. idx must lie between 0 and the current size, later
     * entries shift up by one, and Vector.add throws for any other index.
     */
    public void addSerie(int idx, ChartDataSerie serie) {
        if (this.series == null) {
            this.series = new Vector();
        }
        series.add(idx, serie);
    }

    /**
     * Throws ChartException when no serie was ever added; otherwise Vector's own index check
     * applies and later entries shift down.
     */
    public void removeSerie(int idx) {
        if (this.series == null) {
            throw new ChartException("No Series added");
        }
        series.remove(idx);
    }

    public ChartDataSerie getSerie(int idx) {
        if (series == null) {
            throw new ChartException("No Series defined");
        }
        return (ChartDataSerie) series.get(idx);
    }

    public int getSerieCount() {
        if (this.series == null) {
            return 0;
        } else {
            return series.size();
        }
    }

    public ChartDataSerie getLabelSerie() {
        return labels;
    }

    /**
     * A second call with the same name replaces the earlier value.
     */
    public void setFeature(String feature, ChartFeature value) {
        features.put(feature, value);
    }

    /**
     * Returns the live map, so changes made through it reach the next render.
     */
    Map getFeatures() {
        return features;
    }

    /**
     * Tests the graph's class in this order. Line and XY charts share LinechartHelper through
     * their common line chart base, and any other class gives null.
     */
    private NetchartChartHelperInterface getHelper(NFGraph g) {
        if (g instanceof NFCombochart) {
            return new CombochartHelper((NFCombochart) g);
        } else if (g instanceof NFRadarchart) {
            return new RadarchartHelper((NFRadarchart) g);
        } else if (g instanceof NFDialchart) {
            return new DialchartHelper((NFDialchart) g);
        } else if (g instanceof NFBarchart) {
            return new BarchartHelper((NFBarchart) g);
        } else if (g instanceof NFLinechart || g instanceof NFXYchart) {
            return new LinechartHelper((NFAbstractLineChart) g);
        } else if (g instanceof NFPiechart) {
            return new PiechartHelper((NFPiechart) g);
        } else
            return null;
    }
}
