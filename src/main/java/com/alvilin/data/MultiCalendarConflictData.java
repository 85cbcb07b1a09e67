/*
 * Carries a conflicting calendar entry in four public fields that callers set directly;
 * worktimeMode starts at -1 and the others at null.
 */
package com.alvilin.data;

import java.util.Calendar;

/**
 * Holds the calendar entry data of a conflict.
 */
public class MultiCalendarConflictData
{
	public Calendar recipDate = null;
	public String specialDay = null;
	public int worktimeMode = -1;
	public String worktime = null;

	public MultiCalendarConflictData()
	{
	}

	public String toString()
	{
		return "recipDate=" + this.recipDate + " specialDay=" + this.specialDay
			+ " worktimeMode=" + this.worktimeMode + " worktime=" + this.worktime;
	}
}
