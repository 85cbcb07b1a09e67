/*
 * Immutable triple of a snapshot id, a system definition id and an external unique id, naming a
 * single record to match. Nothing is checked for null, and toString lists all three values after
 * the class name.
 */
package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.ejb.persistence.Filter;

/** A filter matching the record of one snapshot on one system with one external unique id */
public class FindBySnapshotIdSystemIdExternalUniqueIdFilter implements Filter
{
    private static final long serialVersionUID = 1L;

    private final ID<POType.Snapshot> snapshotId;
    private final ID<POType.Perf.SystemDefinition> systemId;
    /**
     * A plain string key, in contrast to the typed ID of the other two fields.
     */
    private final String externalUniqueId;

    public FindBySnapshotIdSystemIdExternalUniqueIdFilter(ID<POType.Snapshot> snapshotId, ID<POType.Perf.SystemDefinition> systemId, String externalUniqueId)
    {
        this.snapshotId = snapshotId;
        this.systemId = systemId;
        this.externalUniqueId = externalUniqueId;
    }

    public ID<POType.Snapshot> getSnapshotId()
    {
        return snapshotId;
    }

    public ID<POType.Perf.SystemDefinition> getSystemId()
    {
        return systemId;
    }

    public String getExternalUniqueId()
    {
        return externalUniqueId;
    }

    public String toString()
    {
        return getClass().getName() + "(" + "snapshotId=" + snapshotId + ", " + "systemId=" + systemId + ", " + "externalUniqueId=" + externalUniqueId + ")";
    }
}
