/*
 * Stand-in for the commercial NetCharts charting library (not to be had): only the members the
 * chart helpers (com.alvilin.core.chart.netcharts) call. The charts are drawn for real by JFreeChart.
 */
package netcharts.pro.charts.dial;

import netcharts.pro.common.NFAxisRange;
import netcharts.pro.common.NFVector;

/**
 * The dial of a dial chart: its scale, tic labels, hands (NFDialHand) and sectors (NFDialSector).
 */
public class NFDial {

    private NFVector hands = new NFVector();
    private NFVector sectors = new NFVector();
    private NFVector ticLabels = new NFVector();
    private NFAxisRange scale;
    private boolean modified;

    public NFVector getHands() {
        return hands;
    }

    public void setHands(NFVector hands) {
        this.hands = hands != null ? hands : new NFVector();
    }

    public NFVector getSectors() {
        return sectors;
    }

    public void setSectors(NFVector sectors) {
        this.sectors = sectors != null ? sectors : new NFVector();
    }

    public NFVector getTicLabels() {
        return ticLabels;
    }

    public void setTicLabels(NFVector ticLabels) {
        this.ticLabels = ticLabels != null ? ticLabels : new NFVector();
    }

    /**
     * The scale of the dial, or null to span the sectors and hands.
     */
    public NFAxisRange getScale() {
        return scale;
    }

    public void setScale(NFAxisRange scale) {
        this.scale = scale;
    }

    /**
     * Marks the dial as changed, to be drawn anew.
     */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }
}
