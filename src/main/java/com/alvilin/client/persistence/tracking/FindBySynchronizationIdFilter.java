package com.alvilin.client.persistence.tracking;

import com.alvilin.server.ejb.persistence.Filter;

/** A filter matching load traces by the synchronization id (euid) of the load */
public class FindBySynchronizationIdFilter implements Filter
{
    private static final long serialVersionUID = 1L;

    /**
     * Stored exactly as passed, with no trimming or null check here.
     */
    private final String synchronizationId;

    public FindBySynchronizationIdFilter(String synchronizationId)
    {
        this.synchronizationId = synchronizationId;
    }

    public String getSynchronizationId()
    {
        return synchronizationId;
    }

    public String toString()
    {
        // String concatenation prints a null id as "null".
        return getClass().getName() + "(" + "synchronizationId=" + synchronizationId + ")";
    }
}
