/*
 * Keeps four strings for reading, inserting and updating processing state and for reading
 * traversals, each set and read on its own with no checks.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class SLAProcessingConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String readProcessingStateQuery;
    /**
     * Unlike the two read fields, the insert and update fields lack a Query suffix, so their bean
     * property names are insertProcessingState and updateProcessingState.
     */
    private String insertProcessingState;
    private String updateProcessingState;
    private String readTraversalsQuery;

    public String getReadProcessingStateQuery()
    {
        return readProcessingStateQuery;
    }

    public void setReadProcessingStateQuery(String readProcessingStateQuery)
    {
        this.readProcessingStateQuery = readProcessingStateQuery;
    }

    public String getInsertProcessingState()
    {
        return insertProcessingState;
    }

    public void setInsertProcessingState(String insertProcessingState)
    {
        this.insertProcessingState = insertProcessingState;
    }

    public String getUpdateProcessingState()
    {
        return updateProcessingState;
    }

    public void setUpdateProcessingState(String updateProcessingState)
    {
        this.updateProcessingState = updateProcessingState;
    }

    /**
     * Returns null until setReadTraversalsQuery runs; no default is supplied.
     */
    public String getReadTraversalsQuery()
    {
        return readTraversalsQuery;
    }

    public void setReadTraversalsQuery(String readTraversalsQuery)
    {
        this.readTraversalsQuery = readTraversalsQuery;
    }
}
