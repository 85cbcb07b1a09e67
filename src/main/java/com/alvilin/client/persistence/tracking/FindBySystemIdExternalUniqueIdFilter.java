/*
 * Carries a system id and one external unique id as a query filter; both are fixed at construction
 * and are only read back through the getters and toString.
 */
package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.ejb.persistence.Filter;

/** A filter matching records of one system with one external unique id */
public class FindBySystemIdExternalUniqueIdFilter implements Filter
{
    private static final long serialVersionUID = 1L;

    private final ID<POType.Perf.SystemDefinition> systemId;
    private final String externalUniqueId;

    /**
     * Neither argument is checked, so a null is stored as given and later prints as null in
     * toString.
     */
    public FindBySystemIdExternalUniqueIdFilter(ID<POType.Perf.SystemDefinition> systemId, String externalUniqueId)
    {
        this.systemId = systemId;
        this.externalUniqueId = externalUniqueId;
    }

    public ID<POType.Perf.SystemDefinition> getSystemId()
    {
        return systemId;
    }

    public String getExternalUniqueId()
    {
        return externalUniqueId;
    }

    /**
     * Prints the fully qualified class name, then both fields in parentheses.
     */
    public String toString()
    {
        return getClass().getName() + "(" + "systemId=" + systemId + ", " + "externalUniqueId=" + externalUniqueId + ")";
    }
}
