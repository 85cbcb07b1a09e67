package com.alvilin.server.core.pse.impl;

import java.io.Serializable;

/**
 * Settings of a process search engine: the qualifier (schema name) of its tables, whether business
 * data is read from the pivot table, and the subquery templates that find the groups a user may
 * search ({0} is the user's database id).
 */
public class ProcessSearchEngineConfig implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Passed to ProcessSearchSchema when the engine is built. Setting it later does not change an
     * engine that already exists.
     */
    private String tableQualifier;
    /**
     * When true, the engine reads business data properties that the query has not registered from
     * pivot columns, under the aliases made by dbAliasForColumnName.
     */
    private boolean usePivotTable;
    private String searchableGroupsByUser;
    private String searchableGroupsByGroup;

    /**
     * No setter validates its value, and fields that are never set stay null or false.
     */
    public String getTableQualifier()
    {
        return tableQualifier;
    }

    public void setTableQualifier(String tableQualifier)
    {
        this.tableQualifier = tableQualifier;
    }

    public boolean isUsePivotTable()
    {
        return usePivotTable;
    }

    public void setUsePivotTable(boolean usePivotTable)
    {
        this.usePivotTable = usePivotTable;
    }

    public String getSearchableGroupsByUser()
    {
        return searchableGroupsByUser;
    }

    public void setSearchableGroupsByUser(String searchableGroupsByUser)
    {
        this.searchableGroupsByUser = searchableGroupsByUser;
    }

    public String getSearchableGroupsByGroup()
    {
        return searchableGroupsByGroup;
    }

    public void setSearchableGroupsByGroup(String searchableGroupsByGroup)
    {
        this.searchableGroupsByGroup = searchableGroupsByGroup;
    }
}
