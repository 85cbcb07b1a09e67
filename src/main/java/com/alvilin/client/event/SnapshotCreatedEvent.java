/*
 * Carries the ids of a newly created snapshot and of its branch, plus the EventSequence it was
 * given. The sequence is passed up to SequencedEvent and read back through getSequence(). All
 * three values are set once in the constructor and never change.
 */
package com.alvilin.client.event;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/**
 * A new snapshot was created on a branch (every save on a branch's tip creates one).
 */
public class SnapshotCreatedEvent extends SequencedEvent
{
    private static final long serialVersionUID = 1L;

    private final ID<POType.Branch> branchId;
    private final ID<POType.Snapshot> snapshotId;

    public SnapshotCreatedEvent(ID<POType.Branch> branchId, ID<POType.Snapshot> snapshotId, EventSequence sequence)
    {
        super(sequence);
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

    /**
     * Returns the same value as getSequence(); it only gives that value a second name.
     */
    public EventSequence getEventSequence()
    {
        return getSequence();
    }

    @Override
    public String toString()
    {
        // Uses the runtime class's simple name, so a subclass prints under its own name with the
        // same three values.
        return getClass().getSimpleName() + "(branchId=" + branchId + ", snapshotId=" + snapshotId + ", sequence=" + getSequence() + ")";
    }
}
