/*
 * Holds one snapshot of a branch as six lookup tables: version summaries grouped by type and then
 * by ID, dependencies indexed both by source and by local target, metadata keyed by an (ID, name)
 * pair, and object references indexed both by Reference and by UUID. The public constructor builds
 * these tables from flat inputs. concreteCopyOf instead reads any other AbstractSnapshotContext,
 * such as a delta context, into the same form. Either way every table is wrapped unmodifiable at
 * the end, so the package-private getters hand out read-only views.
 */
package com.alvilin.server.ejb.persistence.versioning;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POReference;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.TWUUID;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * A ConcreteSnapshotContext is the complete picture of a snapshot.  The data structures
 * are not immutable but they are not modifiable either, they are built complete and then
 * pointed to unmodifiable containers.
 */
public class ConcreteSnapshotContext extends AbstractSnapshotContext {
    /**
     * The outer key is the object type and the inner key is the object ID; the table is filled
     * only while a constructor runs.
     */
    private Map<POType.WithUUID, Map<ID, POVersionSummary>> poSnapshots = CollectionsFactory.newHashMap();
    private Map<ID, Collection<PODependency>> dependents = CollectionsFactory.newHashMap();
    private Map<ID, Collection<PODependency>> dependsOn = CollectionsFactory.newHashMap();
    private Map<Pair<ID, String>, String> poMetadata = CollectionsFactory.newHashMap();
    /**
     * Holds the same POReference values as poReferencesByUUID, re-keyed by their Reference; the
     * public constructor derives it rather than taking it as input.
     */
    private Map<Reference, POReference> poReferences = CollectionsFactory.newHashMap();
    private Map<TWUUID, POReference> poReferencesByUUID = CollectionsFactory.newHashMap();

    @SuppressWarnings("unchecked")
    Map<POType.WithUUID, Map<ID, POVersionSummary>> getPOVersionSummariesMap() {
        return poSnapshots;
    }

    @SuppressWarnings("unchecked")
    Map<ID, Collection<PODependency>> getDependentsMap() {
        return dependents;
    }

    public ConcreteSnapshotContext(ID<POType.Branch> branchId, ID<POType.Snapshot> snapshotId, long seqNum) {
        super(branchId, snapshotId, seqNum);
    }

    Map<Pair<ID, String>, String> getPOMetadataMap() {
        return poMetadata;
    }

    Map<Reference, POReference> getPOReferenceMap() {
        return poReferences;
    }

    Map<TWUUID, POReference> getPOReferenceByUUIDMap() {
        return poReferencesByUUID;
    }

    /**
     * The metadata and by-UUID maps are adopted as passed rather than rebuilt. The other tables
     * are derived from the collections. Example: summaries (T,1), (T,2) and (U,3) become {T:{1,2},
     * U:{3}}, and a later summary with the same type and ID replaces the earlier one.
     */
    public ConcreteSnapshotContext(ID<POType.Branch> branchId, ID<POType.Snapshot> snapshotId, long seqNum,
                                   Collection<POVersionSummary> versionSummaries,
                                   Map<Pair<ID, String>, String> metadata, Map<TWUUID, POReference> poReferencesByUUID,
                                   Collection<PODependency> dependsOn) {
        super(branchId, snapshotId, seqNum);
        for (POVersionSummary versionSummary : versionSummaries) {
            Map<ID, POVersionSummary> typeMap = poSnapshots.get(versionSummary.getType());
            if (typeMap == null) {
                // Each type's group starts as an empty mutable map that the loop then fills.
                typeMap = CollectionsFactory.newHashMap(Collections.<ID,POVersionSummary>emptyMap());
                poSnapshots.put(versionSummary.getType(), typeMap);
            }
            typeMap.put(versionSummary.getId(), versionSummary);
        }

        poMetadata = metadata;

        this.poReferencesByUUID = poReferencesByUUID;

        // Filled through the getter, which still returns the mutable hash map here because
        // wrapping happens only at the end of the constructor.
        for(POReference ref : poReferencesByUUID.values()) {
            getPOReferenceMap().put(ref.getRef(), ref);
        }

        // Every dependency is listed under its source ID, and also under its target ID only when
        // the target reference is local. Example: A depending on a local B yields dependsOn
        // {A:[d]} and dependents {B:[d]}. A non-local target leaves dependents unchanged.
        for(PODependency dep: dependsOn) {
            final Reference targetRef = dep.getTargetReference();
            final ID id = dep.getSourceId();
            Collection<PODependency> depList = this.dependsOn.get(id);
            if (depList == null) {
                depList = CollectionsFactory.newArrayList();
                this.dependsOn.put(id, depList);
            }
            depList.add(dep);

            final ID targetId = Reference.getTargetId(targetRef);
            Collection<PODependency> depReferences = dependents.get(targetId);
            if (Reference.isLocal(targetRef)) {
                if (depReferences==null) {
                    depReferences = CollectionsFactory.newArrayList();
                    dependents.put(targetId, depReferences);
                }
                depReferences.add(dep);
            }
        }

        // Wrapping must come last, since the loops above write through these fields and put on a
        // wrapped map throws UnsupportedOperationException.
        this.poSnapshots = Collections.unmodifiableMap(this.poSnapshots);
        this.dependents = Collections.unmodifiableMap(this.dependents);
        this.dependsOn = Collections.unmodifiableMap(this.dependsOn);
        this.poMetadata = Collections.unmodifiableMap(this.poMetadata);
        this.poReferences = Collections.unmodifiableMap(this.poReferences);
        this.poReferencesByUUID = Collections.unmodifiableMap(this.poReferencesByUUID);
    }

    public static ConcreteSnapshotContext concreteCopyOf(AbstractSnapshotContext copyFrom) {
        return new ConcreteSnapshotContext(copyFrom);
    }

    /**
     * Reads the source only through its package-private getters, so whatever maps it exposes,
     * including a delta context's, are read into new hash maps. Each per-type summary map is
     * wrapped individually as well as the outer map.
     */
    private ConcreteSnapshotContext(AbstractSnapshotContext copyFrom) {

        super(copyFrom.getBranchId(), copyFrom.getSnapshotId(), copyFrom.getEventSequence());

        for(Map.Entry<POType.WithUUID, Map<ID, POVersionSummary>> entry : copyFrom.getPOVersionSummariesMap().entrySet())
            poSnapshots.put(entry.getKey(),
                            Collections.unmodifiableMap(CollectionsFactory.newHashMap(entry.getValue())));
        // The outer map is wrapped only after the loop has put every type.
        this.poSnapshots = Collections.unmodifiableMap(this.poSnapshots);
        this.poMetadata = Collections.unmodifiableMap(CollectionsFactory.newHashMap(copyFrom.getPOMetadataMap()));

        this.poReferences = Collections.unmodifiableMap(CollectionsFactory.newHashMap(copyFrom.getPOReferenceMap()));

        this.poReferencesByUUID = Collections.unmodifiableMap(CollectionsFactory.newHashMap(copyFrom.getPOReferenceByUUIDMap()));

        this.dependsOn = Collections.unmodifiableMap(CollectionsFactory.newHashMap(copyFrom.getDependsOnMap()));

        this.dependents = Collections.unmodifiableMap(CollectionsFactory.newHashMap(copyFrom.getDependentsMap()));
    }

    Map<ID, Collection<PODependency>> getDependsOnMap() {
        return dependsOn;
    }
}
