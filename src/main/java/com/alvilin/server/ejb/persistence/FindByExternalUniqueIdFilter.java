/*
 * Holds one external unique id, set once, as a serializable search criterion.
 */
package com.alvilin.server.ejb.persistence;

/**
 * Selects objects by their external unique id.
 */
public class FindByExternalUniqueIdFilter implements Filter
{
    private static final long serialVersionUID = 1L;

    private final String externalUniqueId;

    public FindByExternalUniqueIdFilter(String externalUniqueId)
    {
        this.externalUniqueId = externalUniqueId;
    }

    public String getExternalUniqueId()
    {
        return externalUniqueId;
    }

    public String toString()
    {
        // Renders the class name and the value, so a null id shows as externalUniqueId=null.
        return "FindByExternalUniqueIdFilter(externalUniqueId=" + externalUniqueId + ')';
    }
}
