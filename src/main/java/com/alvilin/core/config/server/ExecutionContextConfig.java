/*
 * Holds three query strings, for load, update and clean steps, each behind its own getter and
 * setter. All start null and are stored without checks.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class ExecutionContextConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the setter accepts any string, including empty.
     */
    private String loadQuery;
    private String updateQuery;
    /**
     * Independent of the load and update strings; nothing here runs the three in any order.
     */
    private String cleanQuery;

    public String getLoadQuery()
    {
        return loadQuery;
    }

    public void setLoadQuery(String loadQuery)
    {
        this.loadQuery = loadQuery;
    }

    public String getUpdateQuery()
    {
        return updateQuery;
    }

    public void setUpdateQuery(String updateQuery)
    {
        this.updateQuery = updateQuery;
    }

    public String getCleanQuery()
    {
        return cleanQuery;
    }

    public void setCleanQuery(String cleanQuery)
    {
        this.cleanQuery = cleanQuery;
    }
}
