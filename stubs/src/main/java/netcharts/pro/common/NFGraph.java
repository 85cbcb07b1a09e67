/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import netcharts.pro.charts.bar.NFBarchart;
import netcharts.pro.charts.combo.NFCombochart;
import netcharts.pro.charts.dial.NFDialchart;
import netcharts.pro.charts.line.NFLinechart;
import netcharts.pro.charts.pie.NFPiechart;
import netcharts.pro.charts.radar.NFRadarchart;
import netcharts.pro.charts.xy.NFXYchart;
import netcharts.pro.util.NFServerGeneratedImage;
import netcharts.util.NFParamException;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;

/**
 * A chart: its kind (getType), title, colors and size, set up from a template and then changed
 * through the typed setters; drawn by JFreeChart.
 */
public abstract class NFGraph {

    /** Size of a chart whose template and caller give none. */
    private static final Dimension DEFAULT_SIZE = new Dimension(400, 300);

    private static final List<String> licenseKeys = Collections.synchronizedList(new ArrayList<String>());

    private NFTitle header = new NFTitle();
    private NFVector colorTable = new NFVector();
    private Color background = Color.white;
    private Dimension size;
    private boolean stopped;

    /**
     * Keeps the library key given by the application. The served chart package needs no key, so
     * nothing depends on it.
     */
    public static void setLicenseKey(String key) {
        licenseKeys.add(key);
    }

    /**
     * A new chart made from a template: its ChartType (BARCHART, COMBOCHART, PIECHART, XYCHART,
     * LINECHART, DIALCHART, RADARCHART) and then its other statements.
     */
    public static NFGraph getGraphFromTemplate(String template) {
        Map<String, List<Object>> params = NFTemplate.parse(template);
        String type = null;
        for (Map.Entry<String, List<Object>> e : params.entrySet()) {
            if (e.getKey().equalsIgnoreCase("ChartType") && !e.getValue().isEmpty()) {
                type = NFTemplate.text(e.getValue().get(0));
            }
        }
        if (type == null) {
            throw new NFParamException("The chart template has no ChartType");
        }
        NFGraph graph = newGraph(type.trim().toUpperCase());
        for (Map.Entry<String, List<Object>> e : params.entrySet()) {
            graph.setParam(e.getKey(), e.getValue());
        }
        return graph;
    }

    private static NFGraph newGraph(String type) {
        if (type.equals("BARCHART")) {
            return new NFBarchart();
        }
        if (type.equals("COMBOCHART")) {
            return new NFCombochart();
        }
        if (type.equals("PIECHART")) {
            return new NFPiechart();
        }
        if (type.equals("XYCHART")) {
            return new NFXYchart();
        }
        if (type.equals("LINECHART") || type.equals("STRIPCHART")) {
            return new NFLinechart();
        }
        if (type.equals("DIALCHART")) {
            return new NFDialchart();
        }
        if (type.equals("RADARCHART")) {
            return new NFRadarchart();
        }
        throw new NFParamException("Unknown ChartType " + type);
    }

    /**
     * The kind of chart: 1 bar, 3 combo, 5 pie, 9 XY, 10 line, 12 dial, 15 radar.
     */
    public abstract int getType();

    public NFTitle getHeader() {
        return header;
    }

    public void setHeader(NFTitle header) {
        this.header = header;
    }

    public NFVector getColorTable() {
        return colorTable;
    }

    /**
     * Colors of the series (or slices, or sectors), in order.
     */
    public void setColorTable(NFVector colorTable) {
        this.colorTable = colorTable != null ? colorTable : new NFVector();
    }

    public Dimension getSize() {
        return size != null ? size : DEFAULT_SIZE;
    }

    public void setSize(Dimension size) {
        this.size = size;
    }

    /**
     * The chart in a Swing panel.
     */
    public JPanel getPanel() {
        ChartPanel panel = new ChartPanel(createChart());
        panel.setPreferredSize(getSize());
        return panel;
    }

    /**
     * Ends the chart: it is not drawn any more.
     */
    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Applies one template statement; the kinds of chart take their own statements and hand the
     * others on to this one. Statements no chart knows (fonts, layout, styles) are left out.
     */
    protected void setParam(String name, List<Object> values) {
        if (name.equalsIgnoreCase("Header") || name.equalsIgnoreCase("Title")) {
            header = new NFTitle(values.isEmpty() ? null : NFTemplate.text(values.get(0)));
        } else if (name.equalsIgnoreCase("ColorTable")) {
            NFVector colors = new NFVector();
            for (Iterator<Object> it = values.iterator(); it.hasNext();) {
                colors.addElement(NFTemplate.text(it.next()));
            }
            colorTable = colors;
        } else if (name.equalsIgnoreCase("Background")) {
            Color c = values.isEmpty() ? null : NFTemplate.color(NFTemplate.list(values.get(0)).get(0));
            if (c != null) {
                background = c;
            }
        } else if (name.equalsIgnoreCase("ChartWidth") || name.equalsIgnoreCase("ChartHeight")) {
            Double v = values.isEmpty() ? null : NFTemplate.number(values.get(0));
            if (v != null) {
                Dimension d = new Dimension(getSize());
                if (name.equalsIgnoreCase("ChartWidth")) {
                    d.width = v.intValue();
                } else {
                    d.height = v.intValue();
                }
                size = d;
            }
        }
    }

    /**
     * The color of the i-th series from the color table, or null to let the chart choose.
     */
    protected Paint seriesColor(int i) {
        if (colorTable == null || i >= colorTable.size()) {
            return null;
        }
        return NFTemplate.color(colorTable.elementAt(i));
    }

    /**
     * The chart to draw, from the chart's current values.
     */
    protected abstract JFreeChart createChart();

    /**
     * The title text, or null when there is none.
     */
    protected String titleText() {
        return header != null ? header.getText() : null;
    }

    /**
     * Sets what all charts share: title, background.
     */
    protected JFreeChart finish(JFreeChart chart) {
        String title = titleText();
        if (title != null) {
            chart.setTitle(new TextTitle(title));
        } else {
            chart.setTitle((TextTitle) null);
        }
        chart.setBackgroundPaint(background);
        return chart;
    }

    /**
     * The map parameter of a series of a drawn chart: "DataSet1" for the first bar set and so on.
     * Charts of other series override it ("LineSet1", "SliceData", "Hands").
     */
    protected String seriesParam(Object dataset, int seriesIndex) {
        return "DataSet" + (seriesIndex + 1);
    }

    /**
     * The chart value a number stands for; null for none.
     */
    protected static Number toNumber(Object value) {
        if (value instanceof NFVector || value instanceof List) {
            return null;
        }
        return NFTemplate.number(value instanceof Number || value instanceof String ? value
                : value == null ? null : value.toString());
    }

    /**
     * Draws the chart into an image of the given type ("image/png", "image/bmp", "image/jpeg",
     * "image/gif") and lists the regions of its data items for an HTML image map.
     */
    NFServerGeneratedImage generate(String mimeType, boolean transparent) throws IOException {
        if (stopped) {
            throw new IllegalStateException("The chart was stopped");
        }
        String format = formatOf(mimeType);
        Dimension d = getSize();
        boolean alpha = transparent && (format.equals("png") || format.equals("gif"));
        BufferedImage image = new BufferedImage(Math.max(1, d.width), Math.max(1, d.height),
                alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            createChart().draw(g2, new Rectangle2D.Double(0, 0, d.width, d.height), info);
        } finally {
            g2.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, format, out)) {
            throw new IOException("No image writer for " + mimeType);
        }
        return new NFServerGeneratedImage(out.toByteArray(), mapElements(info.getEntityCollection()));
    }

    private static String formatOf(String mimeType) {
        String t = mimeType == null ? "" : mimeType.toLowerCase();
        if (t.endsWith("bmp")) {
            return "bmp";
        }
        if (t.endsWith("jpeg") || t.endsWith("jpg")) {
            return "jpg";
        }
        if (t.endsWith("gif")) {
            return "gif";
        }
        return "png";
    }

    private NFServerGeneratedImage.MapElement[] mapElements(EntityCollection entities) {
        List<NFServerGeneratedImage.MapElement> elements = new ArrayList<NFServerGeneratedImage.MapElement>();
        if (entities != null) {
            for (Iterator it = entities.iterator(); it.hasNext();) {
                ChartEntity entity = (ChartEntity) it.next();
                NFServerGeneratedImage.MapElement element = mapElement(entity);
                if (element != null) {
                    elements.add(element);
                }
            }
        }
        return elements.toArray(new NFServerGeneratedImage.MapElement[elements.size()]);
    }

    /**
     * The map element of a drawn data item, or null for other parts of the chart.
     */
    protected NFServerGeneratedImage.MapElement mapElement(ChartEntity entity) {
        if (entity instanceof CategoryItemEntity) {
            CategoryItemEntity e = (CategoryItemEntity) entity;
            CategoryDataset dataset = e.getDataset();
            int series = dataset.getRowIndex(e.getRowKey());
            int index = dataset.getColumnIndex(e.getColumnKey());
            return new NFServerGeneratedImage.MapElement(entity.getArea(), String.valueOf(e.getColumnKey()),
                    seriesParam(dataset, series), index);
        }
        if (entity instanceof PieSectionEntity) {
            PieSectionEntity e = (PieSectionEntity) entity;
            return new NFServerGeneratedImage.MapElement(entity.getArea(), String.valueOf(e.getSectionKey()),
                    seriesParam(e.getDataset(), 0), e.getSectionIndex());
        }
        if (entity instanceof XYItemEntity) {
            XYItemEntity e = (XYItemEntity) entity;
            return new NFServerGeneratedImage.MapElement(entity.getArea(), entity.getToolTipText(),
                    seriesParam(e.getDataset(), e.getSeriesIndex()), e.getItem());
        }
        return null;
    }
}
