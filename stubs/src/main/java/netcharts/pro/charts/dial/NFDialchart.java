/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.charts.dial;

import java.awt.Color;
import java.awt.Paint;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.List;

import netcharts.pro.common.NFAxisRange;
import netcharts.pro.common.NFGraph;
import netcharts.pro.common.NFTemplate;
import netcharts.pro.common.NFVector;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialCap;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialRange;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.data.general.DefaultValueDataset;

/**
 * A dial chart: one dial with hands over colored sectors.
 */
public class NFDialchart extends NFGraph {

    /** Colors of sectors that the color table gives none for. */
    private static final Color[] SECTOR_COLORS = {new Color(0x66CC66), new Color(0xFFCC33), new Color(0xFF6666),
        new Color(0x6699FF), new Color(0xCC99FF)};

    private NFDial dial = new NFDial();

    public int getType() {
        return 12;
    }

    public NFDial getDial() {
        return dial;
    }

    public void setDial(NFDial dial) {
        this.dial = dial != null ? dial : new NFDial();
    }

    /**
     * Takes Hands / DialHands (a value, or (value, ...), per hand), Sectors / DialSectors
     * (("name", start, stop, ...) per sector), Scale / DialScale (min, max, step) and TicLabels /
     * DialLabels.
     */
    protected void setParam(String name, List<Object> values) {
        if (name.equalsIgnoreCase("Hands") || name.equalsIgnoreCase("DialHands")) {
            NFVector hands = new NFVector();
            for (int i = 0; i < values.size(); i++) {
                NFDialHand hand = new NFDialHand();
                Double v = NFTemplate.number(NFTemplate.list(values.get(i)).get(0));
                hand.setValue(v != null ? v.doubleValue() : 0);
                hands.addElement(hand);
            }
            dial.setHands(hands);
        } else if (name.equalsIgnoreCase("Sectors") || name.equalsIgnoreCase("DialSectors")) {
            NFVector sectors = new NFVector();
            for (int i = 0; i < values.size(); i++) {
                List<Object> s = NFTemplate.list(values.get(i));
                NFDialSector sector = new NFDialSector();
                sector.setSectorName(NFTemplate.text(s.get(0)));
                Double start = s.size() > 1 ? NFTemplate.number(s.get(1)) : null;
                Double stop = s.size() > 2 ? NFTemplate.number(s.get(2)) : null;
                sector.setStartValue(start != null ? start.doubleValue() : 0);
                sector.setStopValue(stop != null ? stop.doubleValue() : 0);
                sectors.addElement(sector);
            }
            dial.setSectors(sectors);
        } else if (name.equalsIgnoreCase("Scale") || name.equalsIgnoreCase("DialScale")) {
            Double min = values.size() > 0 ? NFTemplate.number(values.get(0)) : null;
            Double max = values.size() > 1 ? NFTemplate.number(values.get(1)) : null;
            Double step = values.size() > 2 ? NFTemplate.number(values.get(2)) : null;
            if (min != null && max != null) {
                dial.setScale(new NFAxisRange(min.doubleValue(), max.doubleValue(), step != null ? step.doubleValue() : 0));
            }
        } else if (name.equalsIgnoreCase("TicLabels") || name.equalsIgnoreCase("DialLabels")) {
            NFVector labels = new NFVector();
            for (int i = 0; i < values.size(); i++) {
                labels.addElement(NFTemplate.text(values.get(i)));
            }
            dial.setTicLabels(labels);
        } else {
            super.setParam(name, values);
        }
    }

    protected String seriesParam(Object dataset, int seriesIndex) {
        return "Hands";
    }

    protected JFreeChart createChart() {
        NFVector hands = dial.getHands();
        NFVector sectors = dial.getSectors();
        double min;
        double max;
        double step;
        NFAxisRange scale = dial.getScale();
        if (scale != null && scale.getMax() > scale.getMin()) {
            min = scale.getMin();
            max = scale.getMax();
            step = scale.getStep();
        } else {
            min = Double.MAX_VALUE;
            max = -Double.MAX_VALUE;
            for (int i = 0; i < sectors.size(); i++) {
                NFDialSector s = (NFDialSector) sectors.elementAt(i);
                min = Math.min(min, Math.min(s.getStartValue(), s.getStopValue()));
                max = Math.max(max, Math.max(s.getStartValue(), s.getStopValue()));
            }
            for (int i = 0; i < hands.size(); i++) {
                double v = ((NFDialHand) hands.elementAt(i)).getValue();
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            if (min > max) {
                min = 0;
                max = 100;
            }
            min = Math.min(min, 0);
            if (max <= min) {
                max = min + 1;
            }
            step = 0;
        }
        NFVector labels = dial.getTicLabels();
        if (step <= 0) {
            step = labels.size() > 1 ? (max - min) / (labels.size() - 1) : (max - min) / 10;
        }

        DialPlot plot = new DialPlot();
        plot.setDialFrame(new StandardDialFrame());
        plot.setBackground(new DialBackground(Color.white));
        StandardDialScale dialScale = new StandardDialScale(min, max, -120, -300, step, 4);
        dialScale.setTickRadius(0.88);
        dialScale.setTickLabelOffset(0.15);
        if (!labels.isEmpty()) {
            dialScale.setTickLabelFormatter(new TicLabelFormat(labels, min, step));
        }
        plot.addScale(0, dialScale);
        for (int i = 0; i < sectors.size(); i++) {
            NFDialSector s = (NFDialSector) sectors.elementAt(i);
            Paint paint = seriesColor(i);
            StandardDialRange range = new StandardDialRange(Math.min(s.getStartValue(), s.getStopValue()),
                    Math.max(s.getStartValue(), s.getStopValue()), paint != null ? paint : SECTOR_COLORS[i % SECTOR_COLORS.length]);
            range.setInnerRadius(0.52);
            range.setOuterRadius(0.55);
            plot.addLayer(range);
        }
        for (int i = 0; i < hands.size(); i++) {
            plot.setDataset(i, new DefaultValueDataset(((NFDialHand) hands.elementAt(i)).getValue()));
            DialPointer.Pointer pointer = new DialPointer.Pointer(i);
            plot.addPointer(pointer);
        }
        plot.setCap(new DialCap());
        return finish(new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false));
    }

    /**
     * Writes the dial's tic labels in place of the values at its major tics.
     */
    private static class TicLabelFormat extends NumberFormat {

        private static final long serialVersionUID = 1L;

        private final NFVector labels;
        private final double min;
        private final double step;

        TicLabelFormat(NFVector labels, double min, double step) {
            this.labels = labels;
            this.min = min;
            this.step = step;
        }

        public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
            long index = Math.round((number - min) / step);
            Object label = index >= 0 && index < labels.size() ? labels.elementAt((int) index) : null;
            return toAppendTo.append(label != null ? label.toString() : "");
        }

        public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
            return format((double) number, toAppendTo, pos);
        }

        public Number parse(String source, ParsePosition parsePosition) {
            return null;
        }
    }
}
