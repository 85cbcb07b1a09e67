/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.common.rectangular;

import java.util.List;

import netcharts.pro.common.NFAxisRange;
import netcharts.pro.common.NFGraph;
import netcharts.pro.common.NFLabel;
import netcharts.pro.common.NFTemplate;
import netcharts.pro.common.NFVector;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;

/**
 * A chart drawn against a left (value) axis and a bottom axis.
 */
public abstract class NFDataChart extends NFGraph {

    private NFAxis leftAxis = new NFAxis();
    private NFAxis bottomAxis = new NFAxis();

    public NFAxis getLeftAxis() {
        return leftAxis;
    }

    public void setLeftAxis(NFAxis leftAxis) {
        this.leftAxis = leftAxis;
    }

    public NFAxis getBottomAxis() {
        return bottomAxis;
    }

    public void setBottomAxis(NFAxis bottomAxis) {
        this.bottomAxis = bottomAxis;
    }

    /**
     * Takes LeftTitle, BottomTitle, LeftScale (min, max, step) and BottomLabels.
     */
    protected void setParam(String name, List<Object> values) {
        if (name.equalsIgnoreCase("LeftTitle")) {
            leftAxis.setTitleLabel(new NFLabel(values.isEmpty() ? null : NFTemplate.text(values.get(0))));
        } else if (name.equalsIgnoreCase("BottomTitle")) {
            bottomAxis.setTitleLabel(new NFLabel(values.isEmpty() ? null : NFTemplate.text(values.get(0))));
        } else if (name.equalsIgnoreCase("LeftScale")) {
            Double min = values.size() > 0 ? NFTemplate.number(values.get(0)) : null;
            Double max = values.size() > 1 ? NFTemplate.number(values.get(1)) : null;
            Double step = values.size() > 2 ? NFTemplate.number(values.get(2)) : null;
            if (min != null && max != null) {
                leftAxis.setScale(new NFAxisRange(min.doubleValue(), max.doubleValue(),
                        step != null ? step.doubleValue() : 0));
            }
        } else if (name.equalsIgnoreCase("BottomLabels")) {
            bottomAxis.setTicLabels(texts(values));
        } else {
            super.setParam(name, values);
        }
    }

    /**
     * The items as texts.
     */
    protected static NFVector texts(List<Object> values) {
        NFVector v = new NFVector();
        for (int i = 0; i < values.size(); i++) {
            v.addElement(NFTemplate.text(values.get(i)));
        }
        return v;
    }

    /**
     * The items as numbers (null for an item that is none).
     */
    protected static NFVector numbers(List<Object> values) {
        NFVector v = new NFVector();
        for (int i = 0; i < values.size(); i++) {
            v.addElement(NFTemplate.number(values.get(i)));
        }
        return v;
    }

    /**
     * The legend names of a "DataSets" or "LineSets" statement: the first item of each entry.
     */
    protected static List<String> legendNames(List<Object> values) {
        List<String> names = new java.util.ArrayList<String>();
        for (int i = 0; i < values.size(); i++) {
            names.add(NFTemplate.text(values.get(i)));
        }
        return names;
    }

    /**
     * The 0-based set index of a statement named prefix + number ("DataSet2" gives 1), or -1.
     */
    protected static int setIndex(String name, String prefix) {
        if (name.length() <= prefix.length() || !name.regionMatches(true, 0, prefix, 0, prefix.length())) {
            return -1;
        }
        try {
            return Integer.parseInt(name.substring(prefix.length())) - 1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * A key not yet in the list: the text itself, or the text with its position when it is.
     */
    protected static String uniqueKey(java.util.Collection<String> used, String text, int index) {
        String key = text != null ? text : "Series " + (index + 1);
        if (used.contains(key)) {
            key = key + " (" + (index + 1) + ")";
        }
        used.add(key);
        return key;
    }

    protected static String title(NFAxis axis) {
        return axis != null && axis.getTitleLabel() != null ? axis.getTitleLabel().getText() : null;
    }

    /**
     * Sets the left axis' scale on the chart's value axis.
     */
    protected void applyScale(ValueAxis axis) {
        NFAxisRange scale = leftAxis != null ? leftAxis.getScale() : null;
        if (scale == null || !(scale.getMax() > scale.getMin())) {
            return;
        }
        axis.setAutoRange(false);
        axis.setRange(scale.getMin(), scale.getMax());
        if (scale.getStep() > 0 && axis instanceof NumberAxis) {
            ((NumberAxis) axis).setTickUnit(new NumberTickUnit(scale.getStep()));
        }
    }

    /**
     * The label of the category at the index: the given label, or its number from 1.
     */
    protected static String category(NFVector labels, int index) {
        Object label = labels != null && index < labels.size() ? labels.elementAt(index) : null;
        return label != null ? label.toString() : String.valueOf(index + 1);
    }
}
