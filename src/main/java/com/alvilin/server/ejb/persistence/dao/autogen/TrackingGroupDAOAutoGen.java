/*
 * Loads, removes and saves TrackingGroup roots in LSW_TRACKING_GROUP together with their
 * TrackedVariable children, passing all child rows to an injected TrackedVariableDAO. After groups
 * are read, postLoad fetches their variables in batches of 100 group ids and attaches each one to
 * its group. Removal deletes the variables of each batch before the groups themselves. On save,
 * saveInternal stores the groups through the base class first, then saves the changed and removed
 * variables in one call and merges each variable's result map into the result map of its group.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.TrackedVariable;
import com.alvilin.client.persistence.TrackingGroup;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.TrackedVariableDAO;
import com.alvilin.server.ejb.persistence.dao.VersionedRootPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class TrackingGroupDAOAutoGen extends VersionedRootPODAO<POType.TrackingGroup, TrackingGroup> {
    public static final String COLUMN_TRACKING_GROUP_ID = "TRACKING_GROUP_ID";
    public static final String COLUMN_EXTERNAL_UNIQUE_ID = "EXTERNAL_UNIQUE_ID";
    public static final String COLUMN_IS_ENABLED = "IS_ENABLED";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /**
     * Child DAO used for all variable reads, deletes and saves. Its rows are linked to groups
     * through TrackedVariableDAOAutoGen.COLUMN_TRACKING_GROUP_ID.
     */
    private final TrackedVariableDAO trackedVariableDAO;

    public TrackingGroupDAOAutoGen() {
        // Both the JDBC template and the tracked-variable DAO come from the Registry, so both must
        // be registered before a group DAO is built this way.
        this(
            Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE),
            Registry.getInstance().getObject(PsRegistryConstants.DAO_TRACKED_VARIABLE)
            );
    }

    public TrackingGroupDAOAutoGen(SimpleJdbcTemplate jdbc, TrackedVariableDAO trackedVariableDAO) {
        super(jdbc);
        this.trackedVariableDAO = trackedVariableDAO;
    }

    public POType.TrackingGroup getPOType() {
        return POType.TrackingGroup;
    }

    protected String getTableName() {
        return "LSW_TRACKING_GROUP";
    }

    protected String getIdColumnName() {
        return COLUMN_TRACKING_GROUP_ID;
    }

    protected TrackingGroup createNewPOInstance() {
        return new TrackingGroup();
    }

    protected void readRow(TrackingGroup po, ResultSet rs) throws SQLException, AlraNoException {
        po.setExternalUniqueId(rs.getString("EXTERNAL_UNIQUE_ID"));
        po.setName(rs.getString("NAME"));
        po.setDescription(rs.getString("DESCRIPTION"));
        po.setGuid(rs.getString("GUID"));
        po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
        po.setTrackingGroupId(ID.get(POType.TrackingGroup, rs.getString("TRACKING_GROUP_ID")));
        // Unlike the other keys, the user key is read as a BigDecimal before being wrapped into a
        // User ID.
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));
        // IS_ENABLED is stored as a character and converted to a boolean by
        // DAOHelper.charToBoolean. addColumnValues uses the reverse conversion.
        po.setIsEnabled(DAOHelper.charToBoolean(rs.getString("IS_ENABLED")));
    }

    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {
        // Each value is cast to String except LAST_MODIFIED, which is bound as a Timestamp. A
        // column not listed here leaves its parameter unbound.
        if (COLUMN_TRACKING_GROUP_ID.equals(colName)) ps.setString(index, (String)value);
        if (COLUMN_EXTERNAL_UNIQUE_ID.equals(colName)) ps.setString(index, (String)value);
        if (COLUMN_IS_ENABLED.equals(colName)) ps.setString(index, (String)value);
        if (COLUMN_NAME.equals(colName)) ps.setString(index, (String)value);
        if (COLUMN_DESCRIPTION.equals(colName)) ps.setString(index, (String)value);
        if (COLUMN_GUID.equals(colName)) ps.setString(index, (String)value);
        if (COLUMN_VERSION_ID.equals(colName)) ps.setString(index, (String)value);
        if (COLUMN_LAST_MODIFIED.equals(colName)) ps.setTimestamp(index, (Timestamp)value);
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) ps.setString(index, (String)value);
    }

    protected int getColumnType(String colName) {
        if (COLUMN_TRACKING_GROUP_ID.equals(colName)) return Types.CHAR;
        if (COLUMN_EXTERNAL_UNIQUE_ID.equals(colName)) return Types.VARCHAR;
        if (COLUMN_IS_ENABLED.equals(colName)) return Types.CHAR;
        if (COLUMN_NAME.equals(colName)) return Types.VARCHAR;
        if (COLUMN_DESCRIPTION.equals(colName)) return Types.VARCHAR;
        if (COLUMN_GUID.equals(colName)) return Types.VARCHAR;
        if (COLUMN_VERSION_ID.equals(colName)) return Types.VARCHAR;
        if (COLUMN_LAST_MODIFIED.equals(colName)) return Types.TIMESTAMP;
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) return Types.CHAR;
        // Names not listed return -1 instead of a JDBC type.
        return -1;
    }

    protected void addColumnNames(List<String> columnNames) {
        // Must stay in the same order as addColumnValues, so that the 6th name
        // (LAST_MODIFIED_BY_USER_ID) pairs with the 6th value.
        columnNames.add(COLUMN_EXTERNAL_UNIQUE_ID);
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_DESCRIPTION);
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        columnNames.add(COLUMN_IS_ENABLED);
    }

    protected void addColumnValues(TrackingGroup po, List<Object> values) throws AlraNoException {
        values.add(po.getExternalUniqueId());
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        values.add(DAOHelper.booleanToChar(po.getIsEnabled()));
    }

    public void postLoad(List<TrackingGroup> pos) throws AlraNoException {
        // Groups are keyed by their id so each loaded variable can be routed back to its group.
        Map<ID<POType.TrackingGroup>, TrackingGroup> posById = CollectionsFactory.buildMap(pos, AbstractPO.getPoToIdFunction());
        // Ids are split into lists of at most 100 to limit the size of each child query. For
        // example, 250 groups give three queries covering 100, 100 and 50 ids.
        Iterator<List<ID<POType.TrackingGroup>>> chunks = BatchListIterator.wrapIterator(posById.keySet().iterator(), 100);
        while (chunks.hasNext()) {
            List<ID<POType.TrackingGroup>> poIdChunk = chunks.next();
            // Finds every variable whose TRACKING_GROUP_ID is one of the ids in this chunk.
            List<TrackedVariable> children = trackedVariableDAO.find(Collections.singletonMap(TrackedVariableDAOAutoGen.COLUMN_TRACKING_GROUP_ID, poIdChunk));
            for (TrackedVariable child : children) {
                // The variable's parent id is one of this chunk's group ids, so the lookup returns
                // the group it is added to.
                TrackingGroup po = posById.get(child.getParentId());
                po.addTrackedVariable(child);
            }
        }
    }

    public void removePOs(List<ID<POType.TrackingGroup>> ids) throws AlraNoException {
        // Variables are deleted first, in chunks of 100 group ids, so that no variable row is left
        // pointing at a group that has already been removed.
        Iterator<List<ID<POType.TrackingGroup>>> chunks = BatchListIterator.wrapIterator(ids.iterator(), 100);
        while (chunks.hasNext()) {
            List<ID<POType.TrackingGroup>> chunk = chunks.next();
            trackedVariableDAO.removeByQuery(Collections.singletonMap(TrackedVariableDAOAutoGen.COLUMN_TRACKING_GROUP_ID, chunk));
        }
        // The groups themselves are removed only after all their variables are gone.
        super.removePOs(ids);
    }

    public void removeByQuery(Map<String, ?> whereMap, String... extraConstraints) throws AlraNoException {
        // The query is resolved to ids and routed through removePOs, so matching groups lose their
        // variables as well.
        removePOs(findIds(whereMap, extraConstraints));
    }

    // see VersionedPODAO#preSave
    protected void preSave(ID<POType.User> userId, Collection<TrackingGroup> pos, List<Map> results) throws AlraNoException {
        super.preSave(userId, pos, results);
    }

    protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp, Collection<TrackingGroup> pos, List<Map> results, Map<AbstractPO, ID> rootIds) throws AlraNoException {
        // Groups are saved first. The variables below use rootIds.get(po), which is the root id
        // recorded for their group.
        super.saveInternal(userId, saveTimestamp, pos, results, rootIds);
        
        // A LinkedHashMap keyed by variable id keeps insertion order. Because of that, its values
        // line up with TrackedVariableResults, which holds the owning group's result map at the
        // same position.
        Map<ID,TrackedVariable> TrackedVariables = new LinkedHashMap<ID,TrackedVariable>();
        Map<AbstractPO, ID> TrackedVariableRootIds = CollectionsFactory.newHashMap();
        List<Map> TrackedVariableResults = CollectionsFactory.newArrayList();
        // Each group is paired by position with its own result map.
        for(Pair<TrackingGroup, Map> pair : Combine.combineIterables(pos, results)) {
            TrackingGroup po = pair.getFirst();
            Map result = pair.getSecond();

            List<TrackedVariable> trackedVariables = po.getTrackedVariables();
            if (trackedVariables != null) {
                for (TrackedVariable child : trackedVariables) {
                    // Only variables changed locally are saved; unchanged ones are skipped.
                    if (child.isLocallyModified()) {
                        TrackedVariableRootIds.put(child, rootIds.get(po));
                        TrackedVariables.put(child.getId(), child);
                        TrackedVariableResults.add(result);
                    }
                }
            }

            trackedVariables = po.getRemovedTrackedVariables();
            if (trackedVariables != null) {
                for (TrackedVariable child : trackedVariables) {
                    // A removed variable whose id is already queued as modified is not added a
                    // second time.
                    if (!TrackedVariables.containsKey(child.getId())) {
                        // 2 marks the record as removed
                        child.setRecordStateRecursively(2);
                        TrackedVariables.put(child.getId(), child);
                        TrackedVariableResults.add(result);
                    }
                }
            }
        }

        // When no group has changed or removed variables, no child save is issued.
        if (!TrackedVariables.isEmpty()) {
            List<Map> childResults = trackedVariableDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(TrackedVariables.values()), TrackedVariableRootIds);
            // Child results come back in the order of the saved list, so each one pairs with its
            // group's result map. For example, a group with two changed variables appears twice in
            // TrackedVariableResults, and both child results are merged into that one map.
            for(Pair<Map,Map> pair : Combine.combineIterables(TrackedVariableResults, childResults)) {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                // Keys from the child result overwrite equal keys already present in the group's
                // result.
                parentResult.putAll(childResult);
            }
        }
    }


    public String getPOName() {
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TrackingGroupDAO.po_name");
    }

    public BigDecimal getVersionNumber(ID<POType.TrackingGroup> id) throws AlraNoException {
        // Resolves the version through the current thread's snapshot. Returns null if the group is
        // not in the snapshot, and otherwise reads the version column of the row whose version_id
        // matches.
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(id);
        if (snapshot == null){
            return null;
        }
        String versionId = snapshot.getVersionId().toString();
        return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
    }

    public ID<POType.TrackingGroup> getIdByName(String name) throws AlraNoException {
        return null;
    }

    public String getName(TrackingGroup po) throws AlraNoException {
        return po.getName();
    }

}
