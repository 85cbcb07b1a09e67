/*
 * Carries a single snapshot ID as a Filter, so POs can be restricted to that snapshot. The value
 * is set once in the constructor and only read afterwards.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/**
 * Filter to restrict POs by snapshot id.
 */
public class FindBySnapshotIdFilter implements Filter {

    private ID<POType.Snapshot> snapshotId;

    /**
     * Stores the ID without checking it for null.
     */
    public FindBySnapshotIdFilter( ID<POType.Snapshot> snapshotId) {
        this.snapshotId = snapshotId;
    }

    public ID<POType.Snapshot> getSnapshotId() {
        return snapshotId;
    }

    @Override
    public String toString() {
        return "FindBySnapshotIdFilter(snapshotId=" + snapshotId + ")";
    }
}
