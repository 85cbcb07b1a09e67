/*
 * Loads and saves persistent objects whose visible version is chosen by the calling thread's
 * versioning context. Reads keep only rows whose version id lsw_po_versions lists as live, either
 * at the branch tip or at a snapshot's sequence number. Writes give each object a version id,
 * register version summaries with the thread's mutable snapshot context, and then insert or update
 * rows. Subclasses supply the table, the id column, the data columns, row reading, column values
 * and null binding, and SQL text built from these is cached lazily in synchronized getters. Every
 * loaded list passes through fullRowMapper and then the postLoad hook.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.server.ejb.persistence.NotNull;
import static com.gartaro.langutil.collections.CollectionsFactory.buildMap;
import static com.gartaro.langutil.collections.CollectionsFactory.newArrayList;
import static com.gartaro.langutil.collections.CollectionsFactory.transformCollection;
import static com.alvilin.server.core.RowMappers.typedIdExtractor;
import static com.alvilin.utility.collections.Combine.combineIterables;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.POWithGUID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.AbstractDAO;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByDescriptionFilter;
import com.alvilin.server.ejb.persistence.FindByGuidFilter;
import com.alvilin.server.ejb.persistence.FindByNameFilter;
import com.alvilin.server.ejb.persistence.versioning.MutableSnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Abstract base class for DAOs for versioned persistent objects (i.e. their internal state is represented
 * by a column in LSW_PO_VERSIONS).
 */
public abstract class VersionedPODAO<T extends POType.WithUUID<T>, P extends AbstractPO<T> & VersionedPO>
    extends AbstractDAO<T,P> {

    /**
     * Maps rows selected with getSelectColumns (id, VERSION_ID, then the subclass columns). The
     * version summary id comes from the thread's snapshot context, not from the row, so the row's
     * id is expected to have a summary in the current context.
     */
    protected ParameterizedRowMapper<P> fullRowMapper = new ParameterizedRowMapper<P>() {
        public P mapRow(ResultSet rs, int rowNum) throws SQLException {
            P rc = createNewPOInstance();
            try {
                // The id column is read by the name the subclass gives, not by position.
                ID<T> id = ID.get(VersionedPODAO.this.getPOType(), rs.getString(getIdColumnName()));
                rc.setId(id);
                ((VersionedPO) rc).setVersionId(TWUUID.fromString(rs.getString(COLUMN_VERSION_ID)));
                // Looked up per row, so a list of N rows makes N summary lookups against the
                // thread snapshot context.
                POVersionSummary poVersionSummary = VersionedAccess.get().getThreadSnapshotContext().getPOVersionSummary(id);
                ((VersionedPO) rc).setVersionSummaryId(poVersionSummary.getVersionSummaryId());
                // Each loaded PO carries the thread's versioning context it was read under, which
                // saveInternal later replaces with the saving context.
                rc.setVersioningContext(VersionedAccess.get().getThreadVersioningContext());
                // readRow runs last, so subclass code already sees the id, version id and summary
                // id set on the PO.
                readRow(rc, rs);
                return rc;
            } catch (AlraNoException e) {
                // mapRow may only throw SQLException, so checked AlraNoExceptions from the
                // snapshot lookup or readRow are wrapped unchecked here.
                throw new IllegalStateException(e);
            }
        }
    };

    private static final Logger log = Logger.getLogger(VersionedPODAO.class);

    /**
     * Metadata key under which preSave stores a DescribedPO's description in the mutable snapshot
     * context.
     */
    public static final String DESCRIPTION_METADATA_KEY = "DESCRIPTION";
    /**
     * Column placed second in every select and insert column list, and used with the id column to
     * address a single row.
     */
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_VERSION_SUMMARY_ID = "VERSION_SUMMARY_ID";

    /**
     * The maximum number of parameters that can be used in an 'in' clause.
     */
    public static final int MAX_IN_CLAUSE_LENGTH = 100;

    /**
     * Shared by every query and write in this DAO.
     */
    protected final SimpleJdbcTemplate jdbc;

    /**
     * Takes the template from the Registry under RegistryConstants.JDBC_TEMPLATE.
     */
    protected VersionedPODAO() {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    protected VersionedPODAO(SimpleJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /**
     * Pasted directly into the SQL text, which is then cached.
     */
    protected abstract String getTableName();

    protected abstract String getIdColumnName();

    /**
     * These fields are built on first use by their synchronized getters and then reused for the
     * life of the DAO instance.
     */
    private List<String> columnNames;
    private String selectAll;
    private String selectById;
    /**
     * Indexed by count - 1, so these two caches accept counts from 1 to MAX_IN_CLAUSE_LENGTH, one
     * cached string per distinct count.
     */
    private String[] selectByIds = new String[MAX_IN_CLAUSE_LENGTH];
    private String[] parameterizedInList = new String[MAX_IN_CLAUSE_LENGTH];
    private String insert;
    private String update;
    private String selectIdByName;

    /**
     * Reads only the id column, by name, for queries that select ids alone.
     */
    private ParameterizedRowMapper<ID<T>> idMapper = new ParameterizedRowMapper<ID<T>>() {
        public ID<T> mapRow(ResultSet rs, int rowNum) throws SQLException {
        	String id = rs.getString(getIdColumnName());
            return ID.get(getPOType(), id);
        }
    };

    /**
     * Hook called with each list loaded by findOrdered and findByPrimaryKeys, and with a singleton
     * list by the primary-key lookups. It does nothing by default.
     */
    protected void postLoad(List<P> pos) throws AlraNoException {
    }

    /**
     * Runs first in saveInternal, before version ids are assigned. Only POs that implement
     * DescribedPO get a description metadata entry.
     */
    protected void preSave(ID<POType.User> userId, Collection<P> pos, List<Map> results) throws AlraNoException {
        // for each po, get its description (metadata) and set it on the MutableSnapshotContext
        for (P po : pos) {
            if (po instanceof DescribedPO) {
                VersionedAccess.get().getThreadMutableSnapshotContext().setPOMetadata(
                    po.getId(),
                    DESCRIPTION_METADATA_KEY,
                    ((DescribedPO)po).getDescription());
            }
        }
    }

    /**
     * Hook run after inserts, updates and removes have all been carried out. It does nothing by
     * default.
     */
    protected void postSave(ID<POType.User> userId, Collection<P> pos, List<Map> results) throws AlraNoException {
    }


    /**
     * Create a new POJO of the entity type.
     */
    protected abstract P createNewPOInstance();

    /**
     * Use the ResultSet to fill in the POJO.
     */
    protected abstract void readRow(P po, ResultSet rs) throws SQLException, AlraNoException;

    /**
     * Unlike find, this adds no lsw_po_versions condition, so it returns ids from every row in the
     * table whose name matches.
     */
    protected List<ID<T>> findIdsByName(String name) throws AlraNoException {
        assertIdNotNull(name);
        return getJdbc().query(getSelectIdByName(),
                idMapper, name);
    }

    /**
     * A null whereMap leaves only the versioning condition, so this returns every PO of this type
     * visible in the thread's context.
     */
    public List<P> findAll() throws AlraNoException {
        return find(null);
    }

    /**
     * Each known filter becomes a one-entry where map on a single column. Any other filter,
     * including null, falls through to the exception.
     */
    public List<P> findByFilter(Filter filter) throws AlraNoException {
        if (filter instanceof FindByNameFilter) {
            return find(Collections.singletonMap("NAME", ((FindByNameFilter)filter).getName()));
        }
        if (filter instanceof FindByGuidFilter) {
            return find(Collections.singletonMap("GUID", ((FindByGuidFilter)filter).getGuid()));
        }
       if (filter instanceof FindByDescriptionFilter) {
            return find(Collections.singletonMap("DESCRIPTION", ((FindByDescriptionFilter)filter).getDescription()));
        }
        throw new AlraNoException("Unknown filter in findByFilter. daoClass = " + getClass().getName()
                + ", filter = " + filter);
    }

    /**
     * Find the rows matching the given where-clause conditions, and delete them from the database.
     * @param whereMap - key is table column name. Value can be a Collection object (for "in" clause), or a scalar value
     *   (for "=").
     */
    public void removeByQuery(Map<String, ?> whereMap, String ... extraConstraints) throws AlraNoException {
        // The matching ids are marked deleted through removePOs in the thread's mutable snapshot
        // context. No SQL delete is issued here.
        removePOs(findIds(whereMap, extraConstraints));
    }

    /**
     * Find the ids of the rows matching the given where-clause conditions.
     * @param whereMap - key is table column name. Value can be a Collection object (for "in" clause), or a scalar value
     *   (for "=").
     * @throws AlraNoException - if too many items are contained in any Collection of values.
     */
    @SuppressWarnings({"unchecked"})
    protected List<ID<T>> findIds(Map<String, ?> whereMap, String ... extraConstraints) throws AlraNoException {
        // The where clause built below also reads the versioning context from this same
        // VersionedAccess.
        VersionedAccess tvState = VersionedAccess.get();
        SnapshotContext sc = tvState.getThreadSnapshotContext();

        // When the snapshot holds no summaries of this PO type, the query is skipped entirely.
        Collection<POVersionSummary> versionSummaries = sc.getPOVersionSummaries(getPOType());
        if (versionSummaries.isEmpty()) {
            // no such POs visible in this snapshot
            return Collections.emptyList();
        }

        // Only the id column is selected, so typedIdExtractor reads column 1.
        StringBuilder selectIdsQuery = new StringBuilder(256);
        selectIdsQuery.append("select " + getIdColumnName() + " from " + getTableName());
        List<Object> args =
                newArrayList();
        appendWhereClause(selectIdsQuery, tvState, whereMap, args, extraConstraints);
        return jdbc.query(selectIdsQuery.toString(),
                typedIdExtractor(getPOType(), 1), args.toArray());
    }

    /**
     * Append an SQL filter expression to the given query. An appropriate "lsw_po_versions" clause
     * is automatically appended based on VersionedAccess.
     * @param whereMap where-clause conditions.
     * @param args - arguments to be supplied by the caller for the '?' placeholders in the query.
     * @param additionalClauses - optional additional freeform WHERE clauses.
     */
    @SuppressWarnings("unchecked")
    private void appendWhereClause(StringBuilder query, VersionedAccess tvState, Map<String, ?> whereMap, List<Object> args, String ... additionalClauses) throws AlraNoException {
        // Every condition is followed by " and ", and the versioning condition is appended last,
        // which closes the chain. For example, whereMap {NAME=x} gives "where NAME = ? and
        // version_id in (...)", with args [x, type id, branch uuid].
        query.append(" where ");

        // start with what is passed in
        if (whereMap != null && !whereMap.isEmpty()) {
            for (Map.Entry<String, ?> entry : whereMap.entrySet()) {
                query.append(entry.getKey());
                Object value = entry.getValue();
                // An ID is bound through its DB value rather than as the ID object.
                if (value instanceof ID) {
                    args.add(ID.getDBValue((ID<?>) value));
                    query.append(" = ?");
                } else if (value instanceof Collection) {
                    Collection values = (Collection)value;
                    // An empty collection becomes "in (null)", which matches no row because
                    // comparing with null is never true in SQL.
                    if (values.isEmpty()) {
                        query.append(" in (null)");
                    } else {
                        // The limit matches the size of the cached placeholder-list array that
                        // getParameterizedInList indexes into.
                        if (values.size() > MAX_IN_CLAUSE_LENGTH) {
                            throw new AlraNoException("Collection passed as value of "
                                    + entry.getKey() + " is too large (" + values.size() + ", limit is "
                                    + MAX_IN_CLAUSE_LENGTH + ")");
                        }
                        // Arguments are added in the same pass that writes their placeholders, so
                        // args stays in placeholder order.
                        args.addAll(unwrapIds(values));
                        query.append(" in ").append(getParameterizedInList(values.size()));
                    }
                } else if (value instanceof NotNull) {
                    query.append(" is not null");
                } else {
                    args.add(value);
                    query.append(" = ?");
                }
                query.append(" and ");
            }
        }

        // Freeform clauses are appended verbatim and contribute no arguments.
        if (additionalClauses != null) {
            for (String clause : additionalClauses) {
                query.append(clause);
                query.append(" and ");
            }
        }

        // then append the VersioningContext condition
        VersioningContext context = tvState.getThreadVersioningContext();
        // At the branch tip, only versions not yet ended (end_seq_num null) on the context's
        // branch are visible.
        if (context.getType().equals(VersioningContext.Type.BranchTip)) {
            query.append("version_id in (select po_version_id from lsw_po_versions where po_type = ? and branch_id = ? and end_seq_num is null)");
            args.add(getPOType().getId());
            args.add(ID.getUUID(context.getBranchId()));
        } else {
            // Otherwise the snapshot's sequence number picks versions that had started by then and
            // had not yet ended.
            Snapshot snapshot = 
                SnapshotFactory.getInstance().findByPrimaryKey(context.getSnapshotId());

            // For example, at seq 10, a version with start 5 and end 12 is visible, one with start
            // 5 and end 10 is not, and one with start 11 is not.
            query.append("version_id in (select po_version_id from lsw_po_versions where po_type = ? and branch_id = ? and start_seq_num <= ? and (end_seq_num is null or end_seq_num > ?))");
            args.add(getPOType().getId());
            args.add(ID.getUUID(context.getBranchId()));
            args.add(snapshot.getSeqNum());
            args.add(snapshot.getSeqNum());
        }
    }

    /**
     * Deletion is recorded only in the thread's mutable snapshot context; this method runs no SQL.
     */
    public void removePOs(List<ID<T>> ids) throws AlraNoException {
        MutableSnapshotContext sc = VersionedAccess.get().getThreadMutableSnapshotContext();
        sc.delete(ids);
    }

    /**
     * Returns the record for the id as visible in the current snapshot context.
     */
    public P findByPrimaryKey(ID<T> id) throws AlraNoException {

        // The summary gives the exact version id, so the select names a single row by both id and
        // version.
        assertIdNotNull(id);

        P rc = null;
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary versionSummary = sc.getPOVersionSummary(id);
        // Both the summary and the loaded row pass through assertMapNotNull before postLoad runs.
        assertMapNotNull(versionSummary, id);
        // The version id is bound as a string, the same form doInserts writes.
        List<P> results = jdbc.query(getSelectById(), fullRowMapper, 
            ID.getDBValue(id), versionSummary.getVersionId().toString());

        if (results.size() > 0) {
            rc = results.get(0);
        }
        assertMapNotNull(rc, id);
        // postLoad receives a one-element list so the hook can work on batches.
        postLoad(Collections.singletonList(rc));
        return rc;
    }

    /**
     * Like findByPrimaryKey, but returns null if the id has no version summary in the current snapshot context.
     */
    public P findQuietlyByPrimaryKey(ID<T> id) throws AlraNoException {

        assertIdNotNull(id);

        P rc = null;
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary versionSummary = sc.getPOVersionSummary(id);
        // With no summary in the context, this returns null without querying and without calling
        // postLoad.
        if (versionSummary != null) {
            assertMapNotNull(versionSummary, id);
	        List<P> results = jdbc.query(getSelectById(), fullRowMapper,
	            ID.getDBValue(id), versionSummary.getVersionId().toString());
	
	        if (results.size() > 0) {
	            rc = results.get(0);
	        }
	        postLoad(Collections.singletonList(rc));
        }
        return rc;
    }

    /**
     * Turns a summary into the version id string that the select-by-ids query binds.
     */
    private static final UnaryFunction<POVersionSummary,String,RuntimeException> snapshotToVersionIdFunction = 
        new UnaryFunction<POVersionSummary,String,RuntimeException>() {
            public String execute(POVersionSummary o) throws RuntimeException {
                return o.getVersionId().toString();
            }
    };

    /**
     * Raw function that keys each loaded PO by its id when buildMap builds the result map.
     */
    private static final UnaryFunction poToIdFunction = 
        new UnaryFunction() {
            public Object execute(Object o) throws RuntimeException {
                return ((AbstractPO)o).getId();
            }
    };

    /**
     * Performs a batch lookup of POs based on their ID.  Any ID that is not found in the current
     * snapshot context will not appear in the result map.
     */
    public Map<ID<T>,P> findByPrimaryKeys(Collection<ID<T>> ids) throws AlraNoException {
        // An empty request returns at once, before any snapshot lookup or query.
        if (ids.isEmpty()) {
            return Collections.emptyMap();
        }
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        Collection rawIds = ids;
        // Only ids that have a summary in the thread's context appear here, so unknown ids are
        // left out of the result.
        Map<ID,POVersionSummary> snapshots = sc.getPOVersionSummaries(rawIds);
        List<P> results = newArrayList(ids.size());
        List<String> versionIds = transformCollection(snapshots.values(), snapshotToVersionIdFunction);
        // Version ids are queried in chunks of at most MAX_IN_CLAUSE_LENGTH. For example, 250 ids
        // give chunks of 100, 100 and 50, and each size reuses its cached query.
        Iterator<List<String>> chunks = BatchListIterator.wrapIterator(versionIds.iterator(), MAX_IN_CLAUSE_LENGTH);
        while (chunks.hasNext()) {
            List<String> chunk = chunks.next();
            String query = getSelectByIds(chunk.size());
            results.addAll(jdbc.query(query, fullRowMapper, chunk.toArray()));
        }
        // postLoad runs once over all chunks together, and the results are then keyed by PO id.
        postLoad(results);
        return buildMap(results, poToIdFunction);
    }

    /**
     * Dependents come from the thread's snapshot context, not from this DAO's table.
     */
    public Collection<PODependency> whereUsed(ID<T> id) throws AlraNoException {
        return VersionedAccess.get().getThreadSnapshotContext().getDependents(id);
    }

    private synchronized String getSelectIdByName() {
        if (selectIdByName == null) {
            selectIdByName = String.format("select %s from %s where name = ?", getIdColumnName(), getTableName());
        }
        return selectIdByName;
    }

    /**
     * Get new ids of this DAO's PO type for the next save.
     */
    protected List<ID<T>> getNewIds(int countNeededIds) throws AlraNoException {
        // Delegates to the overload that takes a PO type, passing this DAO's type.
        return VersionedPODAO.this.getNewIds(countNeededIds, getPOType());
    }

    /**
     * persistentObjects and results are paired by position, and each result map receives
     * "<id>.versionId" (when a version id is assigned) and "<id>.versioningContext". Record states
     * are 1 for insert, 3 for update and 2 for delete.
     */
    protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp, Collection<P> persistentObjects, List<Map> results, Map<AbstractPO, ID> rootIds) throws AlraNoException {
        preSave(userId, persistentObjects, results);

        // Some POs may already have had their values modified in this session by another save(), so keep their
        // versionIds (but update the version summary value).
        MutableSnapshotContext sc = VersionedAccess.get().getThreadMutableSnapshotContext();
        VersioningContext vc = VersionedAccess.get().getThreadVersioningContext();
        for (Pair<P, Map> pair : combineIterables(persistentObjects, results)) {
            P po = pair.getFirst();
            Map result = pair.getSecond();
            switch (po.getRecordState()) {
                // A new PO always gets a fresh version id.
                case 1: // insert
                    // always create a new versionId
                    TWUUID newVersionId = TWUUID.newUUID();
                    ((VersionedPO) po).setVersionId(newVersionId);
                    result.put(po.getId() + ".versionId", newVersionId);
                    break;
                case 3: // update
                    // The first change to a PO in this session gets a new version id, so a new row
                    // is inserted and the prior version's row stays. Later changes in the same
                    // session keep that id and update the row in place.
                    if (!sc.isAlreadyModified(po.getId())) {
                        TWUUID versionId = TWUUID.newUUID();
                        ((VersionedPO) po).setVersionId(versionId);
                        result.put(po.getId() + ".versionId", versionId);
                    }
                    // else use what's already in po.getVersionId()
                    break;
                default:
                    // delete does not have a versionId
                    break;
            }
            // Every PO, including deleted ones, is tagged with the saving context, and that
            // context is reported in results.
            po.setVersioningContext(vc);
            result.put(po.getId() + ".versioningContext", vc);
        }

        // new POs and POs not yet modified in this session are inserted as new rows,
        // POs already modified in this session update their row, deleted POs are removed
        int len = persistentObjects.size();
        // sc.update runs only after both loops, so both passes get the same isAlreadyModified
        // answer for each PO.
        List<P> inserts = newArrayList(len);
        List<P> updates = newArrayList(len);
        List<P> removes = newArrayList(len);
        List<POVersionSummary> versionSummaries = newArrayList(len);
        for (P po : persistentObjects) {
            ID rootId = rootIds.get(po);
            switch (po.getRecordState()) {
                case 1: // insert
                    inserts.add(po);
                    // The summary uses the version id assigned in the first pass, so this loop
                    // must come after it.
                    versionSummaries.add(createPOVersionSummary(po, rootId));
                    break;
                case 3: // update
                    if (sc.isAlreadyModified(po.getId())) {
                        updates.add(po);
                    } else {
                        inserts.add(po);
                    }
                    versionSummaries.add(createPOVersionSummary(po, rootId));
                    break;
                // Deleted POs get no version summary; they reach the context through doRemoves.
                case 2: // delete
                    removes.add(po);
                    break;
                default:
                    break;
            }
        }
        // Summaries are registered before any row is written.
        sc.update(versionSummaries);

        // Writes run in a fixed order: inserts, then updates, then removes.
        doInserts(inserts);
        doUpdates(updates);
        doRemoves(removes);

        postSave(userId, persistentObjects, results);
    }

    protected void doInserts(final Collection<P> pos) throws AlraNoException {
        if (pos.isEmpty()) {
            return;
        }

        // One prepared statement is reused, with one executeUpdate per PO.
        jdbc.getJdbcOperations().execute(getInsert(), new PreparedStatementCallback() {
            public Object doInPreparedStatement(PreparedStatement ps) throws SQLException, DataAccessException {
                for (P po : pos) {
                    List<Object> values = newArrayList();
                    List<String> columns = new ArrayList(getColumnNames());
                    // The values order is id, version id, then the subclass values, which matches
                    // the column order of getSelectColumns used in the insert text.
                    values.add(ID.getUUID(po.getId()));
                    values.add(((VersionedPO)po).getVersionId().toString());
                    // Putting the id and version columns first keeps columns index-aligned with
                    // values, so a null is bound with the right column name.
                    columns.add(0, getIdColumnName());
                    columns.add(1, COLUMN_VERSION_ID);
                    try {
                        // Checked exceptions cannot leave the callback, so they are rethrown as
                        // AlraNoRuntimeException.
                        addColumnValues(po, values);
                    } catch (AlraNoException e) {
                        // The callback cannot throw checked AlraNoExceptions, so they are
                        // converted to runtime exceptions.
                        throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                    }
                    setPreparedStatementValues(ps, values, columns);
                    ps.executeUpdate();
                }
                return null;
            }
        });
    }

    protected void doUpdates(final Collection<P> pos) throws AlraNoException {
        if (pos.isEmpty()) {
            return;
        }

        jdbc.getJdbcOperations().execute(getUpdate(), new PreparedStatementCallback() {
            public Object doInPreparedStatement(PreparedStatement ps) throws SQLException, DataAccessException {
                for (P po : pos) {
                    List<Object> values = newArrayList();
                    List<String> columns = new ArrayList(getColumnNames());

                    // Subclass values fill the "set" placeholders first, in addColumnNames order.
                    try {
                        addColumnValues(po, values);
                    } catch (AlraNoException e) {
                        throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                    }
                    // The id and version id come last, matching the "where id = ? and version_id =
                    // ?" tail of the update text.
                    values.add(ID.getUUID(po.getId()));
                    values.add(((VersionedPO)po).getVersionId().toString());
                    columns.add(getIdColumnName());
                    columns.add(COLUMN_VERSION_ID);
                    setPreparedStatementValues(ps, values, columns);
                    ps.executeUpdate();
                }
                return null;
            }
        });
    }

    /**
     * No SQL delete runs here; ids are passed to the thread's mutable snapshot context.
     */
    protected void doRemoves(Collection<P> pos) throws AlraNoException {
        MutableSnapshotContext sc = VersionedAccess.get().getThreadMutableSnapshotContext();
        List<ID<T>> poIds = transformCollection(pos, AbstractPO.<T>getPoToIdFunction());
        sc.delete(poIds);
    }

    /**
     * Get XML contents for memory based objects; none by default.
     */
    protected String getXMLStringForPOVersionSummary(P po) {
        // Overridden to supply XML content for the version summary; null by default.
        return null;
    }

    /**
     * Name, GUID, modification data and description come from the mixin interfaces each PO
     * implements, and are null otherwise. The PO's version id is used for both the version id and
     * the cache version id, and the summary starts as STATE_UNVALIDATED.
     */
    protected POVersionSummary<T> createPOVersionSummary(P po, ID<?> rootId) throws AlraNoException {
        String name = po instanceof NamedPO ? ((NamedPO)po).getName() : null;
        String guid = po instanceof POWithGUID ? ((POWithGUID)po).getGuid() : null;
        Timestamp lastModified;
        ID<POType.User> lastModifiedBy;
        if (po instanceof ModificationAwarePO) {
            ModificationAwarePO mapo = (ModificationAwarePO)po;
            lastModified = mapo.getLastModified();
            lastModifiedBy = mapo.getLastModifiedByUserId();
        } else {
            lastModified = null;
            lastModifiedBy = null;
        }
        String description = po instanceof DescribedPO ? ((DescribedPO)po).getDescription() : null;
        TWUUID cacheVersionId = ((VersionedPO) po).getVersionId();
        return new POVersionSummary(po.getId(), ID.getTWUUID(rootId), ((VersionedPO)po).getVersionId(), cacheVersionId, name,
                description, guid, lastModified, lastModifiedBy, getXMLStringForPOVersionSummary(po),
                POVersionSummary.STATE_UNVALIDATED, null);
    }

    /**
     * addColumnNames is called once per DAO instance, and its order defines the order of every
     * column list and value list.
     */
    private synchronized List<String> getColumnNames() {
        if (columnNames == null) {
            List<String> names = newArrayList();
            addColumnNames(names);
            columnNames = names;
        }
        return columnNames;
    }

    /**
     * The base select used by findOrdered, with no where clause; callers append the clause to a
     * copy.
     */
    private synchronized String getSelectAll() {
        if (selectAll == null) {
            selectAll = String.format("select %s from %s",
                getSelectColumns(),
                getTableName());
        }
        return selectAll;
    }

    /**
     * Selects one version of one PO by id and version id.
     */
    private synchronized String getSelectById() {
        if (selectById == null) {
            selectById = String.format("select %s from %s where %s = ? and version_id = ?",
                getSelectColumns(),
                getTableName(),
                getIdColumnName());
        }
        return selectById;
    }

    /**
     * For example, count 3 gives "select ... where version_id in (?,?,?)", cached at index 2.
     */
    private synchronized String getSelectByIds(int count) {
        if (selectByIds[count - 1] == null) {
            selectByIds[count-1] = String.format("select %s from %s where version_id in %s",
                getSelectColumns(),
                getTableName(),
                getParameterizedInList(count));
        }
        return selectByIds[count-1];
    }

    /**
     * For example, count 3 gives "(?" plus ",?" twice plus ")", which is "(?,?,?)": 7 characters,
     * which equals 3 * 2 + 1.
     */
    private synchronized String getParameterizedInList(int count) {
        if (parameterizedInList[count - 1] == null) {
            StringBuilder buf = new StringBuilder(count * 2 + 1); // "(?", ",?" per further element, ")"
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
     * Two placeholders for id and version plus one per subclass column. For example, 3 columns
     * give "?,?,?,?,?", in the same column order as getSelectColumns.
     */
    private synchronized String getInsert() {
        if (insert == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("?,?");
            for (int i = 0; i < getColumnNames().size(); i++) {
                sb.append(',');
                sb.append('?');
            }

            insert = String.format("insert into %s (%s) values (%s)",
                getTableName(),
                getSelectColumns(),
                sb.toString());
        }
        return insert;
    }

    /**
     * Only the subclass columns are set; the row is addressed by id and version id.
     */
    private synchronized String getUpdate() {
        if (update == null) {
            update = String.format("update %s set %s where %s = ? and version_id = ?",
                getTableName(),
                getUpdateColumns(),
                getIdColumnName());
        }
        return update;
    }

    /**
     * Rebuilt on each call rather than cached, but the first-use caches keep its output. Its order
     * (id, VERSION_ID, subclass columns) is what fullRowMapper and doInserts rely on.
     */
    synchronized String getSelectColumns() {
        StringBuilder sb = new StringBuilder();
        sb.append(getIdColumnName());
        sb.append(",");
        sb.append(COLUMN_VERSION_ID);
        for (String name : getColumnNames()) {
            sb.append(',');
            sb.append(name);
        }
        return sb.toString();
    }

    /**
     * For example, columns A and B give "A = ?,B = ?".
     */
    private synchronized String getUpdateColumns() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String name : getColumnNames()) {
            if (first) {
                first = false;
            } else {
                sb.append(',');
            }
            sb.append(name);
            sb.append(" = ?");
        }
        return sb.toString();
    }

    SimpleJdbcTemplate getJdbc() {
        return jdbc;
    }

    /**
     * The same as findOrdered with no ordering terms.
     */
    public List<P> find(Map<String, ? extends Object> whereMap, String ... additionalClauses) throws AlraNoException {
        return findOrdered(whereMap, Collections.<String>emptyList(), additionalClauses);
    }

    /**
     * Find POs based on parameter conditions (use null or Collections.empty[List/Map/Set] to ignore the value)
     *
     * @param whereMap - key is table column name. Value can be a Collection object (for "in" clause), or a scalar value
     *   (for "=").
     * @param orderClauses terms of the "order by" clause.
     * @param additionalWhereClauses optional additional freeform WHERE clauses.
     */
    public List<P> findOrdered(Map<String, ?> whereMap, List<String> orderClauses, String ... additionalWhereClauses) throws AlraNoException {
        // The instrumentation period is ended in the finally block, even when the query or
        // postLoad throws.
        int period = ProcessServerInstrumentations.versionedFindOrdered.begin(getTableName());
        try {
            // The cached select is copied into a new builder, so the where clause never changes
            // the cached text.
            StringBuilder buffer = new StringBuilder(getSelectAll());
            List<Object> args = newArrayList();
            appendWhereClause(buffer, VersionedAccess.get(), whereMap, args, additionalWhereClauses);
            // Ordering terms are joined with commas. For example, ["NAME", "GUID desc"] gives "
            // order by NAME,GUID desc".
            if (orderClauses != null && !orderClauses.isEmpty()) {
                buffer.append(" order by ");
                for (Iterator<String> it = orderClauses.iterator(); it.hasNext(); ) {
                    String clause = it.next();
                    buffer.append(clause);
                    if (it.hasNext()) {
                        buffer.append(',');
                    }
                }
            }

            List<P> pos = jdbc.query(buffer.toString(), fullRowMapper, args.toArray());
            postLoad(pos);
            return pos;
        } finally {
            ProcessServerInstrumentations.versionedFindOrdered.end(period);
        }
    }

    /**
     * Unwrap any ID objects from 'values' into their DB value representation. Returns 'values' unchanged if it is
     * empty.
     */
    @SuppressWarnings({"unchecked"})
    private static Collection<Object> unwrapIds(Collection<Object> values) {
        // Non-ID values pass through unchanged, and order is kept so the values line up with the
        // in-list placeholders.
        if (values.isEmpty()) {
            return values;
        }

        List<Object> unwrapped = newArrayList(values.size());
        for (Object value : values) {
            if (value instanceof ID) {
                unwrapped.add(ID.getDBValue((ID<?>) value));
            } else {
                unwrapped.add(value);
            }
        }
        return unwrapped;
    }

    /**
     * Set the prepared statement values; null values are set through setStatementValue.
     */
    protected void setPreparedStatementValues(PreparedStatement ps, List<Object> values, List<String> columns) throws SQLException {
        // A null is passed to setStatementValue together with its column name, so the subclass
        // chooses how to bind a null for that column; other values go through setObject.
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) == null) {
                setStatementValue(ps, values.get(i), columns.get(i), i+1);
            } else {
                ps.setObject(i + 1, values.get(i));
            }
        }
    }

    /**
     * Set a null value for the given column.
     */
    protected abstract void setStatementValue(PreparedStatement ps, Object value, String columnName, int argIndex) throws SQLException;

    /**
     * This method always throws, naming the concrete DAO class.
     */
    public Map<ID<T>, BigDecimal> getVersionNumbers(Collection<ID<T>> ids) throws AlraNoException {
        throw new AlraNoException("getVersionNumbers() is not implemented. class = " + getClass().getName());
    }

    protected abstract int getColumnType(String columnName);

    /**
     * The names must be in the same order that addColumnValues adds values, because inserts,
     * updates and selects bind by position.
     */
    protected abstract void addColumnNames(List<String> names);

    /**
     * It must add exactly one value per name from addColumnNames, or the placeholder counts will
     * not match.
     */
    protected abstract void addColumnValues(P po, List<Object> values) throws AlraNoException;
}
