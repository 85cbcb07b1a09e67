/*
 * Carries a system id and a collection of external unique ids as a query filter; both are set once
 * at construction and read back through the getters and toString.
 */
package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.ejb.persistence.Filter;

import java.util.Collection;

/** A filter matching records of one system with any of some external unique ids */
public class FindBySystemIdExternalUniqueIdsFilter implements Filter
{
    private static final long serialVersionUID = 1L;

    private final ID<POType.Perf.SystemDefinition> systemId;
    private final Collection<String> euids;

    /**
     * The collection is kept by reference, not copied, so the caller's later changes show through
     * getEuids and toString. A null or empty collection is stored as given.
     */
    public FindBySystemIdExternalUniqueIdsFilter(ID<POType.Perf.SystemDefinition> systemId, Collection<String> euids)
    {
        this.systemId = systemId;
        this.euids = euids;
    }

    public ID<POType.Perf.SystemDefinition> getSystemId()
    {
        return systemId;
    }

    public Collection<String> getEuids()
    {
        return euids;
    }

    public String toString()
    {
        return getClass().getName() + "(" + "systemId=" + systemId + ", " + "euids=" + euids + ")";
    }
}
