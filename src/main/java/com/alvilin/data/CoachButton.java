/*
 * Extends Button with a check-mark display flag, an allow-uncheck flag, a description and a
 * completion date, all through plain accessors.
 */
package com.alvilin.data;

import java.util.Date;

/**
 * A class to support buttons in coaches
 *
 */
public class CoachButton extends Button
{

    private boolean flgDisplayCheck = false;
    private boolean flgAllowUnCheck = false;
    private String        description = null;
    private Date         dateCompleted = null;

    /**
     * After Button's constructor sets its own defaults, resets the four added fields to the same
     * values their initializers give.
     */
    public CoachButton() {
        super();
        this.flgDisplayCheck = false;
        this.flgAllowUnCheck = false;
        this.description     = null;
        this.dateCompleted   = null;
    }

    public boolean isDisplayCheck() {
        return this.flgDisplayCheck;
    }

    public void setDisplayCheck(boolean v_flgDisplayCheck) {
        this.flgDisplayCheck = v_flgDisplayCheck;
    }

    public boolean isAllowUnCheck() {
        return this.flgAllowUnCheck;
    }

    public void setAllowUnCheck(boolean v_flgAllowUnCheck) {
        this.flgAllowUnCheck = v_flgAllowUnCheck;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String v_description) {
        this.description = v_description;
    }

    public Date getDateCompleted() {
        return this.dateCompleted;
    }

    /**
     * Stores the given Date reference itself, so later changes the caller makes to that Date show
     * through getDateCompleted.
     */
    public void setDateCompleted(Date v_dateCompleted) {
        this.dateCompleted = v_dateCompleted;
    }

} // CoachButton
