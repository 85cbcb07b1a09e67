/*
 * Carries a single system id as a query filter; it is fixed at construction and read back through
 * getSystemId and toString.
 */
package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.ejb.persistence.Filter;

/** A filter matching records of one system */
public class FindBySystemIdFilter implements Filter
{
    private static final long serialVersionUID = 1L;

    private final ID<POType.Perf.SystemDefinition> systemId;

    public FindBySystemIdFilter(ID<POType.Perf.SystemDefinition> systemId)
    {
        this.systemId = systemId;
    }

    public ID<POType.Perf.SystemDefinition> getSystemId()
    {
        return systemId;
    }

    /**
     * Prints the fully qualified class name with systemId in parentheses; a null id prints as
     * null.
     */
    public String toString()
    {
        return getClass().getName() + "(" + "systemId=" + systemId + ")";
    }
}
