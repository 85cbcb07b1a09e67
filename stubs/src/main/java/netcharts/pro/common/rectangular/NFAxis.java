/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.common.rectangular;

import netcharts.pro.common.NFAxisRange;
import netcharts.pro.common.NFLabel;
import netcharts.pro.common.NFVector;

/**
 * An axis of a rectangular chart: its scale (null: chosen by the chart), title and tic labels.
 */
public class NFAxis {

    private NFAxisRange scale;
    private NFLabel titleLabel = new NFLabel();
    private NFVector ticLabels = new NFVector();

    public NFAxisRange getScale() {
        return scale;
    }

    public void setScale(NFAxisRange scale) {
        this.scale = scale;
    }

    public NFLabel getTitleLabel() {
        return titleLabel;
    }

    public void setTitleLabel(NFLabel titleLabel) {
        this.titleLabel = titleLabel;
    }

    public NFVector getTicLabels() {
        return ticLabels;
    }

    public void setTicLabels(NFVector ticLabels) {
        this.ticLabels = ticLabels != null ? ticLabels : new NFVector();
    }
}
