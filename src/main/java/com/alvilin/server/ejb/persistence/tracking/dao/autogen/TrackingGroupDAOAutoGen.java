/*
 * Maps rows of LSW_TRACKING_GROUP to TrackingGroup objects and carries loads, removals, id
 * assignment and saves down to each group's TrackedField children through the TrackedFieldDAO it
 * holds. After groups are read row by row, postLoad fetches children for up to 100 group ids per
 * query and attaches each child to its group. Removal deletes children by TRACKING_GROUP_ID before
 * passing the group ids to the superclass, and removeByQuery goes through the same path. On save,
 * assignIds and saveInternal each run the superclass step first. They then gather the children of
 * every group into one child-DAO call, keeping per-child entries lined up by position with the
 * parent group's column-value map.
 */
package com.alvilin.server.ejb.persistence.tracking.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.TrackedField;
import com.alvilin.client.persistence.tracking.TrackingGroup;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.TsRegistryConstants;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;
import com.alvilin.server.ejb.persistence.tracking.dao.TrackedFieldDAO;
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

public class TrackingGroupDAOAutoGen extends
        UnversionedPODAO<POType.Perf.TrackingGroup, TrackingGroup> {
    public static final String COLUMN_TRACKING_GROUP_ID       = "TRACKING_GROUP_ID";
    public static final String COLUMN_SYSTEM_ID               = "SYSTEM_ID";
    public static final String COLUMN_EXTERNAL_UNIQUE_ID      = "EXTERNAL_UNIQUE_ID";
    public static final String COLUMN_NAME                    = "NAME";
    public static final String COLUMN_DESCRIPTION             = "DESCRIPTION";
    public static final String COLUMN_ARCHIVED                = "ARCHIVED";
    public static final String COLUMN_VERSION                 = "VERSION";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID= "LAST_MODIFIED_BY_USER_ID";
    public static final String COLUMN_LAST_MODIFIED           = "LAST_MODIFIED";
    public static final String COLUMN_TABLE_ID                = "TABLE_ID";
    public static final String COLUMN_SNAPSHOT_ID             = "SNAPSHOT_ID";
    
    /**
     * Child DAO for TrackedField rows and the only state this class adds; postLoad, removePOs,
     * assignIds and saveInternal all use it.
     */
    private final TrackedFieldDAO trackedFieldDAO;
    
    /**
     * Pulls both the JDBC template and the tracked field DAO from the Registry.
     */
    public TrackingGroupDAOAutoGen() {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE),
             Registry.getInstance().getObject(TsRegistryConstants.DAO_TRACKED_FIELD));
    }
    public TrackingGroupDAOAutoGen(SimpleJdbcTemplate jdbcTemplate, TrackedFieldDAO trackedFieldDAO) {
        super(jdbcTemplate);
        this.trackedFieldDAO = trackedFieldDAO;
    }
    @Override
    public POType.Perf.TrackingGroup getPOType() {
        return POType.Perf.TrackingGroup;
    }
    protected String getTableName() {
        return "LSW_TRACKING_GROUP";
    }
    protected String getIdColumnName() {
        return "TRACKING_GROUP_ID";
    }
    @Override
    protected TrackingGroup createNewPOInstance() {
        return new TrackingGroup();
    }
    @Override
    protected void readRow(TrackingGroup po, ResultSet rs)
            throws SQLException, AlraNoException {
        po.setExternalUniqueId(rs.getString(COLUMN_EXTERNAL_UNIQUE_ID));
        po.setName(rs.getString(COLUMN_NAME));
        po.setDescription(rs.getString(COLUMN_DESCRIPTION));
        po.setArchived(rs.getTimestamp(COLUMN_ARCHIVED));
        po.setVersion(rs.getBigDecimal(COLUMN_VERSION));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        // Ids are read as BigDecimal and wrapped with the POType they refer to: the group itself,
        // its system definition, the last modifying user and its table; the snapshot id comes in
        // as a string.
        po.setTrackingGroupId(ID.get(POType.Perf.TrackingGroup,
                rs.getBigDecimal(COLUMN_TRACKING_GROUP_ID)));
        po.setSystemId(ID.get(POType.Perf.SystemDefinition,
                rs.getBigDecimal(COLUMN_SYSTEM_ID)));
        po.setLastModifiedByUserId(ID.get(POType.User,
                rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
        po.setTableId(ID.get(POType.Perf.Table,
                rs.getBigDecimal(COLUMN_TABLE_ID)));
        po.setSnapshotId(ID.get(POType.Snapshot,
                rs.getString(COLUMN_SNAPSHOT_ID)));
    }
    /**
     * Independent ifs on distinct names, so at most one binds and an unknown name binds nothing.
     * DESCRIPTION is bound as a CLOB to match getColumnType, while EXTERNAL_UNIQUE_ID and NAME go
     * in as Strings typed VARCHAR.
     */
    protected void setStatementValue(PreparedStatement prep, Object value,
            String colName, int colNum) throws SQLException {
        if (COLUMN_TRACKING_GROUP_ID.equals(colName))
            prep.setObject(colNum, value, Types.DECIMAL);
        if (COLUMN_SYSTEM_ID.equals(colName))
            prep.setObject(colNum, value, Types.DECIMAL);
        if (COLUMN_EXTERNAL_UNIQUE_ID.equals(colName))
            prep.setString(colNum, (String) value);
        if (COLUMN_NAME.equals(colName))
            prep.setString(colNum, (String) value);
        if (COLUMN_DESCRIPTION.equals(colName))
            prep.setObject(colNum, value, Types.CLOB);
        if (COLUMN_ARCHIVED.equals(colName))
            prep.setTimestamp(colNum, (Timestamp) value);
        if (COLUMN_VERSION.equals(colName))
            prep.setObject(colNum, value, Types.DECIMAL);
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
            prep.setObject(colNum, value, Types.DECIMAL);
        if (COLUMN_LAST_MODIFIED.equals(colName))
            prep.setTimestamp(colNum, (Timestamp) value);
        if (COLUMN_TABLE_ID.equals(colName))
            prep.setObject(colNum, value, Types.DECIMAL);
        if (COLUMN_SNAPSHOT_ID.equals(colName))
            prep.setString(colNum, (String) value);
    }
    /**
     * Returns -1 for a name not in this table.
     */
    protected int getColumnType(String colName) {
        if (COLUMN_TRACKING_GROUP_ID.equals(colName))
            return Types.DECIMAL;
        if (COLUMN_SYSTEM_ID.equals(colName))
            return Types.DECIMAL;
        if (COLUMN_EXTERNAL_UNIQUE_ID.equals(colName))
            return Types.VARCHAR;
        if (COLUMN_NAME.equals(colName))
            return Types.VARCHAR;
        if (COLUMN_DESCRIPTION.equals(colName))
            return Types.CLOB;
        if (COLUMN_ARCHIVED.equals(colName))
            return Types.TIMESTAMP;
        if (COLUMN_VERSION.equals(colName))
            return Types.DECIMAL;
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
            return Types.DECIMAL;
        if (COLUMN_LAST_MODIFIED.equals(colName))
            return Types.TIMESTAMP;
        if (COLUMN_TABLE_ID.equals(colName))
            return Types.DECIMAL;
        if (COLUMN_SNAPSHOT_ID.equals(colName))
            return Types.CHAR;
        return -1;
    }
    /**
     * Same order as addColumnValues, ten columns from EXTERNAL_UNIQUE_ID to SNAPSHOT_ID with
     * TRACKING_GROUP_ID absent from both, so position k in one list names position k in the other.
     */
    protected void addColumnNames(List<String> colNameList) {
        colNameList.add(COLUMN_EXTERNAL_UNIQUE_ID);
        colNameList.add(COLUMN_NAME);
        colNameList.add(COLUMN_DESCRIPTION);
        colNameList.add(COLUMN_ARCHIVED);
        colNameList.add(COLUMN_VERSION);
        colNameList.add(COLUMN_LAST_MODIFIED);
        colNameList.add(COLUMN_SYSTEM_ID);
        colNameList.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        colNameList.add(COLUMN_TABLE_ID);
        colNameList.add(COLUMN_SNAPSHOT_ID);
    }
    @Override
    protected void addColumnValues(TrackingGroup po,
            List<Object> colValList) throws AlraNoException {
        colValList.add(po.getExternalUniqueId());
        colValList.add(po.getName());
        colValList.add(po.getDescription());
        colValList.add(po.getArchived());
        colValList.add(po.getVersion());
        colValList.add(po.getLastModified());
        colValList.add(ID.getDBValue(po.getSystemId()));
        colValList.add(ID.getDBValue(po.getLastModifiedByUserId()));
        colValList.add(ID.getDBValue(po.getTableId()));
        colValList.add(ID.getDBValue(po.getSnapshotId()));
    }

    public void postLoad(List<TrackingGroup> poList) throws AlraNoException {
        // Keys the loaded groups by id so each child can be routed back to its group with one
        // lookup.
        Map<ID<POType.Perf.TrackingGroup>, TrackingGroup> poIdMap = CollectionsFactory.buildMap(poList, AbstractPO.getPoToIdFunction());
        // Splits the ids into lists of at most 100, so 250 groups give three find calls of 100,
        // 100 and 50 ids rather than one query with every id.
        Iterator<List<ID<POType.Perf.TrackingGroup>>> poIdListIter = BatchListIterator.wrapIterator(poIdMap.keySet().iterator(), 100);
        while (poIdListIter.hasNext()) {
            List<ID<POType.Perf.TrackingGroup>> poIdList = poIdListIter.next();
            // Finds every tracked field whose TRACKING_GROUP_ID is in this batch, with no extra
            // constraints.
            List<TrackedField> childList = trackedFieldDAO.find(
                    Collections.singletonMap(COLUMN_TRACKING_GROUP_ID, poIdList), new String[0]);
            for (TrackedField child : childList) {
                // Relies on getParentId returning the group id the child was matched by, which is
                // a key of poIdMap.
                TrackingGroup po = poIdMap.get(child.getParentId());
                po.addTrackedField(child);
            }
        }
    }

    @Override
    public void removePOs(List<ID<POType.Perf.TrackingGroup>> poIdList) throws AlraNoException {
        // Children are removed first, 100 group ids per query, so no tracked field is left
        // referring to a group whose ids were already passed to the superclass.
        Iterator<List<ID<POType.Perf.TrackingGroup>>> poIdListIter = BatchListIterator.wrapIterator(poIdList.iterator(), 100);
        while (poIdListIter.hasNext()) {
            List<ID<POType.Perf.TrackingGroup>> list = poIdListIter.next();
            trackedFieldDAO.removeByQuery(Collections.singletonMap(COLUMN_TRACKING_GROUP_ID, list), new String[0]);
        }
        super.removePOs(poIdList);
    }
    @Override
    public void removeByQuery(Map<String, ?> whereMap, String... extraConstraints) throws AlraNoException {
        // Resolves the matching ids first so that a removal by query also removes the children of
        // each matched group.
        removePOs(findIds(whereMap, extraConstraints));
    }
    
    @Override
    public void assignIds(Collection<TrackingGroup> poList, List<Map> poColumnValues) throws AlraNoException {
        // Groups get their ids from the superclass before any child is handed to the child DAO.
        super.assignIds(poList, poColumnValues);
        List<TrackedField> allChildList = CollectionsFactory.newArrayList();
        List<Map> allChildColumnValues = CollectionsFactory.newArrayList();
        for (Pair<TrackingGroup, Map> pair : Combine.combineIterables(poList, poColumnValues)) {
            TrackingGroup po = pair.getFirst();
            Map columnValues = pair.getSecond();
            List<TrackedField> childList = po.getTrackedFields();
            allChildList.addAll(childList);
            // Adds the group's column-value map once per child, keeping allChildColumnValues the
            // same length and order as allChildList. For example, groups with 2 and 3 fields give
            // 5 entries, the first 2 being the first group's map.
            for (int i = 0; i < childList.size(); i++) {
                allChildColumnValues.add(columnValues);
            }
        }
        // With no children at all, the child DAO is not called.
        if (!allChildList.isEmpty()) {
            trackedFieldDAO.assignIds(allChildList, allChildColumnValues);
        }
    }    
    @Override
    protected void preSave(ID<POType.User> userId, Collection<TrackingGroup> poList, List<Map> poColumnValues) throws AlraNoException {
        super.preSave(userId, poList, poColumnValues);
        for (TrackingGroup po : poList) {
            BigDecimal currentVersion = po.getVersion();
            // A group without a version gets INITIAL_VERSION; otherwise VERSION_INCREMENT is added
            // to the version it had, so each pass through preSave raises it.
            po.setVersion(currentVersion == null ? INITIAL_VERSION : currentVersion.add(VERSION_INCREMENT));
        }
    }    
    @Override
    protected void saveInternal(ID<POType.User> userId, Timestamp saveTime,
            Collection<TrackingGroup> poList, List<Map> poColumnValues,
            Map<AbstractPO, ID> poIdMap) throws AlraNoException {
        // Saves the groups first; poIdMap is then read to give each modified child the id of its
        // group.
        super.saveInternal(userId, saveTime, poList, poColumnValues, poIdMap);
        // Keyed by child id in insertion order, so allChildMap.values() comes out in the same
        // order in which allChildColumnValues is filled.
        Map<ID<POType.Perf.TrackedField>, TrackedField> allChildMap = CollectionsFactory.newLinkedHashMap();
        Map<AbstractPO, ID> allChildIdMap = CollectionsFactory.newHashMap();
        List<Map> allChildColumnValues = CollectionsFactory.newArrayList();
        for (Pair<TrackingGroup, Map> pair : Combine.combineIterables(poList, poColumnValues)) {
            TrackingGroup po = pair.getFirst();
            Map columnValues = pair.getSecond();
            List<TrackedField> childList = po.getTrackedFields();
            if (childList != null) {
                for (TrackedField child : childList) {
                    // Only children with local changes are saved; unchanged ones are skipped and
                    // get no column-value entry.
                    if (child.isLocallyModified()) {
                        allChildIdMap.put(child, poIdMap.get(po));
                        allChildMap.put(child.getId(), child);
                        allChildColumnValues.add(columnValues);
                    }
                }
            }
            childList = po.getRemovedTrackedFields();
            if (childList != null) {
                for (TrackedField child : childList) {
                    // A removed child whose id was already added as a modified child is not added
                    // twice, which keeps allChildMap and allChildColumnValues one to one. Removed
                    // children get no entry in allChildIdMap.
                    if (!allChildMap.containsKey(child.getId())) {
                        // removed children are saved with record state 2
                        child.setRecordStateRecursively(2);
                        allChildMap.put(child.getId(), child);
                        allChildColumnValues.add(columnValues);
                    }
                }
            }
        }
        if (!allChildMap.isEmpty()) {
            // One save call covers the children of all groups; the maps it returns are paired by
            // position with allChildColumnValues below.
            List<Map> allChildVersionColumnValues = trackedFieldDAO.save(userId, saveTime, CollectionsFactory.newArrayList(allChildMap.values()), allChildIdMap);
            for (Pair<Map, Map> pair : Combine.combineIterables(allChildColumnValues, allChildVersionColumnValues)) {
                Map parentColValues = pair.getFirst();
                Map childColValues = pair.getSecond();
                // Merges each child's returned values into its parent group's map. A group with
                // several saved children collects all their entries in one map, and a later
                // child's value replaces an earlier one under the same key.
                parentColValues.putAll(childColValues);
            }
        }
    }
	/**
	 * Returns null for every input, as getVersionNumber, getIdByName and getName below also do.
	 */
	public String getPOName() {
		return "TrackingGroup";
	}
	public BigDecimal getVersionNumber(BigDecimal poId)
			throws AlraNoException {
		return null;
	}
	public ID<POType.Perf.TrackingGroup> getIdByName(String poName)
			throws AlraNoException {
		return null;
	}
	@Override
	public String getName(TrackingGroup po) throws AlraNoException {
		return null;
	}
}
