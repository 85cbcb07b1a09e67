/*
 * Keeps five version-check settings as plain strings, one each for system definitions, tables,
 * timing intervals, tracking groups and tracking points. Nothing here parses or checks them, so
 * every value reaches its reader exactly as set, and each is null until its setter runs.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class PersistentObjectsConfig implements java.io.Serializable
{
    /**
     * A fixed serialVersionUID lets serialized copies stay readable after compatible field
     * changes, since Java compares this declared value instead of one computed from the class
     * shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Held as text rather than a boolean or number, so any interpretation of the value is left to
     * the code that reads it.
     */
    private String systemDefinitionVersionCheck;
    private String tableVersionCheck;
    private String timingIntervalVersionCheck;
    private String trackingGroupVersionCheck;
    private String trackingPointVersionCheck;

    public String getSystemDefinitionVersionCheck()
    {
        return systemDefinitionVersionCheck;
    }

    public void setSystemDefinitionVersionCheck(String systemDefinitionVersionCheck)
    {
        this.systemDefinitionVersionCheck = systemDefinitionVersionCheck;
    }

    public String getTableVersionCheck()
    {
        return tableVersionCheck;
    }

    public void setTableVersionCheck(String tableVersionCheck)
    {
        this.tableVersionCheck = tableVersionCheck;
    }

    public String getTimingIntervalVersionCheck()
    {
        return timingIntervalVersionCheck;
    }

    public void setTimingIntervalVersionCheck(String timingIntervalVersionCheck)
    {
        this.timingIntervalVersionCheck = timingIntervalVersionCheck;
    }

    public String getTrackingGroupVersionCheck()
    {
        return trackingGroupVersionCheck;
    }

    public void setTrackingGroupVersionCheck(String trackingGroupVersionCheck)
    {
        this.trackingGroupVersionCheck = trackingGroupVersionCheck;
    }

    public String getTrackingPointVersionCheck()
    {
        return trackingPointVersionCheck;
    }

    public void setTrackingPointVersionCheck(String trackingPointVersionCheck)
    {
        this.trackingPointVersionCheck = trackingPointVersionCheck;
    }
}
