/*
 * Holds one scheduled UCA: its ID, name and queue, plus timing beyond the minute, hour, day, month
 * and weekday that ScheduleParams supplies. A non-null timeToRun marks a one-off run; otherwise
 * the recurring fields apply, with the int fields left at -1 when unset. toString follows the same
 * split.
 */
package com.alvilin.data;

public class ScheduledUnderCoverAgent extends ScheduleParams {

    private java.math.BigDecimal id = null;
    private java.lang.String name = null;
    private java.lang.Integer queue = null;
    // fields for ONCE timetype
    private java.util.Date timeToRun = null;
    // fields for DAILY timetype
    private int dayfreq = -1;
    // fields for MONTHLY timetype
    private int calcQuantity = -1;
    /**
     * For both calcType and calcQuantity, -1 means unset, and toString prints the -1 as it is.
     */
    private int calcType = -1;


    public ScheduledUnderCoverAgent() {
        super();

    }

    public java.math.BigDecimal getId() {
        return id;
    }

    public void setId(java.math.BigDecimal v_id) {
        id = v_id;
    }

    public java.lang.String getName() {
        return name;
    }

    public void setName(java.lang.String v_name) {
        name = v_name;
    }

    public java.lang.Integer getQueue() {
        return queue;
    }

    public void setQueue(java.lang.Integer v_queue) {
        queue = v_queue;
    }

    public java.util.Date getTimeToRun() {
        return timeToRun;
    }

    public void setTimeToRun(java.util.Date v_timeToRun) {
        timeToRun = v_timeToRun;
    }

    public int getDayFreq() {
        return dayfreq;
    }

    public void setDayFreq(int v_dayfreq) {
        dayfreq = v_dayfreq;
    }

    public int getCalcQuantity() {
        return calcQuantity;
    }

    public void setCalcQuantity(int v_calcQuantity) {
        calcQuantity = v_calcQuantity;
    }

    public int getCalcType() {
        return calcType;
    }

    public void setCalcType(int v_calcType) {
        calcType = v_calcType;
    }

	/**
	 * With no timeToRun, prints every recurring field, including unset -1 values; once timeToRun
	 * is set, prints only the ID, name and that time. The queue is printed in neither case.
	 * Example: ID 5, name N and no run time give text starting UCA id = 5 name = "N" minute = and
	 * ending calc_type = -1 if calcType was never set.
	 */
	public String toString() {
		String retStr = null;
		if (this.timeToRun == null) {
			retStr = "UCA id = " + this.getId() + " name = \"" + this.getName() + "\" minute = " + this.getMinute() + " hour = " + this.getHour() + " day = " + this.getDay() + " month = "
					+ this.getMonth() + " weekday = " + this.getWeekDay() + " dayfreq = " + this.getDayFreq() + " calc_quantity = " + this.getCalcQuantity() + " calc_type = "
					+ this.getCalcType();
		} else {
			retStr = "UCA id = " + this.getId() + " name = \"" + this.getName() + "\" timeToRun = " + this.getTimeToRun().toString();
		}
		return retStr;
	}
}
