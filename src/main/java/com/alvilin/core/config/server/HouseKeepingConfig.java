/*
 * Holds two query strings, one for a file count and one for a task count. Both start null and are
 * stored without checks.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class HouseKeepingConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the setter takes any string.
     */
    private String fileCountQuery;
    /**
     * Independent of fileCountQuery; setting one leaves the other unchanged.
     */
    private String taskCountQuery;

    public String getFileCountQuery()
    {
        return fileCountQuery;
    }

    public void setFileCountQuery(String fileCountQuery)
    {
        this.fileCountQuery = fileCountQuery;
    }

    public String getTaskCountQuery()
    {
        return taskCountQuery;
    }

    public void setTaskCountQuery(String taskCountQuery)
    {
        this.taskCountQuery = taskCountQuery;
    }
}
