package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class PerformanceDataSQLConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The insert statement is SQL text held as given, and it is null until set.
     */
    private String insertStatement;

    public String getInsertStatement()
    {
        return insertStatement;
    }

    public void setInsertStatement(String insertStatement)
    {
        this.insertStatement = insertStatement;
    }
}
