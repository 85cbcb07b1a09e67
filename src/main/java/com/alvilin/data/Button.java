/*
 * Serializable holder for a button's routing sequence, display order, visibility flag, label and
 * tool tip, read and written through plain accessors; CoachButton builds on it.
 */
package com.alvilin.data;

import java.io.Serializable;
import java.math.BigDecimal;

public class Button  implements Serializable
{

    protected BigDecimal   routingSeq   = null;
    /**
     * Stays -1 until setDisplayOrder is called; getDisplayOrder and setDisplayOrder read and write
     * this field.
     */
    protected int          order        = -1;
    /**
     * Exposed as isDisplayable and setIsDisplayable, and false until set.
     */
    protected boolean      flgDisplay   = false;
    protected String       label        = null;
    protected String       toolTip      = null;

    public Button() { }

    public BigDecimal getRoutingSeq() {
        return this.routingSeq;
    }

    public void setRoutingSeq(BigDecimal v_routingSeq) {
        this.routingSeq = v_routingSeq;
    }

    public int getDisplayOrder() {
        return this.order;
    }

    public void setDisplayOrder(int v_order) {
        this.order = v_order;
    }

    public boolean isDisplayable() {
        return this.flgDisplay;
    }

    public void setIsDisplayable(boolean v_flgDisplay) {
        this.flgDisplay = v_flgDisplay;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String v_label) {
        this.label = v_label;
    }

    public String getToolTip() {
        return this.toolTip;
    }

    public void setToolTip(String v_toolTip) {
        this.toolTip = v_toolTip;
    }

} // Button
