/*
 * Carries the ids of a changed snapshot and of its branch as a DistributedEvent. Unlike
 * SnapshotCreatedEvent it holds no EventSequence, and both ids are fixed at construction.
 */
package com.alvilin.client.event;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/**
 * Data of an existing snapshot (name, state, archive flag ...) changed.
 */
public class SnapshotModifiedEvent extends DistributedEvent
{
    private static final long serialVersionUID = 1L;

    private final ID<POType.Branch> branchId;
    private final ID<POType.Snapshot> snapshotId;

    public SnapshotModifiedEvent(ID<POType.Branch> branchId, ID<POType.Snapshot> snapshotId)
    {
        this.branchId = branchId;
        this.snapshotId = snapshotId;
    }

    public ID<POType.Branch> getBranchId()
    {
        return branchId;
    }

    public ID<POType.Snapshot> getSnapshotId()
    {
        return snapshotId;
    }

    @Override
    public String toString()
    {
        // The class name is written out as fixed text, so a subclass would still print as
        // SnapshotModifiedEvent.
        return "SnapshotModifiedEvent(branchId=" + branchId + ", snapshotId=" + snapshotId + ")";
    }
}
