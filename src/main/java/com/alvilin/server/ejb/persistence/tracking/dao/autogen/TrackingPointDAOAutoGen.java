package com.alvilin.server.ejb.persistence.tracking.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.TrackedFieldUse;
import com.alvilin.client.persistence.tracking.TrackingPoint;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.TsRegistryConstants;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;
import com.alvilin.server.ejb.persistence.tracking.dao.TrackedFieldUseDAO;
import com.alvilin.utility.collections.Combine;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Generated DAO code for POJO TrackingPoint.
 * 
 */
public class TrackingPointDAOAutoGen extends UnversionedPODAO<POType.Perf.TrackingPoint, TrackingPoint> {

    /* Begin Unversioned Column Names */
    public static final String COLUMN_TRACKING_POINT_ID = "TRACKING_POINT_ID"; //$NON-NLS-1$
    /**
     * Column names double as keys for setStatementValue and getColumnType, so each constant must
     * match the database column exactly.
     */
    public static final String COLUMN_TRACKING_GROUP_ID = "TRACKING_GROUP_ID"; //$NON-NLS-1$
    public static final String COLUMN_SYSTEM_ID = "SYSTEM_ID"; //$NON-NLS-1$
    public static final String COLUMN_EXTERNAL_UNIQUE_ID = "EXTERNAL_UNIQUE_ID"; //$NON-NLS-1$
    public static final String COLUMN_NAME = "NAME"; //$NON-NLS-1$
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION"; //$NON-NLS-1$
    public static final String COLUMN_ARCHIVED = "ARCHIVED"; //$NON-NLS-1$
    public static final String COLUMN_VERSION = "VERSION"; //$NON-NLS-1$
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID"; //$NON-NLS-1$
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED"; //$NON-NLS-1$
    public static final String COLUMN_TYPE = "TYPE"; //$NON-NLS-1$
    public static final String COLUMN_LOCAL_PROCESS_GUID = "LOCAL_PROCESS_GUID"; //$NON-NLS-1$
    public static final String COLUMN_PROCESS_ITEM_ID = "PROCESS_ITEM_ID"; //$NON-NLS-1$
    public static final String COLUMN_SNAPSHOT_ID = "SNAPSHOT_ID"; //$NON-NLS-1$

    /**
     * DAO for the TrackedFieldUse children of TrackingPoint.
     */
    private final TrackedFieldUseDAO trackedFieldUseDAO;

    /**
     * Creates this DAO, configuring it with the injected JDBCTemplate from the registry.
     */
    public TrackingPointDAOAutoGen() {
        // Both collaborators come from the registry, so they must be registered before this DAO is
        // built, or the casts receive whatever the registry returns for those keys.
        this(
            Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE),
            Registry.getInstance().getObject(TsRegistryConstants.DAO_TRACKED_FIELD_USE));
        }

    /**
     * Creates this DAO with the provided JDBCTemplate.
     * 
     * @param jdbc the SimpleJdbcTemplate to use for database access
     * @param trackedFieldUseDAO DAO used to access children of TrackingPoint during load, save and removal.
     */
    public TrackingPointDAOAutoGen(SimpleJdbcTemplate jdbc, TrackedFieldUseDAO trackedFieldUseDAO) {
        super(jdbc);
        this.trackedFieldUseDAO = trackedFieldUseDAO;
        }


    /**
     * Returns the POType that this DAO services.
     * 
     * @return the PO type
     */
    @Override
    public POType.Perf.TrackingPoint getPOType() {
        return POType.Perf.TrackingPoint;
        }

    /**
     * Return the name of the table associated with the PO.
     */
    protected String getTableName() {
        // Table name used by the superclass to build its SQL; it must agree with the column
        // constants above.
        return "LSW_TRACKING_POINT"; //$NON-NLS-1$
        }

    /**
     * Return the name of the ID column.
     */
    protected String getIdColumnName() {
        return COLUMN_TRACKING_POINT_ID;
        }

    /**
     * Creates a new instance of the PO.
     */
    @Override
    protected TrackingPoint createNewPOInstance() {
        return new TrackingPoint();
        }

    /**
     * Read the fields for the specified PO from the ResultSet.
     * 
     * @param po
     * @param rs the ResultSet
     * @throws SQLException
     */
    @Override
    protected void readRow(TrackingPoint po, ResultSet rs) throws SQLException, AlraNoException {
        /* Properties */
        po.setExternalUniqueId(rs.getString(COLUMN_EXTERNAL_UNIQUE_ID));
        // Each column is read by name, so the order of these reads does not matter.
        po.setName(rs.getString(COLUMN_NAME));
        po.setDescription(rs.getString(COLUMN_DESCRIPTION));
        po.setArchived(rs.getTimestamp(COLUMN_ARCHIVED));
        po.setVersion(rs.getBigDecimal(COLUMN_VERSION));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        po.setType(rs.getString(COLUMN_TYPE));
        po.setLocalProcessGuid(rs.getString(COLUMN_LOCAL_PROCESS_GUID));
        po.setProcessItemId(rs.getString(COLUMN_PROCESS_ITEM_ID));

        /* Foreign keys */
        po.setTrackingPointId(ID.get(POType.Perf.TrackingPoint, rs.getBigDecimal(COLUMN_TRACKING_POINT_ID)));
        po.setTrackingGroupId(ID.get(POType.Perf.TrackingGroup, rs.getBigDecimal(COLUMN_TRACKING_GROUP_ID)));
        po.setSystemId(ID.get(POType.Perf.SystemDefinition, rs.getBigDecimal(COLUMN_SYSTEM_ID)));
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
        // Snapshot IDs are read as strings, not decimals, matching the CHAR type reported by
        // getColumnType.
        po.setSnapshotId(ID.get(POType.Snapshot, rs.getString(COLUMN_SNAPSHOT_ID)));
        }
    /**
     * INTERNAL USE ONLY. Set a statement value based on the name of the column.
     *
     * @param ps the <code>PreparedStatement</code> to set.
     * @param value is a primitive object or a <code>BigDecimal</code>
     * for DECIMAL columns.
     * @param colName is the column label name.
     * @param index is the param number
     *
     * @throws SQLException on a DB problem.
     */
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {
        /* Properties */
        if (COLUMN_TRACKING_POINT_ID.equals(colName)) {
            // DECIMAL columns are bound with setObject and an explicit type so a null value still
            // carries a SQL type.
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_TRACKING_GROUP_ID.equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_SYSTEM_ID.equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_EXTERNAL_UNIQUE_ID.equals(colName)) {
            ps.setString(index, (String)value);
        }
        if (COLUMN_NAME.equals(colName)) {
            ps.setString(index, (String)value);
        }
        if (COLUMN_DESCRIPTION.equals(colName)) {
            // The description is bound as a CLOB, so it is not limited to the length of a VARCHAR
            // column.
            ps.setObject(index, value, Types.CLOB);
        }
        if (COLUMN_ARCHIVED.equals(colName)) {
            ps.setTimestamp(index, (Timestamp)value);
        }
        if (COLUMN_VERSION.equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_LAST_MODIFIED.equals(colName)) {
            ps.setTimestamp(index, (Timestamp)value);
        }
        if (COLUMN_TYPE.equals(colName)) {
            ps.setString(index, (String)value);
        }
        if (COLUMN_LOCAL_PROCESS_GUID.equals(colName)) {
            ps.setString(index, (String)value);
        }
        if (COLUMN_PROCESS_ITEM_ID.equals(colName)) {
            ps.setString(index, (String)value);
        }
        if (COLUMN_SNAPSHOT_ID.equals(colName)) {
            // Only the branch whose name matches is taken; an unknown column name binds nothing
            // and leaves the parameter unset.
            ps.setString(index, (String)value);
        }
    }

    /**
     * Returns the java.sql.Types value for the specified column.
     * 
     * @param colName
     * 
     * @return the java.sql.Types value.
     */
    protected int getColumnType(String colName) {
        /* Properties */
        if (COLUMN_TRACKING_POINT_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_TRACKING_GROUP_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_SYSTEM_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_EXTERNAL_UNIQUE_ID.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_NAME.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_DESCRIPTION.equals(colName)) {
            return Types.CLOB;
        }
        if (COLUMN_ARCHIVED.equals(colName)) {
            return Types.TIMESTAMP;
        }
        if (COLUMN_VERSION.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_LAST_MODIFIED.equals(colName)) {
            return Types.TIMESTAMP;
        }
        if (COLUMN_TYPE.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_LOCAL_PROCESS_GUID.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_PROCESS_ITEM_ID.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_SNAPSHOT_ID.equals(colName)) {
            return Types.CHAR;
        }

        // Callers receive -1 for any name not listed here, which is not a java.sql.Types constant.
        return -1; /* Unknown column name! */
    }

    /**
     * INTERNAL USE ONLY.
     * <p>
     * Add all column names for the specified PO to the specified List in the correct order. The ID and version columns are handled
     * in the superclass and will be excluded from this list unless they require special handling (usually because they are
     * foreign keys).
     * 
     * @param columnNames
     */
    protected void addColumnNames(List<String> columnNames) {
        // This order must match addColumnValues one for one; reordering either list alone puts
        // values into the wrong columns.
        columnNames.add(COLUMN_EXTERNAL_UNIQUE_ID);
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_DESCRIPTION);
        columnNames.add(COLUMN_ARCHIVED);
        columnNames.add(COLUMN_VERSION);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_TYPE);
        columnNames.add(COLUMN_LOCAL_PROCESS_GUID);
        columnNames.add(COLUMN_PROCESS_ITEM_ID);
        // Foreign key columns come last here, and in the same place in addColumnValues.
        columnNames.add(COLUMN_TRACKING_GROUP_ID);
        columnNames.add(COLUMN_SYSTEM_ID);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        columnNames.add(COLUMN_SNAPSHOT_ID);
    }

    /**
     * Add all column values for the specified PO to the specified List in the correct order. The ID and version values are handled
     * in the superclass and will be excluded from this list unless they require special handling (usually because they are foreign
     * keys).
     * 
     * @param po
     * @param values
     * @throws AlraNoException
     */
    @Override
    protected void addColumnValues(TrackingPoint po, List<Object> values) throws AlraNoException {
        values.add(po.getExternalUniqueId());
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getArchived());
        values.add(po.getVersion());
        values.add(po.getLastModified());
        values.add(po.getType());
        values.add(po.getLocalProcessGuid());
        values.add(po.getProcessItemId());
        // Typed IDs are converted to their raw database values before binding.
        values.add(ID.getDBValue(po.getTrackingGroupId()));
        values.add(ID.getDBValue(po.getSystemId()));
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        values.add(ID.getDBValue(po.getSnapshotId()));
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")

    public void postLoad(List<TrackingPoint> pos) throws AlraNoException {
        // Build a map from ID to PO, and then get the set of all IDs from it; 
        // this will make it easy to grab the chunks of POs as we need them.
        Map<ID<POType.Perf.TrackingPoint>, TrackingPoint> posById = CollectionsFactory.buildMap(pos, AbstractPO.getPoToIdFunction());
        // IDs are grouped 100 at a time so each child query stays a bounded size; 250 points make
        // three queries of 100, 100 and 50.
        for (Iterator<List<ID<POType.Perf.TrackingPoint>>> poIdChunks = BatchListIterator.wrapIterator(
                posById.keySet().iterator(), 100); poIdChunks.hasNext(); ) {
            List<ID<POType.Perf.TrackingPoint>> poIdChunk = poIdChunks.next();


            // Populate children

            List<TrackedFieldUse> children = this.trackedFieldUseDAO.find(Collections.singletonMap("TRACKING_POINT_ID", poIdChunk),
                new String[] {});
            for (TrackedFieldUse child : children) {
                // Children are matched to their parent by ID, so each returned child must belong
                // to a point in this chunk.
                TrackingPoint po = posById.get(child.getParentId());
                po.addTrackedFieldUse(child);
                }

            }
        }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")

    @Override
    public void removePOs(List<ID<POType.Perf.TrackingPoint>> ids) throws AlraNoException {
        // We have to process the children in chunks because we may be deleting
        // more records than can be processed in one query.
        for (Iterator<List<ID<POType.Perf.TrackingPoint>>> iter = BatchListIterator.wrapIterator(ids.iterator(), 100); iter.hasNext(); ) {
            List<ID<POType.Perf.TrackingPoint>> chunk = iter.next();

            // Children are deleted before their parent rows, 100 parent IDs per query.
            this.trackedFieldUseDAO.removeByQuery(Collections.singletonMap("TRACKING_POINT_ID", chunk), new String[] {});

            }

        // Parents are removed only after every child chunk is done.
        super.removePOs(ids);
        }

    /**
     * Find the IDs of the matching POJO records, then remove them.
     */
    @Override
    public void removeByQuery(Map<String, ?> whereMap, String... extraConstraints) throws AlraNoException {
        // Find the IDs first so that the children are removed as well.
        removePOs(findIds(whereMap, extraConstraints));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void assignIds(Collection<TrackingPoint> pos, List<Map> results) throws AlraNoException {
        // Parent IDs are assigned first, so children can refer to them.
        super.assignIds(pos, results);


        List<TrackedFieldUse> trackedFieldUses = CollectionsFactory.newArrayList();
        List<Map> trackedFieldUseResults = CollectionsFactory.newArrayList();

        // Points and results are walked in step, so the two collections must be in the same order.
        for (Pair<TrackingPoint, Map> pair : Combine.combineIterables(pos, results)) {
            TrackingPoint po = pair.getFirst();
            Map result = pair.getSecond();

            // Add children to list

            List<TrackedFieldUse> loop_trackedFieldUses = po.getTrackedFieldUses();
            trackedFieldUses.addAll(loop_trackedFieldUses);
            // One parent result is added per child, so trackedFieldUseResults stays the same
            // length as trackedFieldUses.
            for(int i = 0; i < loop_trackedFieldUses.size(); ++i) {
                trackedFieldUseResults.add(result);
                }

            }

        // The child DAO is skipped when no point has children.
        if (!trackedFieldUses.isEmpty()) {
            this.trackedFieldUseDAO.assignIds(trackedFieldUses, trackedFieldUseResults);
            }
        }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void preSave(ID<POType.User> userId, Collection<TrackingPoint> pos, List<Map> results) throws AlraNoException {
        super.preSave(userId, pos, results);

        for (TrackingPoint po : pos) {
            BigDecimal currentVersion = po.getVersion();
            // A point without a version starts at INITIAL_VERSION; any other version grows by
            // VERSION_INCREMENT on every save.
            po.setVersion((currentVersion == null) ? INITIAL_VERSION : currentVersion.add(VERSION_INCREMENT));


            }
        }

    /**
     * INTERNAL USE ONLY.
     * <p>
     * Saves the children objects that have been locally modified or locally deleted.
     * <p>
     * 
     * @param userId is the ID of the user making these changes.
     * @param saveTimestamp is the single timestamp to use for all audit fields.
     * @param pos
     * @param results
     * @param rootIds
     * @throws AlraNoException on a general save problem.
     */
    @Override
    protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp, Collection<TrackingPoint> pos, List<Map> results,
            Map<AbstractPO, ID> rootIds) throws AlraNoException {

        // The parent rows are saved before the children.
        super.saveInternal(userId, saveTimestamp, pos, results, rootIds);



        // Children are keyed by ID, so a child that is both modified and removed is saved only
        // once, as modified.
        Map<ID<POType.Perf.TrackedFieldUse>, TrackedFieldUse> trackedFieldUses = CollectionsFactory.newLinkedHashMap();
        Map<AbstractPO, ID> trackedFieldUseRootIds = CollectionsFactory.newHashMap();
        List<Map> trackedFieldUseResults = CollectionsFactory.newArrayList();

        for (Pair<TrackingPoint, Map> pair : Combine.combineIterables(pos, results)) {
            TrackingPoint po = pair.getFirst();
            Map result = pair.getSecond();

            List<TrackedFieldUse> loop_trackedFieldUses;

            // Add locally modified children to list

            loop_trackedFieldUses = po.getTrackedFieldUses();
            if (loop_trackedFieldUses != null) {
                for (TrackedFieldUse child : loop_trackedFieldUses) {
                    if (child.isLocallyModified()) {
                        // Each child is saved under the root ID of its parent point.
                        trackedFieldUseRootIds.put(child, rootIds.get(po));
                        trackedFieldUses.put(child.getId(), child);
                        trackedFieldUseResults.add(result);
                        }
                    }
                }

            // Add removed children to list

            loop_trackedFieldUses =  po.getRemovedTrackedFieldUses();
            if (loop_trackedFieldUses != null) {
                for (TrackedFieldUse child: loop_trackedFieldUses) {
                    // A removed child already queued as modified keeps that state and is not
                    // queued a second time.
                    if (!trackedFieldUses.containsKey(child.getId())) {
                        // mark the child as removed
                        child.setRecordStateRecursively(2);
                        // A removed child is queued together with the result of its parent, which
                        // keeps the two lists aligned.
                        trackedFieldUses.put(child.getId(), child);
                        trackedFieldUseResults.add(result);
                        }
                    }
                }

            }

        if (!trackedFieldUses.isEmpty()) {
            // The child DAO returns one result per child, in the order of
            // trackedFieldUses.values().
            List<Map> childResults = this.trackedFieldUseDAO.save(userId, saveTimestamp,
                CollectionsFactory.newArrayList(trackedFieldUses.values()), trackedFieldUseRootIds);
            // Combine child results with the appropriate parent results
            for (Pair<Map, Map> pair : Combine.combineIterables(trackedFieldUseResults, childResults)) {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                // Child results are merged into the result map of the parent they came from.
                parentResult.putAll(childResult);
                }
            }
        }

    /**
     * {@inheritDoc}
     */
    public String getPOName() {
        return "TrackingPoint"; //$NON-NLS-1$
        }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unused")
    public ID<POType.Perf.TrackingPoint> getIdByName(String name) throws AlraNoException {
        // This DAO always returns null, whatever the name.
        return null;
        }

    /**
     * {@inheritDoc}
     */
    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
        // Always null, whatever the ID.
        return null;
        }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unused")
    @Override
    public String getName(TrackingPoint po) throws AlraNoException {
        // Always null; a tracking point has no name used here.
        return null;
        }

    }
