/*
 * Carries three string settings for a default work schedule, stored exactly as given, with no
 * parsing or cross-checks among them.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class DefaultWorkScheduleConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Kept as a raw string; nothing here checks that it names a valid zone.
     */
    private String timeZone;
    /**
     * Null until set, like the other two fields; the getter then hands back null unchanged.
     */
    private String timeSchedule;
    private String holidaySchedule;

    public String getTimeZone()
    {
        return timeZone;
    }

    public void setTimeZone(String timeZone)
    {
        this.timeZone = timeZone;
    }

    public String getTimeSchedule()
    {
        return timeSchedule;
    }

    public void setTimeSchedule(String timeSchedule)
    {
        this.timeSchedule = timeSchedule;
    }

    public String getHolidaySchedule()
    {
        return holidaySchedule;
    }

    public void setHolidaySchedule(String holidaySchedule)
    {
        this.holidaySchedule = holidaySchedule;
    }
}
