package com.alvilin.server.ejb.persistence.versioning;

import com.alvilin.client.event.SnapshotCreatedEvent;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;

/**
 * Provides access to a mutable view of the snapshot being mutated.
 * Changes are relative to the initial persisted element's snapshot and are
 * reflected in the SnapshotCreatedEvent that is built for the snapshot as a whole.
 * Most mutation methods of non-ROBJ objects take ID since a PO may not be created
 * yet. Even though an ID that represents the PO is passed, it is only guaranteed to be
 * definitely present during the mutation action. Any action taken on the ID
 * (namely, calling {@link #isAdded(ID)}, {@link #isDeleted(ID)}, {@link #isModified(ID)}
 * outside the mutation block is not guaranteed to return a valid or sensical result.
 */
public interface MutableSnapshotContext extends SnapshotContext {
    /**
     * True if the PO with this ID already has a change recorded during the current mutation, as
     * opposed to being unchanged from the initial persisted snapshot.
     */
    public boolean isAlreadyModified(ID id);

    public void delete(ID id);

    /**
     * Bulk form of delete; every ID in the collection shares the same PO type X.
     */
    public <X extends POType.WithUUID<X>> void delete(Collection<ID<X>> ids);

    /**
     * Replaces the snapshot's entry for the PO identified by the summary's ID, and the change is
     * reflected in the snapshot created event.
     */
    public void update(POVersionSummary vs);

    public void update(Collection<POVersionSummary> vs);
    
    public void setSnapshotDescription(String description);


    public void setSnapshotName(String name);

    public void setSnapshotRepositoryBranchID(ID<POType.Branch> branch);

    /**
     * Overrides the creation date recorded for the snapshot, for callers that carry a date over
     * from another snapshot.
     */
    public void setOriginalSnapshotCreationDate(Timestamp date);

    public void setPOMetadata(ID po, String key, String value);

    public <T extends POType.WithUUID<T>> String getDBValue(Reference<T> ref);

    /**
     * Replaces the dependency list of the given PO with the supplied collection.
     */
    public <T extends POType.WithUUID<T>> void updateDependsOn(ID<T> id, Collection<PODependency> ref);
    
    public boolean isRollback();

    /**
     * Marks the mutation so that isRollback reports true; callers check isRollback to see if this
     * happened.
     */
    public void rollback();
    
    /**
     * @return An event representing the current state of the snapshot for the provided branch. Do not
     * cache this event as it changes with each mutation during the mutation closure and is undefined
     * before the mutation occurs.
     */
    public SnapshotCreatedEvent getSnapshotCreatedEvent();
    
    /**
     * Get the current snapshot created event for the default repository branch during this mutation action.
     */
    public SnapshotCreatedEvent getCurrentDefaultSnapshotCreatedEvent() throws AlraNoException;
    
    /**
     * Indicates if a PO with the given ID will be added during this mutation action.
     */
    public boolean isAdded(ID id);
    
    /**
     * Indicates if a PO with the given ID is being deleted during this mutation action.
     */
    public boolean isDeleted(ID id);
    
    /**
     * Indicates if any PO with the given ID is being added, modified or deleted during this mutation action.
     */
    public boolean isModified(ID id);

    /**
     * Validates the entire snapshot. Note that this could be a lengthy process.
     * @throws AlraNoException if there are any validation problems found in the snapshot.
     */
    public void validateSnapshot() throws AlraNoException;
    
    /**
     * Deeply copy another snapshot into this one. The snapshot being copied to 
     * must be empty. 
     * @param sourceSnapData the snapshot to copy into the target (this) snapshot.
     */
    public void copyFrom(SnapshotContext sourceSnapData);
    
    /**
     * Sets every metadata entry of the PO in one call, rather than one key at a time as
     * setPOMetadata does.
     */
    public void setAllPOMetadata(ID po, Map<String, String> metaDataMap);

    /**
     * Sets the last good states so they can be restored if mutation updates fail.
     */
    public void setLastGoodStates(Map<Reference, String> lastGoodStates);
}
