package com.alvilin.data;

import java.io.Serializable;

/**
 * The calendar fields of a recurring schedule: the minutes, hours, days of month, months and
 * weekdays it runs at. A null field is unset.
 */
public class ScheduleParams implements Serializable
{
    /**
     * Serialized schedules can only be read back while this value matches, so change it only with
     * an incompatible change to the fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each field keeps the text exactly as set. Nothing here checks its format or range.
     */
    private String minute = null;
    private String hour = null;
    private String day = null;
    private String month = null;
    private String weekDay = null;

    public ScheduleParams()
    {
    }

    public String getMinute()
    {
        return minute;
    }

    public void setMinute(String minute)
    {
        this.minute = minute;
    }

    public String getHour()
    {
        return hour;
    }

    public void setHour(String hour)
    {
        this.hour = hour;
    }

    public String getDay()
    {
        return day;
    }

    public void setDay(String day)
    {
        this.day = day;
    }

    public String getMonth()
    {
        return month;
    }

    public void setMonth(String month)
    {
        this.month = month;
    }

    public String getWeekDay()
    {
        return weekDay;
    }

    public void setWeekDay(String weekDay)
    {
        this.weekDay = weekDay;
    }
}
