/*
 * Records a snapshot as changes on top of a concrete snapshot rather than as a full copy, and is
 * built only from a MutableSnapshotContextImpl's change maps for version summaries, metadata,
 * references and dependencies. When the mutable context's predecessor is itself a delta, that
 * predecessor's changes are combined with the new ones through DeltaMap.add and its concrete base
 * is inherited. Each delta therefore refers directly to a concrete context instead of forming a
 * chain of deltas. The getters return the same objects either as plain maps or as DeltaMaps, and
 * the next delta reads the DeltaMap forms when it combines.
 */
package com.alvilin.server.ejb.persistence.versioning;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.DeltaMap;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POReference;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.TWUUID;

import java.util.Collection;
import java.util.Map;

public class DeltaSnapshotContext extends AbstractSnapshotContext {
    /**
     * The concrete snapshot that the delta maps are relative to; it is shared with the predecessor
     * delta when there is one.
     */
    private final ConcreteSnapshotContext previousConcreteContext;

    private final Map<POType.WithUUID, DeltaMap<ID, POVersionSummary>> poVersionSummaries;
    private final DeltaMap<ID, Collection<PODependency>> dependsOn;
    private final DeltaMap<ID, Collection<PODependency>> dependents;
    private final DeltaMap<Pair<ID, String>, String> poMetadata;
    private final DeltaMap<Reference, POReference> poReferences;
    private final DeltaMap<TWUUID, POReference> poReferencesByUUID;

    public static DeltaSnapshotContext makeFrom(MutableSnapshotContextImpl mutableContext) {
        return new DeltaSnapshotContext(mutableContext);
    }

    private DeltaSnapshotContext(MutableSnapshotContextImpl copyFrom) {
        super(copyFrom.getBranchId(), copyFrom.getSnapshotId(), copyFrom.getEventSequence());

        final Map<POType.WithUUID, DeltaMap<ID, POVersionSummary>> poSnapshotsDeltas = copyFrom.getPOVersionSummariesDeltaMap();
        final DeltaMap<Pair<ID, String>, String> poMetadataDeltas = copyFrom.getPOMetadataDeltaMap();
        final DeltaMap<Reference, POReference> poReferenceDeltas = copyFrom.getPOReferenceDeltaMap();
        final DeltaMap<TWUUID, POReference> poReferenceByUUIDDeltas = copyFrom.getPOReferenceByUUIDDeltaMap();
        final DeltaMap<ID, Collection<PODependency>> dependenciesDeltas = copyFrom.getDependsOnDeltaMap();
        final DeltaMap<ID, Collection<PODependency>> dependentsDeltas = copyFrom.getDependentsDeltaMap();
        // Every type in the mutable context's summaries must have a change map, because only types
        // present in poSnapshotsDeltas are carried into this context. The assert fires only when
        // assertions are enabled, while the check below always throws.
        assert (poSnapshotsDeltas.keySet().containsAll(copyFrom.getPOVersionSummariesMap().keySet()));
        if (!poSnapshotsDeltas.keySet().containsAll(copyFrom.getPOVersionSummariesMap().keySet()))
            throw new IllegalStateException();

        AbstractSnapshotContext previousContext = copyFrom.getPreviousContext();
        // instanceof is false for null, so a missing predecessor takes the else branch and leaves
        // the base null.
        if (previousContext instanceof DeltaSnapshotContext) {
            final DeltaSnapshotContext previousDeltaContext = (DeltaSnapshotContext)copyFrom.getPreviousContext();

            previousConcreteContext = previousDeltaContext.getPreviousConcreteContext();

            poVersionSummaries = CollectionsFactory.newHashMap();
            // The result holds exactly the types of the new change maps. A type that has no prior
            // change map takes the new one as is.
            for (Map.Entry<POType.WithUUID, DeltaMap<ID,POVersionSummary>> entry: poSnapshotsDeltas.entrySet()) {
                final POType.WithUUID key = entry.getKey();
                final DeltaMap<ID, POVersionSummary> newDeltaMap = entry.getValue();
                final DeltaMap<ID, POVersionSummary> oldDeltaMap = previousDeltaContext.getPOVersionSummariesDeltaMap().get(key);
                if (oldDeltaMap==null) {
                    poVersionSummaries.put(key, newDeltaMap);
                } else if (!newDeltaMap.hasChanges()) {
                    // no new changes so just use the old delta-map
                    poVersionSummaries.put(key, oldDeltaMap);
                } else {
                    // The predecessor's map is the receiver and the newer map the argument.
                    poVersionSummaries.put(key, oldDeltaMap.add(entry.getValue()));
                }
            }
            // The other five tables are combined unconditionally, even when the new changes are
            // empty.
            poMetadata = previousDeltaContext.getPOMetadataDeltaMap().add(poMetadataDeltas);
            poReferences = previousDeltaContext.getPOReferenceDeltaMap().add(poReferenceDeltas);
            poReferencesByUUID = previousDeltaContext.getPOReferenceByUUIDDeltaMap().add(poReferenceByUUIDDeltas);
            dependsOn = previousDeltaContext.getDependsOnDeltaMap().add(dependenciesDeltas);
            dependents = previousDeltaContext.getDependentsDeltaMap().add(dependentsDeltas);
        } else {
            // Here the predecessor must be a ConcreteSnapshotContext, or the cast throws
            // ClassCastException; the new change maps are then used directly as this context's
            // tables.
            previousConcreteContext = (ConcreteSnapshotContext) copyFrom.getPreviousContext();

            poVersionSummaries = poSnapshotsDeltas;
            poMetadata = poMetadataDeltas;
            poReferences = poReferenceDeltas;
            poReferencesByUUID = poReferenceByUUIDDeltas;
            dependsOn = dependenciesDeltas;
            dependents = dependentsDeltas;
        }

    }

    /**
     * A map of DeltaMaps cannot be returned as a map of Maps because generic types are not
     * covariant, so it is cast through the raw Map. This holds because a DeltaMap is a Map, as the
     * getters below show by returning DeltaMaps as Maps.
     */
    Map<POType.WithUUID, Map<ID, POVersionSummary>> getPOVersionSummariesMap() {
        //noinspection unchecked
        return (Map<POType.WithUUID, Map<ID, POVersionSummary>>) (Map)poVersionSummaries;
    }

    Map<Pair<ID, String>, String> getPOMetadataMap() {
        return poMetadata;
    }

    Map<Reference, POReference> getPOReferenceMap() {
        return poReferences;
    }

    /**
     * Each table has a Map getter and a DeltaMap getter that return the same object; the DeltaMap
     * form is what a following DeltaSnapshotContext combines with.
     */
    DeltaMap<Reference, POReference> getPOReferenceDeltaMap() {
        return poReferences;
    }

    Map<POType.WithUUID,DeltaMap<ID,POVersionSummary>> getPOVersionSummariesDeltaMap() {
        return poVersionSummaries;
    }

    DeltaMap<Pair<ID,String>,String> getPOMetadataDeltaMap() {
        return poMetadata;
    }

    Map<ID,Collection<PODependency>> getDependentsMap() {
        return dependents;
    }

    DeltaMap<ID,Collection<PODependency>> getDependentsDeltaMap() {
        return dependents;
    }

    Map<TWUUID,POReference> getPOReferenceByUUIDMap() {
        return poReferencesByUUID;
    }

    DeltaMap<TWUUID,POReference> getPOReferenceByUUIDDeltaMap() {
        return poReferencesByUUID;
    }

    Map<ID, Collection<PODependency>> getDependsOnMap() {
        return dependsOn;
    }

    DeltaMap<ID, Collection<PODependency>> getDependsOnDeltaMap() {
        return dependsOn;
    }

    /**
     * Null when no concrete base was found: either the mutable context had no predecessor, or the
     * predecessor delta's own base was null.
     */
    public ConcreteSnapshotContext getPreviousConcreteContext() {
        return previousConcreteContext;
    }

}
