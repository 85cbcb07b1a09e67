package com.alvilin.server.ejb.persistence.versioning;

import com.gartaro.langutil.EqualityUtils;
import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.DeltaMap;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.templates.UnaryFunction;
import com.gartaro.langutil.templates.UnaryPredicate;
import com.alvilin.client.RegistryConstants;
import com.alvilin.client.event.DetailedSnapshotCreatedEvent;
import com.alvilin.client.event.ItemInfo;
import com.alvilin.client.event.SnapshotCreatedEvent;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.cache.SnapshotContextFIFOCachedServerResultWithLookaside;
import com.alvilin.client.persistence.cache.VersionSummaryIdLookup;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POReference;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.ejb.clientservices.libraryHandlers.LibraryHandlerFactory;
import com.alvilin.server.ejb.clientservices.libraryHandlers.VersionedLibraryHandler;
import com.alvilin.server.ejb.persistence.dao.DependencyPathDAO;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.db.DatabaseType;
import com.alvilin.utility.db.QueryUtil;
import com.alvilin.utility.io.IoUtils;

import java.io.ByteArrayOutputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.core.support.AbstractInterruptibleBatchPreparedStatementSetter;

public class MutableSnapshotContextImpl extends AbstractSnapshotContext implements MutableSnapshotContext {

   /**
    * Shared registry lookup that validateSnapshot uses to compare the version summary id a remote
    * reference resolves to in the previous and in the current versioning context.
    */
   private static final VersionSummaryIdLookup versionSummaryIdLookup = Registry.getInstance().getObject(RegistryConstants.VERSION_SUMMARY_ID_LOOKUP);
   /**
    * Upper bound on the ids placed in one "in (...)" clause when end-dating or deleting version
    * rows; it is also the size of the placeholder-list cache, so counts 1 to 100 map to cache
    * slots 0 to 99.
    */
   public static final int MAX_IN_CLAUSE_LIST = 100;

   /**
    * Indicates that a dependency cannot be reached, with the message string containing the reference for the item reached
    */
   public static final String DEPENDENCY_NOT_REACHABLE = MutableSnapshotContextImpl.class.getName() + ".DEPENDENCY_NOT_REACHABLE";

   /**
    * The logger is named after the MutableSnapshotContext interface rather than this class, so log
    * configuration has to target that category.
    */
   private static final Logger logger = Logger.getLogger(MutableSnapshotContext.class);

   /**
    * One DeltaMap per item type. A type with no entry has no summaries; update creates the map
    * lazily, and delete and the is* queries treat a missing map as "not present".
    */
   private Map<POType.WithUUID, DeltaMap<ID, POVersionSummary>> poVersionSummaries = CollectionsFactory.<POType.WithUUID, DeltaMap<ID, POVersionSummary>>newHashMap();
   /**
    * Metadata values keyed by (item id, metadata key); writeMetadata turns its removed, replaced
    * and added entries into end-dates and inserts.
    */
   private DeltaMap<Pair<ID, String>, String> poMetadata;
   /**
    * Reverse index from a target id to the dependencies that point at it. updateDependsOn only
    * ever adds local targets, and validateSnapshot walks it to find transitive referrers.
    */
   private DeltaMap<ID, Collection<PODependency>> dependents;
   /**
    * Source id to its current dependency list; writeDependencies persists its delta against the
    * previous context.
    */
   private DeltaMap<ID, Collection<PODependency>> dependsOn;
   /**
    * Reference to POReference row; must stay in step with poReferencesByUUID, because
    * writeReferences end-dates through the UUID map but inserts from this one.
    */
   private DeltaMap<Reference, POReference> poReferences;
   private DeltaMap<TWUUID, POReference> poReferencesByUUID;
   private SimpleJdbcTemplate jdbc;
   private Snapshot snapshot;
   /**
    * Lazily filled cache: slot n-1 holds "(?,...,?)" with n placeholders.
    */
   private String[] parameterizedInList = new String[MAX_IN_CLAUSE_LIST];
   /**
    * Baseline context. writeDependencies diffs replaced dependency lists against it, and
    * validateSnapshot resolves references in its snapshot to detect changed remote targets.
    */
   private AbstractSnapshotContext previousContext;
   /**
    * Only set by rollback() and read back by isRollback(); nothing else in this class acts on it.
    */
   private boolean rollback;
   private SnapshotCreatedEvent snapshotCreatedEvent;
   /**
    * Optional fallback summary XML per reference, used by getDBValue when a target's version
    * summary cannot be found; null means no fallback, giving an empty string instead.
    */
   private Map<Reference,String> lastGoodStates;

   /**
    * Takes the JDBC template from the registry; otherwise the same as the explicit constructor.
    */
   public MutableSnapshotContextImpl(ID<POType.Branch> branchId, ID<POType.Snapshot> snapshotId, long eventSequence, AbstractSnapshotContext previousContext, Snapshot snapshot) {
      this(Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE), branchId, snapshotId, eventSequence, previousContext, snapshot);
   }

   /**
    * Number of ids passed to one findByPrimaryKeys call when validateSnapshot loads items that
    * were not already cached.
    */
   private static final int MAX_VALIDATION_BATCH_LOAD = 100;

   /**
    * Wraps each of the previous context's maps in a new DeltaMap, so the previous state is the
    * baseline and every later change here shows up as an addition, replacement or removal. That
    * delta is what the write methods and the event builder read.
    */
   public MutableSnapshotContextImpl(SimpleJdbcTemplate jdbc, ID<POType.Branch> branchId, ID<POType.Snapshot> snapshotId, long eventSequence, AbstractSnapshotContext previousContext, Snapshot snapshot) {
      super(branchId, snapshotId, eventSequence);
      this.jdbc = jdbc;
      this.snapshot = snapshot;

      // A separate DeltaMap per type lets delete and update work on one type's rows at a time.
      for (Map.Entry<POType.WithUUID, Map<ID, POVersionSummary>> entry : previousContext.getPOVersionSummariesMap().entrySet()) {
         poVersionSummaries.put(entry.getKey(), CollectionsFactory.newDeltaMap(entry.getValue()));
      }
      poMetadata = CollectionsFactory.newDeltaMap(previousContext.getPOMetadataMap());
      poReferences = CollectionsFactory.newDeltaMap(previousContext.getPOReferenceMap());
      poReferencesByUUID = CollectionsFactory.newDeltaMap(previousContext.getPOReferenceByUUIDMap());
      dependents = CollectionsFactory.newDeltaMap(previousContext.getDependentsMap());
      dependsOn = CollectionsFactory.newDeltaMap(previousContext.getDependsOnMap());
      this.previousContext = previousContext;
   }

   /**
    * Returns the DeltaMap itself as a plain Map, so changes made through it are still recorded as
    * deltas.
    */
   Map<Pair<ID, String>, String> getPOMetadataMap() {
      return poMetadata;
   }

   public Snapshot getSnapshot() {
      return snapshot;
   }

   /**
    * Each snapshot setter changes the in-memory Snapshot and saves it at once through
    * SnapshotFactory. A checked failure is rethrown as a runtime exception, after the in-memory
    * field has already changed.
    */
   public void setSnapshotName(String name) {
      snapshot.setName(name);
      try {
         SnapshotFactory.getInstance().save(snapshot);
      } catch (AlraNoException e) {
         throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
      }
   }

   /**
    * Same immediate-save pattern as setSnapshotName.
    */
   public void setSnapshotDescription(String description) {
      snapshot.setDescription(description);
      try {
         SnapshotFactory.getInstance().save(snapshot);
      } catch (AlraNoException e) {
         throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
      }
   }

   /**
    * Same immediate-save pattern; only the snapshot record changes, not branch_id values already
    * written to rows.
    */
   public void setSnapshotRepositoryBranchID(ID<POType.Branch> branchId) {
      snapshot.setRepositoryBranchId(branchId);
      try {
         SnapshotFactory.getInstance().save(snapshot);
      } catch (AlraNoException e) {
         throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
      }
   }

   /**
    * Same immediate-save pattern as the other snapshot setters.
    */
   public void setOriginalSnapshotCreationDate(Timestamp date) {
      snapshot.setOrigCreatedOn(date);
      try {
         SnapshotFactory.getInstance().save(snapshot);
      } catch (AlraNoException e) {
         throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
      }

   }

   /**
    * Raw cast of the same object, exposing the per-type DeltaMaps as plain Maps for the base
    * class.
    */
   Map<POType.WithUUID, Map<ID, POVersionSummary>> getPOVersionSummariesMap() {
      return (Map) poVersionSummaries;
   }

   Map<POType.WithUUID, DeltaMap<ID, POVersionSummary>> getPOVersionSummariesDeltaMap() {
      return poVersionSummaries;
   }

   DeltaMap<Pair<ID, String>, String> getPOMetadataDeltaMap() {
      return poMetadata;
   }

   /**
    * Returns the dependents DeltaMap itself, so puts by callers such as updateDependsOn are
    * tracked.
    */
   Map<ID, Collection<PODependency>> getDependentsMap() {
      return dependents;
   }

   DeltaMap<ID, Collection<PODependency>> getDependentsDeltaMap() {
      return dependents;
   }

   Map<Reference, POReference> getPOReferenceMap() {
      return poReferences;
   }

   DeltaMap<Reference, POReference> getPOReferenceDeltaMap() {
      return poReferences;
   }

   Map<TWUUID, POReference> getPOReferenceByUUIDMap() {
      return poReferencesByUUID;
   }

   DeltaMap<TWUUID, POReference> getPOReferenceByUUIDDeltaMap() {
      return poReferencesByUUID;
   }

   /**
    * Held by reference and read lazily by getDBValue, so it must be set before dependencies or
    * references are resolved for it to take effect.
    */
   public void setLastGoodStates( Map<Reference,String> lastGoodStates ){
      this.lastGoodStates = lastGoodStates;
   }

   /**
    * True only for ids added or replaced in this context, meaning their open lsw_po_versions row
    * was written by this snapshot; ids that are inherited, removed, or of a type with no map give
    * false.
    */
   public boolean isAlreadyModified(ID id) {
      DeltaMap<ID, POVersionSummary> typeMap = poVersionSummaries.get(id.getType());
      if (typeMap == null) {
         return false;
      }
      return typeMap.getAdditionalValues().containsKey(id) || typeMap.getReplacedValues().containsKey(id);
   }

   public void delete(ID id) {
      delete(id.getType(), Collections.singletonList(id));
   }

   /**
    * Splits the ids by their type so each type's rows are handled in one pass of the private
    * delete.
    */
   @Override
   public <X extends POType.WithUUID<X>> void delete(Collection<ID<X>> _ids) {
      Collection ids = _ids;
      Map<POType, List<ID>> idsByType = CollectionsFactory.buildMapOfLists(ids, ID.getTypeFunction);
      for (Map.Entry<POType, List<ID>> entry : idsByType.entrySet()) {
         POType type = entry.getKey();
         List<ID> typeIds = entry.getValue();
         delete(type, typeIds);
      }
   }

   /**
    * For each id, an open row written by this context is deleted, while a row inherited from the
    * previous context is end-dated at this snapshot's sequence. An id absent from the type map
    * touches no row, but caches are still told it is deleted. Metadata and dependency entries for
    * the ids are cleared even when the type has no map.
    */
   private void delete(POType type, List<ID> typeIds) {
      DeltaMap<ID, POVersionSummary> typeMap = poVersionSummaries.get(type);
      if (typeMap != null) {
         List<ID> idsToEndDate = CollectionsFactory.newArrayList(typeIds.size());
         List<ID> idsToRemove = CollectionsFactory.newArrayList(typeIds.size());
         VersioningContext vc = VersionedAccess.get().getThreadVersioningContext();
         for (ID id : typeIds) {
            // Added or replaced means the open row was written by this context, so it is deleted; an id
            // present only from the previous context keeps its history and is end-dated at this
            // snapshot's sequence instead.
            if (typeMap.getReplacedValues().containsKey(id) || typeMap.getAdditionalValues().containsKey(id)) {
               idsToRemove.add(id);
            } else if (typeMap.containsKey(id)) {
               idsToEndDate.add(id);
            }
            // The in-memory removal comes before the database work, so the maps reflect the
            // deletion even if a later statement throws.
            typeMap.remove(id);
            SnapshotContextFIFOCachedServerResultWithLookaside.itemDeleted(vc, id);
            VersionSummaryIdLookup.itemDeleted(vc.getSnapshotId(), id);
         }
         // Statements run after the loop in chunks of up to MAX_IN_CLAUSE_LIST ids; each chunk
         // must affect exactly one row per id or a runtime exception is thrown.
         if (!idsToRemove.isEmpty()) {
            removeRowsByID(type, idsToRemove);
         }
         if (!idsToEndDate.isEmpty()) {
            endDatePOVersions(type, idsToEndDate);
         }
      }

      ThunderdomeMarker.todo( "THU-888");
      // Matching metadata keys are collected first and removed in a second loop, so the key set is
      // not changed while it is being iterated. The shared empty set is replaced by a real set
      // only on the first match.
      Set<ID> ids = CollectionsFactory.newHashSet(typeIds);
      Set<Pair<ID,String>> keysToDelete = Collections.emptySet();
      for( Pair<ID,String> key : poMetadata.keySet() ){
         if( ids.contains( key.getFirst() ) ){
            if( keysToDelete.isEmpty() ){
               keysToDelete = CollectionsFactory.newHashSet();
            }
            keysToDelete.add(key);
         }
      }
      for( Pair<ID,String> key : keysToDelete ){
         poMetadata.remove( key );
      }

      // Drops each id's own depends-on entry and removes, in place, every dependency whose source
      // is that id from all dependents collections. Each id scans every dependents entry, so the
      // cost grows with ids times entries.
      for( ID id : typeIds ) {
         this.getDependsOnMap().remove( id );
         for( Map.Entry<ID, Collection<PODependency>> entry : this.getDependentsMap().entrySet() ){
            Iterator<PODependency> it = entry.getValue().iterator();
            while( it.hasNext() ){
               PODependency poDependency = it.next();
               if( poDependency.getSourceId().equals( id ) ) {
                  it.remove();
               }
            }
         }
      }
   }

   /**
    * Single-summary form, routed through the per-type update.
    */
   public void update(POVersionSummary newVersionSummary) {
      update(newVersionSummary.getType(), Collections.singletonList(newVersionSummary));
   }

   /**
    * Groups summaries by type so each type's DeltaMap and table rows are handled together.
    */
   public void update(Collection<POVersionSummary> newVersionSummaries) {
      Map<POType.WithUUID, List<POVersionSummary>> snapshotsByType = CollectionsFactory
            .buildMapOfLists(newVersionSummaries, POVersionSummary.getTypeFunction);
      for (Map.Entry<POType.WithUUID, List<POVersionSummary>> entry : snapshotsByType.entrySet()) {
         update(entry.getKey(), entry.getValue());
      }
   }

   /**
    * Picks the row action per id. If this context already wrote the open row (added or replaced),
    * it is deleted and inserted again. If the row is inherited with the same version summary id,
    * only its validation columns are updated in place. If it is inherited with a different version
    * summary id, the old row is end-dated and a new one inserted. An unknown id is simply
    * inserted. Example: inherited id X with summary id S1 given a new summary with S2 leads to
    * end-dating X then inserting the S2 row.
    */
   private void update(POType.WithUUID type, List<POVersionSummary> versionSummaries) {
      DeltaMap<ID, POVersionSummary> typeMap = poVersionSummaries.get(type);
      if (typeMap == null) {
         typeMap = CollectionsFactory.newDeltaMap(Collections.<ID, POVersionSummary>emptyMap());
         poVersionSummaries.put(type, typeMap);
      }
      // Every summary starts as an insert; only the in-place validation updates are taken out
      // again.
      Set<POVersionSummary> toInsert = CollectionsFactory.newHashSet(versionSummaries);
      List<ID> idsToEndDate = CollectionsFactory.newArrayList(versionSummaries.size());
      List<ID> idsToDelete = CollectionsFactory.newArrayList(versionSummaries.size());
      Set<POVersionSummary> toUpdate = CollectionsFactory.newHashSet();
      VersioningContext vc = VersionedAccess.get().getThreadVersioningContext();
      for (POVersionSummary newVersionSummary : versionSummaries) {
         ID id = newVersionSummary.getId();
         if (typeMap.getReplacedValues().containsKey(id) || typeMap.getAdditionalValues().containsKey(id)) {
            idsToDelete.add(id);
         } else if (typeMap.containsKey(id)) {
            // Compares against the previous context's value, not the current one, because only ids
            // never touched in this context reach this branch.
            if (typeMap.getOriginalValue(id).getVersionSummaryId().equals(newVersionSummary.getVersionSummaryId())) {
               toUpdate.add(newVersionSummary);
               toInsert.remove(newVersionSummary);
            } else {
               idsToEndDate.add(id);
            }
         }
         // The map and both caches get the new summary whatever row action was chosen, so later
         // reads in this context see it at once.
         typeMap.put(id, newVersionSummary);
         SnapshotContextFIFOCachedServerResultWithLookaside.itemAddedOrModified(vc, id);
         VersionSummaryIdLookup.itemAddedOrModified(vc.getSnapshotId(), id, newVersionSummary.getVersionSummaryId());
      }

      // Deletes and end-dates run before inserts. Both target the open row (end_seq_num null), so
      // inserting first would give two open rows per id and break the row-count checks.
      if (!idsToDelete.isEmpty()) {
         removeRowsByID(type, idsToDelete);
      }

      if (!idsToEndDate.isEmpty()) {
         endDatePOVersions(type, idsToEndDate);
      }

      if (!toUpdate.isEmpty()) {
         updatePOVersions(type, toUpdate);
      }

      // Called even when nothing remains to insert; an empty collection runs no statements.
      writePOVersions(toInsert);
   }

   /**
    * Batch update of only valid_state and validation_errs on the open row whose version_summary_id
    * matches. The shared iterator feeds the batch, and returning false when it runs out ends the
    * batch. Every batch result must be 1 or SUCCESS_NO_INFO, or a runtime exception is thrown.
    */
   private void updatePOVersions(final POType.WithUUID type, Collection<POVersionSummary> versionSummaries) {
      final String update = "update lsw_po_versions set valid_state = ?, validation_errs = ? where branch_id = ? and end_seq_num is null and po_type = ? and po_id = ? and version_summary_id = ?";
      final Iterator<POVersionSummary> it = versionSummaries.iterator();
      int[] results = jdbc.getJdbcOperations().batchUpdate(update, new AbstractInterruptibleBatchPreparedStatementSetter() {
         @Override
         protected boolean setValuesIfAvailable(PreparedStatement stmt, int i) throws SQLException {
            if (!it.hasNext()) {
               return false;
            }
            POVersionSummary summary = it.next();
            String validationErrors = summary.getValidationErrs();
            stmt.setBigDecimal(1, summary.getValidState());
            // An empty error string is stored as SQL NULL rather than as an empty BLOB.
            if ("".equals(validationErrors)) {
               stmt.setNull(2, Types.BLOB);
            } else {
               byte[] bytes = DAOHelper.stringToByteArray(validationErrors);
               QueryUtil.setBytes(2, stmt, bytes);
            }
            stmt.setString(3, ID.getUUID(snapshot.getBranchId()));
            stmt.setInt(4, type.getId());
            stmt.setString(5, ID.getUUID(summary.getId()));
            stmt.setString(6, summary.getVersionSummaryId().toString());
            return true;
         }
      });
      for (int result : results) {
         if (result != 1 && result != Statement.SUCCESS_NO_INFO) {
            throw new AlraNoRuntimeException("Error updating validation state.");
         }
      }
   }

   /**
    * A null or empty value removes the key. A value equal to the current one is skipped so the
    * DeltaMap records no change; for example, setting "a" where "a" is already stored leaves the
    * delta untouched.
    */
   public void setPOMetadata(ID id, String key, String value) {
      Pair<ID, String> k = new Pair<ID, String>(id, key);
      if (value == null || value.length() == 0) {
         poMetadata.remove(k);
      } else if ( !value.equals( poMetadata.get( k ) ) ) {
         poMetadata.put(k, value);
      }
   }

   /**
    * Closes the open rows of the given ids at this snapshot's sequence number, in chunks. For
    * example, 250 ids run as three statements with 100, 100 and 50 placeholders. Parameters follow
    * the SQL order: sequence number, branch, type, then the ids. Each chunk must update exactly as
    * many rows as it has ids.
    */
   private void endDatePOVersions(POType type, List<ID> ids) {
      Iterator<List<ID>> chunks = BatchListIterator.wrapIterator(ids.iterator(), MAX_IN_CLAUSE_LIST);
      while (chunks.hasNext()) {
         List<ID> chunk = chunks.next();
         String update = "update lsw_po_versions set end_seq_num = ? where branch_id = ? and end_seq_num is null and po_type = ? and po_id in "
               + getParameterizedInList(chunk.size());
         List<String> rawIds = ID.getUUIDs(chunk);
         List<Object> params = CollectionsFactory.newArrayList(chunk.size() + 3);
         params.add(snapshot.getSeqNum());
         params.add(ID.getDBValue(snapshot.getBranchId()));
         params.add(type.getId());
         params.addAll(rawIds);
         int updated = jdbc.update(update, params.toArray());
         if (updated != chunk.size()) {
            throw new AlraNoRuntimeException("Error updating branch end dating of " + chunk.size() + " IDs: updated " + updated + " rows, not " + chunk.size());
         }
      }
   }

   /**
    * Builds "(?,?,...)" for a count and caches it by count, so count must lie between 1 and
    * MAX_IN_CLAUSE_LIST or the array index fails. For example, count 3 gives "(?,?,?)" stored in
    * slot 2. Synchronized on this instance because the cache is filled lazily.
    */
   private synchronized String getParameterizedInList(int count) {
      if (parameterizedInList[count - 1] == null) {
         StringBuilder buf = new StringBuilder(count * 2 + 1);
         buf.append("(?");
         for (int i = 1; i < count; i++) {
            buf.append(",?");
         }
         buf.append(')');
         parameterizedInList[count - 1] = buf.toString();
      }
      return parameterizedInList[count - 1];
   }

   /**
    * Deletes only open rows (end_seq_num null) for this branch, so rows closed by earlier
    * snapshots keep the history. The row-count check per chunk matches endDatePOVersions.
    */
   private void removeRowsByID(POType type, List<ID> ids) {
      Iterator<List<ID>> chunks = BatchListIterator.wrapIterator(ids.iterator(), MAX_IN_CLAUSE_LIST);
      while (chunks.hasNext()) {
         List<ID> chunk = chunks.next();
         String delete = "delete from lsw_po_versions where branch_id = ? and end_seq_num is null and po_type = ? and po_id in "
               + getParameterizedInList(chunk.size());
         List<Object> params = CollectionsFactory.<Object>newArrayList(chunk.size() + 3);
         params.add(ID.getDBValue(snapshot.getBranchId()));
         params.add(type.getId());
         params.addAll(ID.getUUIDs(chunk));
         int updated = jdbc.update(delete, params.toArray());
         if (updated != chunk.size()) {
            throw new AlraNoRuntimeException("Error updating branch removing " + chunk.size() + " ids: updated " + updated + " rows, not " + chunk.size());
         }
      }
   }

   /**
    * Runs one prepared insert per summary, unbatched. Each row starts at this snapshot's sequence
    * number, and end_seq_num is not set by the insert.
    */
   private void writePOVersions(final Collection<POVersionSummary> versionSummaries) {
      final String update = "insert into lsw_po_versions (po_type, po_id, po_root_id, po_guid, po_version_id, version_summary_id, po_name, last_modified_by_user_id, last_modified, branch_id, start_seq_num, po_data, valid_state, validation_errs) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      try {
         jdbc.getJdbcOperations().execute(
               "insert into lsw_po_versions (po_type, po_id, po_root_id, po_guid, po_version_id, version_summary_id, po_name, last_modified_by_user_id, last_modified, branch_id, start_seq_num, po_data, valid_state, validation_errs) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
               new PreparedStatementCallback() {
                  public Object doInPreparedStatement(PreparedStatement ps) throws SQLException, DataAccessException {
                     for (POVersionSummary<? extends POType.WithUUID> poVersionSummary : versionSummaries) {
                        ps.setInt(1, poVersionSummary.getType().getId());
                        ps.setString(2, ID.getUUID(poVersionSummary.getId()));
                        ps.setString(3, String.valueOf(poVersionSummary.getRootId()));
                        ps.setString(4, poVersionSummary.getGuid());
                        ps.setString(5, poVersionSummary.getVersionId().toString());
                        ps.setString(6, poVersionSummary.getVersionSummaryId().toString());
                        ID id = poVersionSummary.getId();
                        TWUUID uuid = ID.getTWUUID(id);
                        // The item name is stored only on the root item's row, that is when the
                        // item's own UUID equals its root id; child rows get NULL.
                        if (uuid.equals(poVersionSummary.getRootId())) {
                           ps.setString(7, poVersionSummary.getName());
                        } else {
                           ps.setString(7, null);
                        }
                        ps.setBigDecimal(8, ID.getBigDecimal(poVersionSummary.getLastModifiedBy()));
                        ps.setTimestamp(9, poVersionSummary.getLastModified());
                        ps.setString(10, ID.getUUID(snapshot.getBranchId()));
                        ps.setLong(11, snapshot.getSeqNum());
                        byte[] xmlBytes = DAOHelper.stringToByteArray(poVersionSummary.getXml());
                        // A missing XML payload is bound as a typed NULL, using BINARY on
                        // PostgreSQL and BLOB on other databases.
                        if (xmlBytes != null) {
                           QueryUtil.setBytes(12, ps, xmlBytes);
                        } else if (QueryUtil.getDatabaseType() == DatabaseType.POSTGRES) {
                           ps.setNull(12, Types.BINARY);
                        } else {
                           ps.setNull(12, Types.BLOB);
                        }
                        ps.setBigDecimal(13, poVersionSummary.getValidState());
                        byte[] validationBytes = DAOHelper.stringToByteArray(poVersionSummary.getValidationErrs());
                        QueryUtil.setBytes(14, ps, validationBytes);
                        ps.executeUpdate();
                     }
                     return null;
                  }
               }
         );
      } catch (RuntimeException e) {
         throw e;
      }
   }

   private static boolean isSuccessfulUpdate(int result) {
      return result == 1 || result == Statement.SUCCESS_NO_INFO;
   }

   /**
    * A removed key has its open row end-dated. A replaced key is end-dated and then inserted with
    * the new value at this sequence; for example, changing key k from A to B closes the A row and
    * inserts a B row. Additions are inserted only. The delta is relative to the previous context,
    * so this runs once the metadata changes are complete.
    */
   void writeMetadata() throws AlraNoException {
      endDatePOMetadata(poMetadata.getRemovedKeys());
      endDatePOMetadata(poMetadata.getReplacedValues().keySet());
      writePOMetadata(poMetadata.getReplacedValues());
      writePOMetadata(poMetadata.getAdditionalValues());
   }

   /**
    * End-dates through the UUID-keyed map but inserts from the Reference-keyed map, which is why
    * every code path that creates or replaces a POReference updates both maps.
    */
   void writeReferences() throws AlraNoException {
      endDateReferences(poReferencesByUUID.getRemovedKeys());
      endDateReferences(poReferencesByUUID.getReplacedValues().keySet());
      writeReferences(poReferences.getReplacedValues());
      writeReferences(poReferences.getAdditionalValues());
   }

   /**
    * For sources removed from dependsOn, all open dependency rows are closed. For added sources,
    * all their dependencies are inserted. For replaced sources, the new list is diffed against the
    * previous context's list, so unchanged dependencies keep their rows.
    */
   void writeDependencies() throws AlraNoException {
      endDateAllDependencies(dependsOn.getRemovedKeys());
      writeAllDependencies(dependsOn.getAdditionalValues());

      // Split replaced dependsOn entries into dependencies to add and dependencies to end date
      Collection<PODependency> toAdd = CollectionsFactory.newArrayList();
      Collection<PODependency> toEndDate = CollectionsFactory.newArrayList();

      Map<ID, Collection<PODependency>> modified = dependsOn.getReplacedValues();
      for (Map.Entry<ID, Collection<PODependency>> entry : modified.entrySet()) {
         ID id = entry.getKey();

         // Example: old {x, y} and new {y, z} give toAdd {z} and toEndDate {x}, while y's row
         // stays open.
         Set<PODependency> newDeps = CollectionsFactory.newHashSet(entry.getValue());
         Set<PODependency> oldDeps = CollectionsFactory.newHashSet(previousContext.getDependsOnMap().get(id));
         newDeps.removeAll(oldDeps);
         oldDeps.removeAll(entry.getValue());

         toAdd.addAll(newDeps);
         toEndDate.addAll(oldDeps);
      }
      // End-dating runs first, so a dependency re-pointed at the same source location has its old
      // open row closed before the new one is inserted.
      endDateDependencies(toEndDate);
      writeDependencies(toAdd);
   }

   /**
    * Inserts one row per entry at this snapshot's sequence number. The item's type and UUID come
    * from the id in the key pair, and the value goes into po_data as bytes.
    */
   private void writePOMetadata(final Map<Pair<ID, String>, String> metadata) {
      final String update = "insert into lsw_po_metadata (po_type, po_id, branch_id, start_seq_num, meta_key, po_data) values (?,?,?,?,?,?)";
      jdbc.getJdbcOperations().execute(
            "insert into lsw_po_metadata (po_type, po_id, branch_id, start_seq_num, meta_key, po_data) values (?,?,?,?,?,?)",
            new PreparedStatementCallback() {
               public Object doInPreparedStatement(PreparedStatement ps) throws SQLException, DataAccessException {
                  for (Map.Entry<Pair<ID, String>, String> entry : metadata.entrySet()) {
                     Pair<ID, String> idKey = entry.getKey();
                     int type = idKey.getFirst().getType().getId();
                     String rawId = ID.getUUID(idKey.getFirst());
                     String key = idKey.getSecond();
                     ps.setInt(1, type);
                     ps.setString(2, rawId);
                     ps.setString(3, ID.getUUID(snapshot.getBranchId()));
                     ps.setLong(4, snapshot.getSeqNum());
                     ps.setString(5, key);
                     byte[] xmlBytes = DAOHelper.stringToByteArray(entry.getValue());
                     QueryUtil.setBytes(6, ps, xmlBytes);
                     ps.executeUpdate();
                  }
                  return null;
               }
            });
   }

   /**
    * Each (id, key) must match exactly one open row for this branch; otherwise an SQLException
    * aborts the remaining keys and surfaces through Spring's exception translation.
    */
   private void endDatePOMetadata(final Collection<Pair<ID, String>> idKeys) throws AlraNoException {
      String update = "update lsw_po_metadata set end_seq_num = ? where branch_id = ? and end_seq_num is null and po_type = ? and po_id = ? and meta_key = ?";
      jdbc.getJdbcOperations().execute(update, new PreparedStatementCallback() {
         public Object doInPreparedStatement(PreparedStatement ps) throws SQLException, DataAccessException {
            for (Pair<ID, String> idKey : idKeys) {
               int type = idKey.getFirst().getType().getId();
               String rawId = ID.getUUID(idKey.getFirst());
               String key = idKey.getSecond();
               ps.setLong(1, snapshot.getSeqNum());
               ps.setString(2, ID.getUUID(snapshot.getBranchId()));
               ps.setInt(3, type);
               ps.setString(4, rawId);
               ps.setString(5, key);
               int count = ps.executeUpdate();
               if (count != 1) {
                  throw new SQLException("Expected to update only one row");
               }
            }
            return null;
         }
      });
   }

   /**
    * Closes reference rows by their own reference UUID; exactly one open row per UUID must match.
    */
   private void endDateReferences(final Collection<TWUUID> idKeys) throws AlraNoException {
      String update = "update lsw_po_reference set end_seq_num = ? where branch_id = ? and end_seq_num is null and reference_id = ?";
      jdbc.getJdbcOperations().execute(update, new PreparedStatementCallback() {
         public Object doInPreparedStatement(PreparedStatement ps) throws SQLException, DataAccessException {
            for (TWUUID idKey : idKeys) {
               ps.setLong(1, snapshot.getSeqNum());
               ps.setString(2, ID.getUUID(snapshot.getBranchId()));
               ps.setString(3, idKey.toString());
               int count = ps.executeUpdate();
               if (count != 1) {
                  throw new SQLException("Expected to update only one row");
               }
            }
            return null;
         }
      });
   }

   /**
    * The row's id is the POReference's own id, not the target's. dep_path_id is looked up through
    * DependencyPathDAO, and a missing summary XML is stored as a BINARY-typed NULL.
    */
   private void writeReferences(final Map<Reference, POReference> metadata) {
      final String update = "insert into lsw_po_reference (reference_id, branch_id, start_seq_num, dep_path_id, target_type, target_id, target_summary_data) values (?,?,?,?,?,?,?)";
      jdbc.getJdbcOperations().execute(
            "insert into lsw_po_reference (reference_id, branch_id, start_seq_num, dep_path_id, target_type, target_id, target_summary_data) values (?,?,?,?,?,?,?)",
            new PreparedStatementCallback() {
               public Object doInPreparedStatement(PreparedStatement ps) throws SQLException, DataAccessException {
                  for (Map.Entry<Reference, POReference> entry : metadata.entrySet()) {
                     POReference poRef = entry.getValue();
                     ps.setString(1, ID.getUUID(poRef.getId()));
                     ps.setString(2, ID.getUUID(snapshot.getBranchId()));
                     ps.setLong(3, snapshot.getSeqNum());
                     ps.setBigDecimal(4, ID.getBigDecimal(DependencyPathDAO.getId(poRef.getRef().getDependencyPath())));
                     ps.setInt(5, poRef.getRef().getType().getId());
                     ps.setString(6, ID.getUUID(Reference.getTargetId(poRef.getRef())));
                     byte[] xmlBytes = DAOHelper.stringToByteArray(poRef.getVersionSummaryXML());
                     if (xmlBytes != null) {
                        QueryUtil.setBytes(7, ps, xmlBytes);
                     } else {
                        ps.setNull(7, Types.BINARY);
                     }
                     ps.executeUpdate();
                  }
                  return null;
               }
            }
      );
   }

   /**
    * Matches on source id and source location, relying on updateDependsOn keeping at most one
    * dependency per location; any count other than one aborts with an SQLException naming the
    * snapshot and dependency.
    */
   private void endDateDependencies(final Collection<PODependency> dependencies) throws AlraNoException {
      if (dependencies.isEmpty()) {
         return;
      }

      String update = "update lsw_po_dependency set end_seq_num = ? where branch_id = ? and end_seq_num is null and source_id = ? and source_location = ?";
      jdbc.getJdbcOperations().execute(update, new PreparedStatementCallback() {
         public Object doInPreparedStatement(PreparedStatement ps) throws SQLException, DataAccessException {
            for (PODependency dep : dependencies) {
               ps.setLong(1, snapshot.getSeqNum());
               ps.setString(2, ID.getUUID(snapshot.getBranchId()));
               ps.setString(3, ID.getUUID(dep.getSourceId()));
               ps.setString(4, dep.getSourceLocation());
               int count = ps.executeUpdate();
               if (count != 1) {
                  throw new SQLException("Expected to update only one row for snapshot ["
                        + snapshot.toString()
                        + "] and dependency ["
                        + dep.toString()
                        + "]");
               }
            }
            return null;
         }
      });
   }

   /**
    * Closes every open dependency row of each source; the update count is not checked, so a source
    * with no rows is accepted.
    */
   private void endDateAllDependencies(final Collection<ID> ids) throws AlraNoException {
      if (ids.isEmpty()) {
         return;
      }

      String update = "update lsw_po_dependency set end_seq_num = ? where branch_id = ? and end_seq_num is null and source_id = ?";
      jdbc.getJdbcOperations().execute(update, new PreparedStatementCallback() {
         public Object doInPreparedStatement(PreparedStatement ps) throws SQLException, DataAccessException {
            for (ID id : ids) {
               ps.setLong(1, snapshot.getSeqNum());
               ps.setString(2, ID.getUUID(snapshot.getBranchId()));
               ps.setString(3, ID.getUUID(id));
               ps.executeUpdate(); // don't care if row exists or not
            }
            return null;
         }
      });
   }

   /**
    * target_ref is the POReference UUID from getDBValue, which may create and register a new
    * POReference as it goes. Such references are only persisted if writeReferences runs after
    * this.
    */
   private void writeAllDependencies(final Map<ID, Collection<PODependency>> dependencies) {
      if (dependencies.isEmpty()) {
         return;
      }

      final String update = "insert into lsw_po_dependency (branch_id, start_seq_num, source_type, source_id, source_location, target_ref) values (?,?,?,?,?,?)";
      jdbc.getJdbcOperations().execute(
            "insert into lsw_po_dependency (branch_id, start_seq_num, source_type, source_id, source_location, target_ref) values (?,?,?,?,?,?)",
            new PreparedStatementCallback() {
               public Object doInPreparedStatement(PreparedStatement ps) throws SQLException, DataAccessException {
                  for (Collection<PODependency> deps : dependencies.values()) {
                     for (PODependency dep : deps) {
                        if (logger.isTraceEnabled()) {
                           logger.trace("Inserting"
                                 + " branch="
                                 + ID.getUUID(snapshot.getBranchId())
                                 + " seq="
                                 + snapshot.getSeqNum()
                                 + " src="
                                 + dep.getSourceId()
                                 + " loc="
                                 + dep.getSourceLocation()
                                 + " ref="
                                 + dep.getTargetReference());
                        }
                        ps.setString(1, ID.getUUID(snapshot.getBranchId()));
                        ps.setLong(2, snapshot.getSeqNum());
                        ps.setInt(3, dep.getSourceId().getType().getId());
                        ps.setString(4, ID.getUUID(dep.getSourceId()));
                        ps.setString(5, dep.getSourceLocation());
                        ps.setString(6, getDBValue(dep.getTargetReference()));
                        ps.executeUpdate();
                     }
                  }
                  return null;
               }
            });
   }

   /**
    * Same insert as writeAllDependencies, but for a flat collection, as produced by the
    * replaced-list diff.
    */
   private void writeDependencies(final Collection<PODependency> dependencies) {
      if (dependencies.isEmpty()) {
         return;
      }

      final String update = "insert into lsw_po_dependency (branch_id, start_seq_num, source_type, source_id, source_location, target_ref) values (?,?,?,?,?,?)";
      jdbc.getJdbcOperations().execute(
            "insert into lsw_po_dependency (branch_id, start_seq_num, source_type, source_id, source_location, target_ref) values (?,?,?,?,?,?)",
            new PreparedStatementCallback() {
               public Object doInPreparedStatement(PreparedStatement ps) throws SQLException, DataAccessException {
                  for (PODependency dep : dependencies) {
                     if (logger.isTraceEnabled()) {
                        logger.trace("Inserting"
                              + " branch="
                              + ID.getUUID(snapshot.getBranchId())
                              + " seq="
                              + snapshot.getSeqNum()
                              + " src="
                              + dep.getSourceId()
                              + " loc="
                              + dep.getSourceLocation()
                              + " ref="
                              + dep.getTargetReference());
                     }
                     ps.setString(1, ID.getUUID(snapshot.getBranchId()));
                     ps.setLong(2, snapshot.getSeqNum());
                     ps.setInt(3, dep.getSourceId().getType().getId());
                     ps.setString(4, ID.getUUID(dep.getSourceId()));
                     ps.setString(5, dep.getSourceLocation());
                     ps.setString(6, getDBValue(dep.getTargetReference()));
                     ps.executeUpdate();
                  }
                  return null;
               }
            });
   }

   /**
    * Returns the UUID of the POReference for a reference, creating one when none is registered. A
    * new POReference captures the target's summary XML. A local target is read from this context,
    * falling back to lastGoodStates and then "". A remote target is resolved against this
    * snapshot's versioning context and read from there, giving "" if it cannot be resolved. A null
    * reference returns null, which ends up as a NULL target_ref.
    */
   public <T extends POType.WithUUID<T>> String getDBValue(final Reference<T> ref) {
      if (ref == null) {
         return null;
      }

      POReference<T> poRef = getPOReferenceMap().get(ref);
      if (poRef == null) {
         String versionSummaryXML = "";
         ID<POType.POReference> id = TWUUID.newID((POType.WithUUID) POType.POReference);
         if (Reference.isLocal(ref)) {
            POVersionSummary<T> versionSummary = getPOVersionSummary(Reference.getTargetId(ref));
            if (versionSummary != null) {
               versionSummaryXML = versionSummary.toXML(); 
            } else if( lastGoodStates != null ){
               versionSummaryXML = lastGoodStates.get( ref ) != null ? lastGoodStates.get( ref ) : "";
            } 
         } else { // remote ID; resolve against versioning context
            // resolveQuietly yields null when the reference does not resolve; the XML then stays
            // empty but a POReference is still created.
            final ResolvedID<T> rid = Reference.resolveQuietly(VersioningContext.forSnapshot(snapshot.getId()), ref);
            if (rid != null) {
               final ResolvedID<T> resolvedId = rid;
               try {
                  // The summary is read inside readAccess for the snapshot the reference resolved
                  // to, so getThreadSnapshotContext in the callable returns that dependency's
                  // context rather than this one.
                  versionSummaryXML = VersionedAccess.get().readAccess(VersioningContext.toSnapshot(resolvedId.getVersioningContext()),
                        new AlraNoCallable<String, AlraNoException>() {
                           @Override
                           public String call() throws AlraNoException {
                              SnapshotContext dependencySnapCtx = VersionedAccess.get().getThreadSnapshotContext();
                              POVersionSummary<T> versionSummary = dependencySnapCtx.getPOVersionSummary(resolvedId.getId());
                              if (versionSummary != null) {
                                 return versionSummary.toXML();
                              } else if( lastGoodStates != null ){
                                 return lastGoodStates.get(ref) != null ? lastGoodStates.get( ref ) : "";
                              }
                              return "";
                           }
                        }
                  );
               } catch (AlraNoException e) {
                  throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
               }
            }
         }
         poRef = new POReference<T>(id, ref, versionSummaryXML);
         // Registering in both maps makes writeReferences treat the new POReference as an
         // addition.
         getPOReferenceMap().put(ref, poRef);
         getPOReferenceByUUIDMap().put(ID.getTWUUID(id), poRef);
      }
      return ID.getUUID(poRef.getId());
   }

   /**
    * Filter used by updateDependsOn so only dependencies with a local target enter the dependents
    * index.
    */
   private UnaryPredicate<PODependency> isLocalDependencyPredicate = new UnaryPredicate<PODependency>() {
      public boolean execute(PODependency dependency) {
         return Reference.isLocal(dependency.getTargetReference());
      }
   };

   /**
    * This could go into the PODependency class.
    */
   private static final UnaryFunction<PODependency, DependencyPath, RuntimeException> getDependencyPathFunction;

   static {
      ThunderdomeMarker.todo( "THU-3607");
      // Groups a PO's external dependencies by dependency path in validatePO, so each path is
      // resolved once.
      getDependencyPathFunction = new UnaryFunction<PODependency, DependencyPath, RuntimeException>() {
         public DependencyPath execute(PODependency poDependency) throws RuntimeException {
            return poDependency.getTargetReference().getDependencyPath();
         }
      };
   }

   /**
    * Replaces an id's depends-on list. Every dependency must have this id as its source, or an
    * IllegalArgumentException is thrown. Only the first dependency per source location is kept: an
    * identical repeat collapses, and a differing later one is logged and dropped. Example:
    * [loc1→A, loc1→B, loc2→C] keeps A and C. The dependents index is then adjusted for local
    * targets by diffing old against new.
    */
   public <T extends POType.WithUUID<T>> void updateDependsOn(ID<T> id, Collection<PODependency> newDependsOn) {
      Collection<PODependency> oldDependsOn = getDependsOnMap().get(id);

      if (newDependsOn.isEmpty()) {
         // An empty list is stored rather than the key being removed, so writeDependencies sees a
         // replacement with no entries and end-dates all the old dependencies.
         getDependsOnMap().put(id, Collections.<PODependency>emptyList());
      } else {
         // Check for mismatched parts
         Map<String, PODependency> usedSourceMappings = CollectionsFactory.newHashMap();
         Set<PODependency> conflictingDependencies = Collections.emptySet();
         boolean haveDuplicateDependencies = false;
         for (PODependency dependency : newDependsOn) {
            if (!dependency.getSourceId().equals(id)) {
               throw new IllegalArgumentException("Dependency " + dependency + " does not have correct source " + id);
            }

            PODependency oldDependency = usedSourceMappings.get(dependency.getSourceLocation());
            if (oldDependency != null) {
               if (!dependency.equals(oldDependency)) {
                  logger.error("Differing references for same source location id=" + id + " source=" + dependency.getSourceLocation() + " old=" + oldDependency + " new=" + dependency
                        + " full dependency list " + newDependsOn);
                  if (conflictingDependencies.isEmpty()) {
                     conflictingDependencies = CollectionsFactory.newHashSet(); // Only create a set if we actually need it
                  }
                  conflictingDependencies.add(dependency);
               } else {
                  // Identical dependency for the same source location; the duplicate is dropped
                  logger.warn("Ignoring identical dependency " + dependency);
                  haveDuplicateDependencies = true;
               }
            } else {
               usedSourceMappings.put(dependency.getSourceLocation(), dependency);
            }
         }

         if (!conflictingDependencies.isEmpty() || haveDuplicateDependencies) {
            // Copy so we don't mess up the input collection
            newDependsOn = CollectionsFactory.newHashSet(newDependsOn);
            newDependsOn.removeAll(conflictingDependencies);
         }

         getDependsOnMap().put(id, CollectionsFactory.newArrayList(newDependsOn));
      }

      // With no previous list, every new dependency counts as added and nothing as removed.
      Set<PODependency> added = CollectionsFactory.newHashSet(newDependsOn);
      Set<PODependency> removed;
      if (oldDependsOn != null) {
         added.removeAll(oldDependsOn);
         removed = CollectionsFactory.newHashSet(oldDependsOn);
         removed.removeAll(newDependsOn);
         // Only local dependencies are tracked as dependents
         CollectionsFactory.filterCollectionInPlace(removed, isLocalDependencyPredicate);
      } else {
         removed = Collections.emptySet();
      }

      // Only local dependencies are tracked as dependents
      CollectionsFactory.filterCollectionInPlace(added, isLocalDependencyPredicate);

      // Each dependents entry is rebuilt as a new set and put back, instead of the existing
      // collection being mutated, so the DeltaMap records the change as a replacement.
      for (PODependency dependency : added) {
         ID targetId = Reference.getTargetId(dependency.getTargetReference());

         Collection<PODependency> oldDependents = getDependentsMap().get(targetId);
         Collection<PODependency> newDependents;
         if (oldDependents == null) {
            newDependents = CollectionsFactory.newHashSet();
         } else {
            newDependents = CollectionsFactory.newHashSet(oldDependents);
         }
         newDependents.add(dependency);
         getDependentsMap().put(targetId, newDependents);
      }

      for (PODependency dependency : removed) {
         ID targetId = Reference.getTargetId(dependency.getTargetReference());

         Collection<PODependency> oldDependents = getDependentsMap().get(targetId);
         // A target with no dependents entry is logged and skipped rather than treated as an
         // error.
         if (oldDependents == null) {
            logger.info("There is no dependent to remove");
            continue;
         }
         Collection<PODependency> newDependents = CollectionsFactory.newHashSet(oldDependents);
         newDependents.remove(dependency);
         getDependentsMap().put(targetId, newDependents);
      }
   }

   Map<ID, Collection<PODependency>> getDependsOnMap() {
      return dependsOn;
   }

   DeltaMap<ID, Collection<PODependency>> getDependsOnDeltaMap() {
      return dependsOn;
   }

   /**
    * Fills an empty context from another snapshot context. The emptiness check looks at the outer
    * per-type map, so this context must come from an empty previous context. References are copied
    * first. Each version summary then goes through update with a fresh version summary id, so
    * every item is inserted as a new row. Metadata and both dependency maps are copied last, and
    * their rows are written later by the write methods.
    */
   public void copyFrom(SnapshotContext src) {
      if (!getPOVersionSummariesMap().isEmpty() || !getPOMetadataMap().isEmpty() || !getPOReferenceMap().isEmpty() || !getDependsOnMap().isEmpty()) {
         throw new IllegalStateException("Context must be empty to call copyFrom");
      }
      if (src == null || !(src instanceof AbstractSnapshotContext)) {
         throw new IllegalArgumentException("Expected implementation of AbstractSnapshotContext");
      }

      AbstractSnapshotContext aSrc = (AbstractSnapshotContext) src;
      getPOReferenceMap().putAll(aSrc.getPOReferenceMap());
      getPOReferenceByUUIDMap().putAll(aSrc.getPOReferenceByUUIDMap());

      for (POType.WithUUID type : aSrc.getPOTypes()) {
         for (POVersionSummary versionSummary : aSrc.getPOVersionSummaries(type)) {
            update(POVersionSummary.withNewVersionSummaryId(versionSummary));
         }
      }

      getPOMetadataMap().putAll(aSrc.getPOMetadataMap());
      getDependsOnMap().putAll(aSrc.getDependsOnMap());
      getDependentsMap().putAll(aSrc.getDependentsMap());
   }

   /**
    * Makes the given map the full metadata of one id. Unchanged values are left untouched in the
    * delta, and changed or dropped keys are removed before the new values are put. Example: old
    * {a=1, b=2} with new {a=1, c=3} leaves a as it is, removes b and adds c.
    */
   public void setAllPOMetadata(ID id, Map<String, String> metadata) {
      Map<Pair<ID, String>, String> newValues = CollectionsFactory.newHashMap();
      for (Map.Entry<String, String> entry : metadata.entrySet()) {
         newValues.put(new Pair<ID, String>(id, entry.getKey()), entry.getValue());
      }

      // Skip unchanged values and collect the keys of changed or dropped ones
      Collection<Pair<ID, String>> toRemove = CollectionsFactory.newArrayList();
      // Keys to drop are collected during iteration and removed afterwards, so the metadata map is
      // not changed while it is being iterated.
      for (Map.Entry<Pair<ID, String>, String> entry : getPOMetadataMap().entrySet()) {
         if (entry.getKey().getFirst().equals(id)) {
            String oldValue = entry.getValue();
            String newValue = newValues.get(entry.getKey());
            if (newValue != null && newValue.equals(oldValue)) {
               newValues.remove(entry.getKey());
            } else {
               toRemove.add(entry.getKey());
            }
         }
      }

      for (Pair<ID, String> key : toRemove) {
         getPOMetadataMap().remove(key);
      }

      getPOMetadataMap().putAll(newValues);
   }

   public boolean isRollback() {
      return rollback;
   }

   /**
    * Only records the request; this class never reads the flag itself, and callers check
    * isRollback.
    */
   public void rollback() {
      this.rollback = true;
   }

   public SnapshotCreatedEvent getSnapshotCreatedEvent() {
      return snapshotCreatedEvent;
   }

   public void setSnapshotCreatedEvent(SnapshotCreatedEvent snapshotCreatedEvent) {
      this.snapshotCreatedEvent = snapshotCreatedEvent;
   }

   /**
    * Builds the event from the current deltas. Library items give Add for additions and Remove
    * (with no tree element) for removals. For replacements, Modify means the version id changed
    * and ModifyElementOnly means it stayed the same. Any change to a ProjectDependency type only
    * sets the dependenciesChanged flag. Library items whose only change is in metadata are then
    * reported as ModifyElementOnly using their current summary.
    */
   public SnapshotCreatedEvent getCurrentDefaultSnapshotCreatedEvent() throws AlraNoException {
      Map<ID, ItemInfo> itemInfo = CollectionsFactory.newHashMap();

      // Set of all ids that we handle directly.
      Set<ID> dealtWith = CollectionsFactory.newHashSet();

      LibraryHandlerFactory libraryHandlerFactory = LibraryHandlerFactory.getInstance();

      boolean dependenciesChanged = false;
      for (Map.Entry<POType.WithUUID, DeltaMap<ID, POVersionSummary>> entry : poVersionSummaries.entrySet()) {
         POType type = entry.getKey();
         DeltaMap<ID, POVersionSummary> deltaMap = entry.getValue();

         if (type.isLibraryItem()) {
            VersionedLibraryHandler handler = libraryHandlerFactory.getLibraryHandler(type);
            for (Map.Entry<ID, POVersionSummary> itemEntry : deltaMap.getAdditionalValues().entrySet()) {
               itemInfo.put(itemEntry.getKey(), new ItemInfo(ItemInfo.Type.Add, handler.createTreeElementWithTags(itemEntry.getValue())));
               dealtWith.add(itemEntry.getKey());
            }

            for (Map.Entry<ID, POVersionSummary> itemEntry : deltaMap.getReplacedValues().entrySet()) {
               ID id = itemEntry.getKey();
               POVersionSummary oldSummary = deltaMap.getOriginalValue(id);
               POVersionSummary newSummary = itemEntry.getValue();

               ItemInfo.Type changeType;
               // Same version id with a new summary means only summary-level data such as
               // validation state changed, not the item's content version.
               if (oldSummary.getVersionId().equals(newSummary.getVersionId())) {
                  changeType = ItemInfo.Type.ModifyElementOnly;
               } else {
                  changeType = ItemInfo.Type.Modify;
               }
               itemInfo.put(id, new ItemInfo(changeType, handler.createTreeElementWithTags(newSummary)));
               dealtWith.add(id);
            }

            for (ID id : deltaMap.getRemovedKeys()) {
               itemInfo.put(id, new ItemInfo(ItemInfo.Type.Remove, null));
               dealtWith.add(id);
            }
         } else if (type.equals(POType.ProjectDependency) && deltaMap.hasChanges()) {
            dependenciesChanged = true;
         }
      }

      Set<Pair<ID, String>> modifiedMetadata = CollectionsFactory.newHashSet();
      modifiedMetadata.addAll(poMetadata.getAdditionalValues().keySet());
      modifiedMetadata.addAll(poMetadata.getReplacedValues().keySet());
      modifiedMetadata.addAll(poMetadata.getRemovedKeys());

      // dealtWith stops a metadata change from overriding the Add, Modify or Remove already
      // recorded for the same item.
      for (Pair<ID, String> mod : modifiedMetadata) {
         ID id = mod.getFirst();
         if (id.getType().isLibraryItem() && !dealtWith.contains(id)) {
            VersionedLibraryHandler handler = libraryHandlerFactory.getLibraryHandler(id.getType());
            itemInfo.put(id, new ItemInfo(
                  ItemInfo.Type.ModifyElementOnly,
                  handler.createTreeElementWithTags(getPOVersionSummary(id))));
            dealtWith.add(id);
         }
      }

      return new DetailedSnapshotCreatedEvent(getBranchId(), getSnapshotId(), getEventSequence(), itemInfo, dependenciesChanged);
   }

   /**
    * Runs in four stages. First it collects added or replaced library items to validate, removed
    * library items, and changed project dependency ids. Second, it scans every item's dependencies
    * to find referrers of those changes. Third, it expands the referrers transitively through the
    * dependents index. Fourth, it loads the chosen items, cached ones first and the rest in
    * batches, and validates each one, which may rewrite their summaries through update. The
    * instrumentation period is closed in finally, even on failure.
    */
   public void validateSnapshot() throws AlraNoException {
      int period = ProcessServerInstrumentations.validateSnapshot.begin(getSnapshotId());
      try {
         Set<ID> toValidate = CollectionsFactory.newHashSet();
         Set<ID> removedItems = CollectionsFactory.newHashSet();
         Set<ID<POType.ProjectDependency>> modifiedDependencies = CollectionsFactory.newHashSet();

         //add any files to validate
         for (Map.Entry<POType.WithUUID, DeltaMap<ID, POVersionSummary>> entry : poVersionSummaries.entrySet()) {
            POType type = entry.getKey();
            DeltaMap<ID, POVersionSummary> deltaMap = entry.getValue();
            //referrers of removed items need to be validated
            if (type.isLibraryItem()) {
               toValidate.addAll(deltaMap.getAdditionalValues().keySet());
               toValidate.addAll(deltaMap.getReplacedValues().keySet());
               removedItems.addAll(deltaMap.getRemovedKeys());
            } else if (type.equals(POType.ProjectDependency) && deltaMap.hasChanges()) {
               // The raw casts let a type-erased DeltaMap's id sets be added to a set typed for
               // ProjectDependency ids.
               modifiedDependencies.addAll((Set) deltaMap.getRemovedKeys());
               modifiedDependencies.addAll((Set) deltaMap.getReplacedValues().keySet());
               modifiedDependencies.addAll((Set) deltaMap.getAdditionalValues().keySet());
            }
         }

         //find items that refer to changed or removed items
         Set<ID> referrers = CollectionsFactory.newHashSet();
         VersioningContext oldVC = VersioningContext.forSnapshot(getPreviousContext().getSnapshotId());
         VersioningContext newVC = VersionedAccess.get().getThreadVersioningContext();
         for (Map.Entry<POType.WithUUID, DeltaMap<ID, POVersionSummary>> entry : poVersionSummaries.entrySet()) {
            // Every current item of every type is examined, not only changed ones; the label lets
            // a remote match skip the rest of that item's dependencies.
            referrersIter: for (ID id : entry.getValue().keySet()) {
               Collection<PODependency> dependsOn = getDependsOnMap().get(id);
               if (dependsOn == null) {
                  continue;
               }
               if (toValidate.contains(id)) {
                  // The item is being explicitly validated; ensure dependencies are loaded
                  for (PODependency dependency : dependsOn) {
                     Reference ref = dependency.getTargetReference();
                     // Called only for its side effect of registering a POReference for each
                     // target of an item that will be validated.
                     getDBValue(ref);
                  }
               } else {
                  for (PODependency dependency : dependsOn) {
                     Reference ref = dependency.getTargetReference();
                     if (Reference.isLocal(ref)) {
                        ID targetId = Reference.getTargetId(ref);
                        // A local dependency on a changed or removed library item makes the source
                        // a referrer.
                        if ( removedItems.contains(targetId) || toValidate.contains(targetId)) {
                           // Found that it is a referrer so mark it and cancel searching
                           referrers.add(id);
                           break;
                        }
                     } else {
                        // A remote dependency whose path passes through a changed project
                        // dependency counts only if its target's version summary id differs
                        // between the previous and the current context. Both sides null, meaning
                        // unresolved in both, is treated as unchanged.
                        if (!modifiedDependencies.isEmpty()) {
                           for (ID<POType.ProjectDependency> depId : modifiedDependencies) {
                              if( ref.getDependencyPath().contains( depId ) ) {
                                 ResolvedID oldResolved = Reference.resolveQuietly( oldVC, ref );
                                 ResolvedID newResolved = Reference.resolveQuietly( newVC, ref );
                                 TWUUID oldVersionSummaryId = null;
                                 if( oldResolved != null ) {
                                    oldVersionSummaryId = versionSummaryIdLookup.lookup( new Pair<ID, ID>( oldResolved.getVersioningContext().getSnapshotId(), oldResolved.getId() ) );
                                 }
                                 TWUUID newVersionSummaryId = null;
                                 if( newResolved != null ) {
                                    newVersionSummaryId = versionSummaryIdLookup.lookup( new Pair<ID, ID>( newResolved.getVersioningContext().getSnapshotId(), newResolved.getId() ) );
                                 }
                                 if( !EqualityUtils.objectsEqual( oldVersionSummaryId, newVersionSummaryId ) ) {
                                    // Found that it is a referrer so mark it and cancel searching
                                    referrers.add(id);
                                    continue referrersIter;
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         Set<ID> nextReferrers;
         // Each round marks the current referrers for validation, then gathers the sources of
         // their dependents not yet marked. It stops because toValidate only grows and only
         // unmarked ids enter the next round.
         while (!referrers.isEmpty()) {
            //make sure these have been validated
            //and find their referrers if any
            toValidate.addAll(referrers);
            nextReferrers = CollectionsFactory.newHashSet();
            for (ID id : referrers) {
               Collection<PODependency> dependents = getDependentsMap().get(id);
               if (dependents == null) {
                  continue;
               }
               for (PODependency dep : dependents) {
                  // If it's not already marked for validation then we add it to the list of referrers we need to
                  // check.
                  if (!toValidate.contains(dep.getSourceId())) {
                     // Only some dependency types cause referring items to be validated
                     if (shouldPropagateValidation(dep)) {
                        nextReferrers.add(dep.getSourceId());
                     }
                  }
               }
            }
            referrers = nextReferrers;
         }

         // group the ids to validate by type
         Map<POType, List<ID>> idListsByType = CollectionsFactory.buildMapOfLists(toValidate, ID.getTypeFunction);
         Map<POType, Set<ID>> idsByType = CollectionsFactory.newHashMap(idListsByType.size());
         for (Map.Entry<POType, List<ID>> entry : idListsByType.entrySet()) {
            idsByType.put(entry.getKey(), CollectionsFactory.newHashSet(entry.getValue()));
         }
         // One serialization buffer is shared by every clone made during this validation run.
         ByteArrayOutputStream baos = null;
         for (Map.Entry<POType, Set<ID>> entry : idsByType.entrySet()) {
            AbstractVersionedPOFactory factory = AbstractVersionedPOFactory.getFactoryForPOType(entry.getKey());
            Collection<ID> ids = entry.getValue();

            // Get the stuff that is already cached and process it
            Map<ID, AbstractLibraryPO> pos = factory.findIfCachedByPrimaryKeys(newVC, ids);
            ProcessServerInstrumentations.validationAlreadyCached.delta(pos.size());
            ids.removeAll( pos.keySet() );
            Iterator<AbstractLibraryPO> it = pos.values().iterator();
            while( it.hasNext() ) {
               AbstractLibraryPO po = it.next();
               baos = validateAndUpdateSummary(po, baos);
               it.remove();
            }

            // Get the rest and process it
            ProcessServerInstrumentations.validationNotAlreadyCached.delta(ids.size());
            // The remaining ids are loaded MAX_VALIDATION_BATCH_LOAD at a time; for example, 250
            // ids take three loads of 100, 100 and 50.
            BatchListIterator<ID> batchIt = new BatchListIterator<ID>( ids.iterator(), MutableSnapshotContextImpl.MAX_VALIDATION_BATCH_LOAD );
            while (batchIt.hasNext()) {
               pos = factory.findByPrimaryKeys(newVC, batchIt.next());
               Iterator<AbstractLibraryPO> it1 = pos.values().iterator();
               while( it1.hasNext() ) {
                  AbstractLibraryPO po = it1.next();
                  baos = validateAndUpdateSummary(po, baos);
                  it1.remove();
               }
            }
         }
      } finally {
         ProcessServerInstrumentations.validateSnapshot.end(period);
      }
   }

   /**
    * Takes the target type of the dependency, which in validateSnapshot is the referrer being
    * expanded.
    */
   private boolean shouldPropagateValidation(PODependency dependency) {
      return Reference.getTargetId(dependency.getTargetReference()).getType().equals(POType.TWClass);
   }

   /**
    * A PO held for a different versioning context is cloned by serialization and re-homed into the
    * current one before validation. The 64 KiB buffer is created on the first clone, reset and
    * reused afterwards, and returned so the caller can pass it on. A failed clone is logged and
    * rethrown as a runtime exception.
    */
   private ByteArrayOutputStream validateAndUpdateSummary(AbstractLibraryPO po, ByteArrayOutputStream baos) throws AlraNoException {
      VersioningContext validationContext = VersionedAccess.get().getThreadVersioningContext();
      if (!validationContext.equals(po.getVersioningContext())) {
         try {
            ProcessServerInstrumentations.validationClones.increment();
            if( baos == null ) {
               baos = new ByteArrayOutputStream ( 64*1024 );
            } else {
               baos.reset();
            }
            po = (AbstractLibraryPO) IoUtils.cloneBySerialization(po, baos, po.getClass().getClassLoader());
            po.setVersioningContext(validationContext);
         } catch (Exception e) {
            logger.error("could not clone po: " + po.getId());
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
         }
      }
      POVersionSummary currentSummary = getPOVersionSummary(po.getId());
      SortedSet<ValidationError> validationErrors = validatePO(po);
      // Items inherited unchanged from the previous context always get a new summary with a new
      // version summary id, which update turns into end-date plus insert. Items added or replaced
      // here keep their id and are rewritten only when their errors differ, which update handles
      // as delete plus re-insert.
      boolean updateVersionSummaryId = !isModified(po.getId()) && !isAdded(po.getId());
      if (updateVersionSummaryId || !ValidationError.equals(currentSummary.getValidationErrors(), validationErrors)) {
         updateSummary(currentSummary, validationErrors, updateVersionSummaryId);
      }
      return baos;
   }

   /**
    * Copies every field of the old summary except the validation state and errors: an empty error
    * string gives STATE_VALID, anything else STATE_INVALID. It is routed through update so the
    * table and caches follow.
    */
   private void updateSummary(POVersionSummary oldSummary, SortedSet<ValidationError> validationErrorsList, boolean updateVersionSummaryId) {
      String validationErrors = POVersionSummary.errorsToString(validationErrorsList);
      //a new version summary id forces recomputing the validation errors on subsequent validations
      TWUUID versionSummaryId = updateVersionSummaryId ? TWUUID.newUUID() : oldSummary.getVersionSummaryId();
      POVersionSummary newSummary = new POVersionSummary(oldSummary.getId(), oldSummary.getRootId(), oldSummary.getVersionId(),
            versionSummaryId, oldSummary.getName(),
            oldSummary.getDescription(), oldSummary.getGuid(), oldSummary.getLastModified(), oldSummary.getLastModifiedBy(),
            oldSummary.getXml(), "".equals(validationErrors) ? POVersionSummary.STATE_VALID : POVersionSummary.STATE_INVALID, validationErrors);
      update(newSummary);
   }

   /**
    * Static, and it reads from the thread's current snapshot context, so a call inside readAccess
    * reads the resolved dependency's snapshot. Each distinct target id is fetched once, and
    * whatever getPOVersionSummary returns, including null, is stored.
    */
   private static Map<ID, POVersionSummary> getVersionSummaries(Collection<PODependency> dependencies) {
      SnapshotContext snapshotContext = VersionedAccess.get().getThreadSnapshotContext();
      Map<ID, POVersionSummary> summaries = CollectionsFactory.newHashMap();
      for (PODependency dep : dependencies) {
         ID id = Reference.getTargetId(dep.getTargetReference());
         if (!summaries.containsKey(id)) {
            summaries.put(id, snapshotContext.getPOVersionSummary(id));
         }
      }
      return summaries;
   }

   /**
    * Runs the PO's own validation, then checks each external dependency grouped by path. An empty
    * path reads from the current context. A non-empty path is resolved first, and if it does not
    * resolve, every dependency in that group is reported unreachable. A missing target summary
    * adds an error. A found one refreshes the summary XML of an existing POReference; no new
    * reference is created here.
    */
   private SortedSet<ValidationError> validatePO(AbstractLibraryPO po) throws AlraNoException {

      SortedSet<ValidationError> errs = CollectionsFactory.newTreeSet();
      po.validate(errs);

      List<PODependency> dependencies = po.getExternalDependencies();
      if (dependencies.size() > 0) {
         Map<DependencyPath, List<PODependency>> depsByPath = CollectionsFactory.buildMapOfLists(dependencies, getDependencyPathFunction);
         for (Map.Entry<DependencyPath, List<PODependency>> entry : depsByPath.entrySet()) {
            final DependencyPath path = entry.getKey();
            final Collection<PODependency> currentDependencies = entry.getValue();
            Map<ID, POVersionSummary> summaries;
            if (path.length() == 0) {
               summaries = getVersionSummaries(currentDependencies);
            } else {
               final VersioningContext resolvedContext = Reference.resolveQuietly(VersionedAccess.get().getThreadVersioningContext(), path);
               if (resolvedContext == null) {
                  summaries = Collections.emptyMap();
               } else {
                  summaries = VersionedAccess.get().readAccess(resolvedContext,
                        new AlraNoCallable<Map<ID, POVersionSummary>, AlraNoException>() {
                           public Map<ID, POVersionSummary> call() throws AlraNoException {
                              return getVersionSummaries(currentDependencies);
                           }
                        });
               }
            }
            for (PODependency dependency : currentDependencies) {
               POVersionSummary summary = summaries.get(Reference.getTargetId(dependency.getTargetReference()));
               if (summary == null) {
                  handleValidationError(dependency, errs, po);
               } else {
                  POReference existingRef = getPOReference(dependency.getTargetReference());
                  if (existingRef != null) {
                     POReference updatedRef = new POReference(existingRef.getId(), dependency.getTargetReference(),
                           summary.toXML());
                     // Only a changed reference is put back, so an unchanged one records no
                     // replacement to end-date and re-insert.
                     if (!updatedRef.equals(existingRef)) {
                        getPOReferenceMap().put(dependency.getTargetReference(), updatedRef);
                        getPOReferenceByUUIDMap().put(ID.getTWUUID(existingRef.getId()), updatedRef);
                     }
                  }
               }
            }
         }
      }
      return errs;
   }

   /**
    * The location data must be non-empty, because its last element supplies both the default name
    * and the message. When the thread's snapshot context has a POReference for the target, the
    * name is taken from that reference's stored summary XML instead.
    */
   private void handleValidationError(PODependency dependency, Collection<ValidationError> errs, AbstractLibraryPO po) {
      POReference poReference = VersionedAccess.get().getThreadSnapshotContext().getPOReference(dependency.getTargetReference());
      PODependency.POLocation poLocation = dependency.getLocationData().get(dependency.getLocationData().size() - 1);
      String locationName = poLocation.toString();
      if (poReference != null) {
         locationName = LibraryHandlerFactory.getNameFromVersionSummaryXML(poReference.getVersionSummaryXML());
      }
      ValidationError.addStandardError(errs, po, dependency.getSourceLocation(), DEPENDENCY_NOT_REACHABLE,
            (locationName + " is unreachable: " + dependency.getLocationData().get(dependency.getLocationData().size() - 1)));
   }

   public AbstractSnapshotContext getPreviousContext() {
      return this.previousContext;
   }

   /**
    * True only for ids first added in this context, not for inherited ones that were replaced.
    */
   public boolean isAdded(ID id) {
      DeltaMap<ID, POVersionSummary> typeMap = poVersionSummaries.get(id.getType());
      if (typeMap == null) {
         return false;
      }
      return typeMap.getAdditionalValues().containsKey(id);
   }

   /**
    * True for ids present in the previous context and removed in this one.
    */
   public boolean isDeleted(ID id) {
      DeltaMap<ID, POVersionSummary> typeMap = poVersionSummaries.get(id.getType());
      if (typeMap == null) {
         return false;
      }
      return typeMap.getRemovedKeys().contains(id);
   }

   /**
    * True for inherited ids whose summary was replaced in this context; ids added here give false.
    */
   public boolean isModified(ID id) {
      DeltaMap<ID, POVersionSummary> typeMap = poVersionSummaries.get(id.getType());
      if (typeMap == null) {
         return false;
      }
      return typeMap.getReplacedValues().containsKey(id);
   }
}
