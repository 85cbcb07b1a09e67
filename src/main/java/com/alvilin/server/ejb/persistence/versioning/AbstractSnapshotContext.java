/*
 * Implements the lookup side of a snapshot context over six maps that each subclass supplies:
 * version summaries by type and id, dependency maps in both directions, metadata keyed by id and
 * key, and references keyed both by Reference and by UUID. Branch id, snapshot id and event
 * sequence are fixed at construction. Most queries are direct map lookups that return empty
 * collections or null on misses. Some, such as metadata listing, reverse dependency search and
 * object trees, scan every entry instead. Name conflict resolution picks a numbered suffix, and
 * validateInternalState checks that the maps agree with each other.
 */
package com.alvilin.server.ejb.persistence.versioning;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.event.EventSequence;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.ObjectNotFoundException;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POReference;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.TWUUID;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractSnapshotContext implements SnapshotContext {
   private final ID<POType.Branch> branchId;
   private final ID<POType.Snapshot> snapshotId;
   private final EventSequence eventSequence;

   protected AbstractSnapshotContext(ID<POType.Branch> branchId, ID<POType.Snapshot> snapshotId, EventSequence eventSequence) {
      this.branchId = branchId;
      this.snapshotId = snapshotId;
      this.eventSequence = eventSequence;
   }

   /**
    * Builds a sequence covering 256 numbers past seqNum, e.g. seqNum 1000 gives
    * EventSequence(1000, 1256).
    */
   protected AbstractSnapshotContext(ID<POType.Branch> branchId, ID<POType.Snapshot> snapshotId, long seqNum) {
      this.branchId = branchId;
      this.snapshotId = snapshotId;
      this.eventSequence = new EventSequence
         (seqNum, seqNum + 256L);
   }

   /**
    * Subclasses provide these maps, and every query reads them directly. validateInternalState
    * lists the rules the maps must keep: ids are filed under their own type, dependency sources
    * exist, and the two reference maps have equal size.
    */
   abstract Map<POType.WithUUID,Map<ID,POVersionSummary>> getPOVersionSummariesMap();
   abstract Map<ID, Collection<PODependency>> getDependsOnMap();
   abstract Map<ID, Collection<PODependency>> getDependentsMap();
   abstract Map<Pair<ID,String>,String> getPOMetadataMap();
   abstract Map<Reference,POReference> getPOReferenceMap();
   abstract Map<TWUUID,POReference> getPOReferenceByUUIDMap();

   public ID<POType.Snapshot> getSnapshotId() {
      return this.snapshotId;
   }

   public ID<POType.Branch> getBranchId() {
      return this.branchId;
   }

   public Collection<POType.WithUUID> getPOTypes() {
      return getPOVersionSummariesMap().keySet();
   }

   /**
    * A type with no entry yields an immutable empty set instead of null.
    */
   public Collection<POVersionSummary> getPOVersionSummaries(POType.WithUUID type) {
      Map<ID,POVersionSummary> snapshots = getPOVersionSummariesMap().get(type);
      if (snapshots == null) {
         return Collections.emptySet();
      }
      return snapshots.values();
   }

   /**
    * Returns null when either the id's type or the id itself is absent.
    */
   public <T extends POType.WithUUID<T>> POVersionSummary<T> getPOVersionSummary(ID<T> id) {
      Map<ID,POVersionSummary> snapshots = getPOVersionSummariesMap().get(id.getType());
      if (snapshots == null) {
         return null;
      }
      return snapshots.get(id);
   }


   public String getPOMetadata(ID id, String key) {
      return getPOMetadataMap().get(new Pair(id, key));
   }

   /**
    * Groups the ids by type so each type's map is fetched once. Ids with no summary are simply
    * missing from the result rather than mapped to null. The cast assumes every id's type is a
    * UUID type.
    */
   public Map<ID, POVersionSummary> getPOVersionSummaries(Collection<ID> ids) {
      Map<ID, POVersionSummary> selected = CollectionsFactory.newHashMapToFit(ids.size());
      Map<POType, List<ID>> idsByType = CollectionsFactory.buildMapOfLists(ids, ID.getTypeFunction);
      for (Map.Entry<POType, List<ID>> entry: idsByType.entrySet()) {
         POType.WithUUID type = (POType.WithUUID)entry.getKey();
         List<ID> typeIds = entry.getValue();
         Map<ID, POVersionSummary> snapshots = getPOVersionSummariesMap().get(type);
         if (snapshots != null) {
            for (ID id: typeIds) {
               POVersionSummary versionSummary = snapshots.get(id);
               if (versionSummary != null) {
                  selected.put(id, versionSummary);
               }
            }
         }
      }
      return selected;
   }

   public Collection<PODependency> getDependents(ID targetId) {
      Collection<PODependency> rc = getDependentsMap().get(targetId);
      if (rc == null) {
         rc = Collections.emptySet();
      }
      return rc;
   }

   /**
    * Unlike getDependents, which only reads the dependents map, this scans every dependency in the
    * dependsOn map and compares targets. Its cost therefore grows with the total number of
    * dependencies.
    */
   public Collection<PODependency> getAllDependents(ID targetId) {
      Collection<PODependency> rc = CollectionsFactory.newHashSet();
      for (Collection<PODependency> poDependencies : getDependsOnMap().values())
         for (PODependency poDependency : poDependencies)
            if (targetId.equals(Reference.getTargetId(poDependency.getTargetReference())))
               rc.add(poDependency);
      return rc;
   }

   public Collection<PODependency> getDependsOn(ID sourceId) {
      Collection<PODependency> rc = getDependsOnMap().get(sourceId);
      if (rc == null) {
         rc = Collections.emptySet();
      }
      return rc;
   }

   /**
    * A null UUID gives null, but a UUID not in the map throws ObjectNotFoundException. The found
    * reference is then cast to the requested type.
    */
   public <T extends POType.WithUUID<T>> Reference<T> getReference(T type, TWUUID referenceId) {
      if (referenceId == null) {
         return null;
      }
      POReference poRef = getPOReferenceByUUIDMap().get(referenceId);
      if (poRef == null) {
         throw new ObjectNotFoundException("POReference with id " + referenceId);
      }
      return type.cast(poRef.getRef());
   }

   public <T extends POType.WithUUID<T>> POReference<T> getPOReference(Reference<T> ref) {
      return (POReference<T>)getPOReferenceMap().get(ref);
   }

   public EventSequence getEventSequence() {
      return eventSequence;
   }

   /**
    * The ignore ids, such as the object being renamed, never count as clashes. Only names that
    * start with wantedName are kept, because every candidate name also starts with it.
    */
   public String getNonConflictingName(POType.WithUUID type, String wantedName, ID... ignore) {
      Set<String> prefixMatches = Collections.emptySet();
      Set<ID> ignoreSet = CollectionsFactory.newHashSet();
      Collections.addAll(ignoreSet, ignore);
      boolean clash = false;
      for (POVersionSummary summary : getPOVersionSummaries(type)) {
         if (!ignoreSet.contains(summary.getId())) {
            if (summary.getName().equals(wantedName)) {
               clash = true;
            }
            else if (summary.getName().startsWith(wantedName)) {
               // The initial empty set is immutable, so a real set is created on the first prefix
               // match.
               if (prefixMatches.isEmpty()) {
                  prefixMatches = CollectionsFactory.newHashSet();
               }
               prefixMatches.add(summary.getName());
            }
         }
      }

      // if we didnt get a clash with an exact name then we dont need to rename.
      if (!clash) {
         return wantedName;
      }

      // try out different names until we find one which doesnt match.
      boolean addSpace = !type.equals(POType.TWClass);
      int suffixCounter = 2;
      while (true) {
         final String newName = addSpace ? (wantedName + " " + suffixCounter) : (wantedName + suffixCounter);
         if (!prefixMatches.contains(newName)) {
            return newName;
         }
         suffixCounter++;
      }
   }

   /**
    * Scans every metadata entry, because the map is keyed by id and key pairs and cannot be looked
    * up by id alone.
    */
   public Map<String,String> getAllPOMetadata(ID id) {
       final Map<String,String> rc = CollectionsFactory.newHashMap();
       for (Map.Entry<Pair<ID,String>,String> entry : getPOMetadataMap().entrySet()) {
          if (entry.getKey().getFirst().equals(id)) {
             rc.put(entry.getKey().getSecond(), entry.getValue());
          }
       }
       return rc;
   }

   /**
    * Collects the ids, across all types, of every summary whose root id equals this id's UUID.
    */
   public Set<ID> getObjectTree(ID id) {
      final TWUUID uuid = ID.getTWUUID(id);
      Set<ID> rc = CollectionsFactory.newHashSet();
      for (Map<ID, POVersionSummary> map : getPOVersionSummariesMap().values()) {
         for (POVersionSummary summary : map.values()) {
            if (uuid.equals(summary.getRootId())) {
               rc.add(summary.getId());
            }
         }
      }
      return rc;
   }

   /**
    * Throws IllegalStateException on the first broken rule: an id filed under a different type, a
    * dependsOn key with no summary, a dependent whose source has no summary or whose target is not
    * local, or reference maps of unequal size.
    */
   void validateInternalState() {
      Map<POType.WithUUID, Map<ID, POVersionSummary>> summariesByType = getPOVersionSummariesMap();
      final Set<ID> existingIds = CollectionsFactory.newHashSet();
      for (Map.Entry<POType.WithUUID, Map<ID, POVersionSummary>> entry :
          summariesByType.entrySet()) {
         POType.WithUUID type = entry.getKey();
         for (ID id : entry.getValue().keySet()) {
            existingIds.add(id);
            if (!type.equals(id.getType())) {
               throw new IllegalStateException(
                     "Found id of unexpected type "+id.getType()+" in "+
                     "map for type "+type);
            }
         }
      }
      for (ID id : getDependsOnMap().keySet()) {
         if (!existingIds.contains(id)) {
            throw new IllegalStateException("dependsOn map contains non existant id "+id);
         }
      }
      for (ID id : getDependentsMap().keySet()) {
         for (PODependency dependency : getDependentsMap().get(id)) {
            if (true != existingIds.contains(dependency.getSourceId())) {
               throw new IllegalStateException("dependents map contains non existant source "+dependency);
            }
            if (!Reference.isLocal(dependency.getTargetReference())) {
               throw new IllegalStateException("a dependency in the dependents map should be local"+dependency);
            }
         }
      }
      Map<Reference,POReference> refMap = getPOReferenceMap();
      Map<TWUUID,POReference> refMapByUUID = getPOReferenceByUUIDMap();
      // Equal sizes are checked, not matching contents.
      if (refMap.size() != refMapByUUID.size()) {
         throw new IllegalStateException("reference map size mismatch "+refMap+" vs "+refMapByUUID);
      }
   }
}
