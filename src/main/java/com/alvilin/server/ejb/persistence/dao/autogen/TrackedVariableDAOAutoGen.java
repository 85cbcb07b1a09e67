/*
 * Maps rows of LSW_TRACKED_VARIABLE to TrackedVariable objects and back by filling in the table,
 * key, column and binding hooks of VersionedPODAO. Reading goes through readRow, which wraps raw
 * key strings into typed IDs. Writing goes through addColumnNames and addColumnValues, then
 * setStatementValue and getColumnType for each column. The column constants are public because
 * TrackingGroupDAOAutoGen uses COLUMN_TRACKING_GROUP_ID to find and remove the variables of a
 * group.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.TrackedVariable;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.VersionedPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class TrackedVariableDAOAutoGen extends VersionedPODAO<POType.TrackedVariable, TrackedVariable> {
    public static final String COLUMN_TRACKED_VARIABLE_ID = "TRACKED_VARIABLE_ID";
    public static final String COLUMN_TRACKING_GROUP_ID = "TRACKING_GROUP_ID";
    public static final String COLUMN_EXTERNAL_UNIQUE_ID = "EXTERNAL_UNIQUE_ID";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    public TrackedVariableDAOAutoGen() {
        // Takes the shared JDBC template from the Registry, so the Registry must hold
        // RegistryConstants.JDBC_TEMPLATE before this constructor runs.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public TrackedVariableDAOAutoGen(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    public POType.TrackedVariable getPOType() {
        return POType.TrackedVariable;
    }

    protected String getTableName() {
        return "LSW_TRACKED_VARIABLE";
    }

    protected String getIdColumnName() {
        return COLUMN_TRACKED_VARIABLE_ID;
    }

    protected TrackedVariable createNewPOInstance() {
        return new TrackedVariable();
    }

    /**
     * Turns raw column values into typed IDs with ID.get. The tracking group and user keys get
     * their own POTypes, so the ID kind matches the referenced table. All keys, the user key
     * included, are read as strings.
     */
    protected void readRow(TrackedVariable po, ResultSet rs) throws SQLException, AlraNoException {
        po.setExternalUniqueId(rs.getString("EXTERNAL_UNIQUE_ID"));
        po.setName(rs.getString("NAME"));
        po.setDescription(rs.getString("DESCRIPTION"));
        po.setType(rs.getString("TYPE"));
        po.setGuid(rs.getString("GUID"));
        po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
        po.setTrackedVariableId(ID.get(POType.TrackedVariable, rs.getString("TRACKED_VARIABLE_ID")));
        po.setTrackingGroupId(ID.get(POType.TrackingGroup, rs.getString("TRACKING_GROUP_ID")));
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getString("LAST_MODIFIED_BY_USER_ID")));
    }

    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {
        // Each column is tested on its own, and exactly one branch matches a known name. Every
        // value is cast to String except LAST_MODIFIED, which is bound as a Timestamp. An unknown
        // column name leaves the parameter unbound.
        if (COLUMN_TRACKED_VARIABLE_ID.equals(colName)) ps.setString(index, (String)value);
        if (COLUMN_TRACKING_GROUP_ID.equals(colName)) ps.setString(index, (String)value);
        if (COLUMN_EXTERNAL_UNIQUE_ID.equals(colName)) ps.setString(index, (String)value);
        if (COLUMN_NAME.equals(colName)) ps.setString(index, (String)value);
        if (COLUMN_DESCRIPTION.equals(colName)) ps.setString(index, (String)value);
        if (COLUMN_TYPE.equals(colName)) ps.setString(index, (String)value);
        if (COLUMN_GUID.equals(colName)) ps.setString(index, (String)value);
        if (COLUMN_VERSION_ID.equals(colName)) ps.setString(index, (String)value);
        if (COLUMN_LAST_MODIFIED.equals(colName)) ps.setTimestamp(index, (Timestamp)value);
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) ps.setString(index, (String)value);
    }

    protected int getColumnType(String colName) {
        // Keys (the own id, the group and the user) are CHAR, free-text fields are VARCHAR and
        // LAST_MODIFIED is TIMESTAMP.
        if (COLUMN_TRACKED_VARIABLE_ID.equals(colName)) return Types.CHAR;
        if (COLUMN_TRACKING_GROUP_ID.equals(colName)) return Types.CHAR;
        if (COLUMN_EXTERNAL_UNIQUE_ID.equals(colName)) return Types.VARCHAR;
        if (COLUMN_NAME.equals(colName)) return Types.VARCHAR;
        if (COLUMN_DESCRIPTION.equals(colName)) return Types.VARCHAR;
        if (COLUMN_TYPE.equals(colName)) return Types.VARCHAR;
        if (COLUMN_GUID.equals(colName)) return Types.VARCHAR;
        if (COLUMN_VERSION_ID.equals(colName)) return Types.VARCHAR;
        if (COLUMN_LAST_MODIFIED.equals(colName)) return Types.TIMESTAMP;
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) return Types.CHAR;
        // Any name not listed above, such as a misspelled column, yields -1 rather than a JDBC
        // type.
        return -1;
    }

    protected void addColumnNames(List<String> columnNames) {
        // The order here must match addColumnValues entry for entry. For example, the 7th name,
        // TRACKING_GROUP_ID, pairs with the 7th value, the group's DB key.
        columnNames.add(COLUMN_EXTERNAL_UNIQUE_ID);
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_DESCRIPTION);
        columnNames.add(COLUMN_TYPE);
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_TRACKING_GROUP_ID);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
    }

    protected void addColumnValues(TrackedVariable po, List<Object> values) throws AlraNoException {
        values.add(po.getExternalUniqueId());
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getType());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        // ID.getDBValue turns the typed ID back into the raw column value that readRow later wraps
        // again with ID.get.
        values.add(ID.getDBValue(po.getTrackingGroupId()));
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    }

    /**
     * Variables have no children of their own, so there is nothing to attach after loading.
     */
    public void postLoad(List<TrackedVariable> pos) throws AlraNoException {
    }

    // see VersionedPODAO#preSave
    protected void preSave(ID<POType.User> userId, Collection<TrackedVariable> pos, List<Map> results) throws AlraNoException {
        // The base preSave runs first, and then each variable's group key is refreshed from its
        // current parent. As a result, addColumnValues writes the group the variable belongs to
        // now, not the key read at load time.
        super.preSave(userId, pos, results);
        for(TrackedVariable po : pos) {
            // A variable with no parent gets a null group key, so its TRACKING_GROUP_ID is stored
            // as null.
            po.setTrackingGroupId(po.getParent() == null ? null : po.getParent().getId());
        }
    }


    public String getPOName() {
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TrackedVariableDAO.po_name");
    }

    public BigDecimal getVersionNumber(ID<POType.TrackedVariable> id) throws AlraNoException {
        // The version number is resolved through the snapshot context bound to the current thread,
        // so the result depends on which snapshot that thread is reading.
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(id);
        // An id missing from the snapshot means there is no version to report, so null is returned
        // without querying.
        if (snapshot == null){
            return null;
        }
        String versionId = snapshot.getVersionId().toString();
        // The summary's version id becomes the bind parameter, and the first column of the
        // matching row is returned as a BigDecimal.
        return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
    }

    public ID<POType.TrackedVariable> getIdByName(String name) throws AlraNoException {
        return null;
    }

    public String getName(TrackedVariable po) throws AlraNoException {
        return po.getName();
    }

}
