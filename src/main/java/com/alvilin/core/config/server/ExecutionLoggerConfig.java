/*
 * Holds three boolean switches, named after points before a job, after a job, and after post
 * assignment. Each starts false and is read through its own is-getter.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class ExecutionLoggerConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Java starts boolean fields at false, so all three switches stay off until their setters run.
     */
    private boolean logAfterDoPreAssignment;
    private boolean logAfterDoJob;
    /**
     * Independent of the other two; turning one on does not change the others.
     */
    private boolean logAfterDoPostAssignment;

    public boolean isLogAfterDoPreAssignment()
    {
        return logAfterDoPreAssignment;
    }

    public void setLogAfterDoPreAssignment(boolean logAfterDoPreAssignment)
    {
        this.logAfterDoPreAssignment = logAfterDoPreAssignment;
    }

    public boolean isLogAfterDoJob()
    {
        return logAfterDoJob;
    }

    public void setLogAfterDoJob(boolean logAfterDoJob)
    {
        this.logAfterDoJob = logAfterDoJob;
    }

    public boolean isLogAfterDoPostAssignment()
    {
        return logAfterDoPostAssignment;
    }

    public void setLogAfterDoPostAssignment(boolean logAfterDoPostAssignment)
    {
        this.logAfterDoPostAssignment = logAfterDoPostAssignment;
    }
}
