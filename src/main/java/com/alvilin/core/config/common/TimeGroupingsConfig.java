/*
 * Wraps the settings file's array of TimeGroupingConfig entries from the performance server
 * package; the field starts null, and the getter returns the very array last passed to the setter.
 */
package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.performanceserver.TimeGroupingConfig;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class TimeGroupingsConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private TimeGroupingConfig[] timeGrouping;

    public TimeGroupingConfig[] getTimeGrouping()
    {
        return timeGrouping;
    }

    public void setTimeGrouping(TimeGroupingConfig[] timeGrouping)
    {
        this.timeGrouping = timeGrouping;
    }
}
