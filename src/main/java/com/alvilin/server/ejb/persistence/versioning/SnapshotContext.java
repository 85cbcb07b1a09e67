/*
 * Defines read-only queries over one snapshot on a branch: which PO types it holds, the version
 * summaries of its POs by type or by ID, the dependency links between POs, per-PO metadata,
 * references, and the snapshot's event sequence. MutableSnapshotContext extends this interface
 * with the mutation methods, so code given a mutable context can use every query here as well.
 */
package com.alvilin.server.ejb.persistence.versioning;

import com.alvilin.client.event.EventSequence;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POReference;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.TWUUID;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Provides access to data about a snapshot object.
 */
public interface SnapshotContext {
    public ID<POType.Branch> getBranchId();

    public ID<POType.Snapshot> getSnapshotId();

    public Collection<POType.WithUUID> getPOTypes();

    public Collection<POVersionSummary> getPOVersionSummaries(POType.WithUUID type);

    public Map<ID, POVersionSummary> getPOVersionSummaries(Collection<ID> ids);
    
    public <T extends POType.WithUUID<T>> POVersionSummary<T> getPOVersionSummary (ID<T> id);
    
    public Collection<PODependency> getDependents(ID id);

    public Collection<PODependency> getAllDependents(ID id);

    public Collection<PODependency> getDependsOn(ID id);

    public String getNonConflictingName(POType.WithUUID type, String name, ID... exceptIDs);

    public String getPOMetadata(ID po, String key);

    public <T extends POType.WithUUID<T>> POReference<T> getPOReference(Reference<T> ref);

    public <T extends POType.WithUUID<T>>Reference<T> getReference(T po, TWUUID uuid);

    public EventSequence getEventSequence();
    
    public Map<String, String> getAllPOMetadata(ID po);
    
    public Set<ID> getObjectTree(ID uninformedHomeID);
}
