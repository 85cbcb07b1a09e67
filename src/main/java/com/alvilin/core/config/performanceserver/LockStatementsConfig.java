/*
 * Holds eight string properties named as locks. Four are system-level (data, definition, table and
 * overall system), two cover the tracking group and tracking point tables, and two cover the task
 * table and task. Each getter returns exactly what its setter stored, so unset entries stay null,
 * and nothing here checks, combines or orders them.
 */
package com.alvilin.core.config.performanceserver;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class LockStatementsConfig implements java.io.Serializable
{
    /**
     * The explicit version id keeps serialized copies loadable across compatible edits, such as
     * adding a lock property.
     */
    private static final long serialVersionUID = 1L;

    private String systemDataLock;
    private String systemDefinitionLock;
    private String systemTableLock;
    /**
     * Table-level and item-level names come in pairs, such as systemTableLock and systemLock or
     * taskTableLock and taskLock. They are still separate fields, so setting one never fills the
     * other.
     */
    private String systemLock;
    private String trackingGroupTableLock;
    private String trackingPointTableLock;
    private String taskTableLock;
    private String taskLock;

    public String getSystemDataLock()
    {
        return systemDataLock;
    }

    public void setSystemDataLock(String systemDataLock)
    {
        this.systemDataLock = systemDataLock;
    }

    public String getSystemDefinitionLock()
    {
        return systemDefinitionLock;
    }

    public void setSystemDefinitionLock(String systemDefinitionLock)
    {
        this.systemDefinitionLock = systemDefinitionLock;
    }

    public String getSystemTableLock()
    {
        return systemTableLock;
    }

    public void setSystemTableLock(String systemTableLock)
    {
        this.systemTableLock = systemTableLock;
    }

    public String getSystemLock()
    {
        return systemLock;
    }

    public void setSystemLock(String systemLock)
    {
        this.systemLock = systemLock;
    }

    public String getTrackingGroupTableLock()
    {
        return trackingGroupTableLock;
    }

    public void setTrackingGroupTableLock(String trackingGroupTableLock)
    {
        this.trackingGroupTableLock = trackingGroupTableLock;
    }

    public String getTrackingPointTableLock()
    {
        return trackingPointTableLock;
    }

    public void setTrackingPointTableLock(String trackingPointTableLock)
    {
        this.trackingPointTableLock = trackingPointTableLock;
    }

    public String getTaskTableLock()
    {
        return taskTableLock;
    }

    public void setTaskTableLock(String taskTableLock)
    {
        this.taskTableLock = taskTableLock;
    }

    public String getTaskLock()
    {
        return taskLock;
    }

    public void setTaskLock(String taskLock)
    {
        this.taskLock = taskLock;
    }
}
