package com.alvilin.server.core.pse.impl;

import com.alvilin.utility.db.DatabaseType;

/**
 * The process search schema (columns, joins and document constraints of the process search) for
 * a search engine whose tables live under the given qualifier. A null or empty qualifier means the
 * connection's default schema.
 */
public class ProcessSearchSchema extends com.alvilin.server.ejb.api.ProcessSearchSchema
{
    private final String tableQualifier;

    public ProcessSearchSchema(DatabaseType databaseType, String tableQualifier)
    {
        super(databaseType);
        this.tableQualifier = tableQualifier;
    }

    public String getTableQualifier()
    {
        return tableQualifier;
    }

    public boolean hasTableQualifier()
    {
        return tableQualifier != null && tableQualifier.length() > 0;
    }
}
