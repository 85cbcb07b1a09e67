/*
 * Immutable pair of a snapshot id and a system definition id that a persistence filter matches
 * records against. Neither id is checked for null; toString shows the class name followed by both
 * ids.
 */
package com.alvilin.client.persistence.tracking;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.ejb.persistence.Filter;

/** A filter matching records of one snapshot on one system */
public class FindBySnapshotIdAndSystemIdFilter implements Filter
{
    private static final long serialVersionUID = 1L;

    private final ID<POType.Snapshot> snapshotId;
    private final ID<POType.Perf.SystemDefinition> systemId;

    public FindBySnapshotIdAndSystemIdFilter(ID<POType.Snapshot> snapshotId, ID<POType.Perf.SystemDefinition> systemId)
    {
        this.snapshotId = snapshotId;
        this.systemId = systemId;
    }

    public ID<POType.Snapshot> getSnapshotId()
    {
        return snapshotId;
    }

    public ID<POType.Perf.SystemDefinition> getSystemId()
    {
        return systemId;
    }

    public String toString()
    {
        return getClass().getName() + "(" + "snapshotId=" + snapshotId + ", " + "systemId=" + systemId + ")";
    }
}
