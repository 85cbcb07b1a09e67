/*
 * Wraps one GUID string, fixed at construction, as a serializable search criterion; no format
 * check is made on it.
 */
package com.alvilin.server.ejb.persistence;

/**
 * Selects objects by their GUID.
 */
public class FindByGuidFilter implements Filter
{
    private static final long serialVersionUID = 1L;

    private final String guid;

    public FindByGuidFilter(String guid)
    {
        this.guid = guid;
    }

    public String getGuid()
    {
        return guid;
    }

    public String toString()
    {
        return "FindByGuidFilter(guid=" + guid + ')';
    }
}
