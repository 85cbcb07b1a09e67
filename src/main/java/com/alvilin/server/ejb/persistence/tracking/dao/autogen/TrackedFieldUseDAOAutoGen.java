/*
 * Maps rows of the LSW_TRACKED_FIELD_USE table to TrackedFieldUse objects and back by filling in
 * the hooks of UnversionedPODAO. The hooks give the table and id column names, a fresh instance
 * per row, a row reader, and an ordered list of column names with matching values. They also give
 * the JDBC type and binding for each column by name. Before a save, preSave sets each object's
 * tracking point id from its parent. The class adds no state beyond the JDBC template handed to
 * its superclass.
 */
package com.alvilin.server.ejb.persistence.tracking.dao.autogen;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.TrackedFieldUse;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;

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

public class TrackedFieldUseDAOAutoGen extends
        UnversionedPODAO<POType.Perf.TrackedFieldUse, TrackedFieldUse> {
    /**
     * Column names, used to read result-set columns in readRow and to choose the type and binding
     * in setStatementValue and getColumnType.
     */
    public static final String COLUMN_TRACKED_FIELD_USE_ID    = "TRACKED_FIELD_USE_ID";
    public static final String COLUMN_TRACKING_GROUP_ID       = "TRACKING_GROUP_ID";
    public static final String COLUMN_TRACKING_POINT_ID       = "TRACKING_POINT_ID";
    public static final String COLUMN_TRACKED_FIELD_ID        = "TRACKED_FIELD_ID";
    public static final String COLUMN_ARCHIVED                = "ARCHIVED";
    public static final String COLUMN_SNAPSHOT_ID             = "SNAPSHOT_ID";
    
    /**
     * Takes the shared JDBC template from the Registry; the other constructor lets a caller pass
     * one in.
     */
    public TrackedFieldUseDAOAutoGen() {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }
    public TrackedFieldUseDAOAutoGen(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }
    @Override
    public POType.Perf.TrackedFieldUse getPOType() {
        return POType.Perf.TrackedFieldUse;
    }
    protected String getTableName() {
        return "LSW_TRACKED_FIELD_USE";
    }
    protected String getIdColumnName() {
        return "TRACKED_FIELD_USE_ID";
    }
    @Override
    protected TrackedFieldUse createNewPOInstance() {
        return new TrackedFieldUse();
    }
    @Override
    protected void readRow(TrackedFieldUse po, ResultSet rs)
            throws SQLException, AlraNoException {
        po.setArchived(rs.getTimestamp(COLUMN_ARCHIVED));
        // Each id column is read as a BigDecimal and wrapped with the POType of the object it
        // refers to, so the four numeric ids keep distinct types; the snapshot id is read as a
        // string instead.
        po.setTrackedFieldUseId(ID.get(POType.Perf.TrackedFieldUse,
                rs.getBigDecimal(COLUMN_TRACKED_FIELD_USE_ID)));
        po.setTrackingGroupId(ID.get(POType.Perf.TrackingGroup,
                rs.getBigDecimal(COLUMN_TRACKING_GROUP_ID)));
        po.setTrackingPointId(ID.get(POType.Perf.TrackingPoint,
                rs.getBigDecimal(COLUMN_TRACKING_POINT_ID)));
        po.setTrackedFieldId(ID.get(POType.Perf.TrackedField,
                rs.getBigDecimal(COLUMN_TRACKED_FIELD_ID)));
        po.setSnapshotId(ID.get(POType.Snapshot,
                rs.getString(COLUMN_SNAPSHOT_ID)));
    }
    /**
     * The checks are separate ifs, but the names are distinct, so at most one matches; a name
     * matching none binds nothing and raises no error. ARCHIVED and SNAPSHOT_ID are cast to
     * Timestamp and String, so a value of another class in those columns fails at the cast.
     */
    protected void setStatementValue(PreparedStatement prep, Object value,
            String colName, int colNum) throws SQLException {
        if (COLUMN_TRACKED_FIELD_USE_ID.equals(colName))
            prep.setObject(colNum, value, Types.DECIMAL);
        if (COLUMN_TRACKING_GROUP_ID.equals(colName))
            prep.setObject(colNum, value, Types.DECIMAL);
        if (COLUMN_TRACKING_POINT_ID.equals(colName))
            prep.setObject(colNum, value, Types.DECIMAL);
        if (COLUMN_TRACKED_FIELD_ID.equals(colName))
            prep.setObject(colNum, value, Types.DECIMAL);
        if (COLUMN_ARCHIVED.equals(colName))
            prep.setTimestamp(colNum, (Timestamp) value);
        if (COLUMN_SNAPSHOT_ID.equals(colName))
            prep.setString(colNum, (String) value);
    }
    /**
     * Returns -1 for any name not listed, for example "NAME", which this table lacks.
     */
    protected int getColumnType(String colName) {
        if (COLUMN_TRACKED_FIELD_USE_ID.equals(colName))
            return Types.DECIMAL;
        if (COLUMN_TRACKING_GROUP_ID.equals(colName))
            return Types.DECIMAL;
        if (COLUMN_TRACKING_POINT_ID.equals(colName))
            return Types.DECIMAL;
        if (COLUMN_TRACKED_FIELD_ID.equals(colName))
            return Types.DECIMAL;
        if (COLUMN_ARCHIVED.equals(colName))
            return Types.TIMESTAMP;
        if (COLUMN_SNAPSHOT_ID.equals(colName))
            return Types.CHAR;
        return -1;
    }
    /**
     * Built in the same order as addColumnValues, ARCHIVED first and SNAPSHOT_ID fifth, so
     * position k in one list names position k in the other; TRACKED_FIELD_USE_ID is in neither
     * list.
     */
    protected void addColumnNames(List<String> colNameList) {
        colNameList.add(COLUMN_ARCHIVED);
        colNameList.add(COLUMN_TRACKING_GROUP_ID);
        colNameList.add(COLUMN_TRACKING_POINT_ID);
        colNameList.add(COLUMN_TRACKED_FIELD_ID);
        colNameList.add(COLUMN_SNAPSHOT_ID);
    }
    @Override
    protected void addColumnValues(TrackedFieldUse po,
            List<Object> colValList) throws AlraNoException {
        colValList.add(po.getArchived());
        colValList.add(ID.getDBValue(po.getTrackingGroupId()));
        colValList.add(ID.getDBValue(po.getTrackingPointId()));
        colValList.add(ID.getDBValue(po.getTrackedFieldId()));
        colValList.add(ID.getDBValue(po.getSnapshotId()));
    }
    /**
     * Does nothing, so loaded objects keep exactly what readRow set.
     */
    public void postLoad(List<TrackedFieldUse> poList) throws AlraNoException {
    }
    @Override
    protected void preSave(ID<POType.User> userId, Collection<TrackedFieldUse> poList, List<Map> poColumnValues) throws AlraNoException {
        // Runs the superclass steps first, then overwrites each tracking point id from the parent,
        // so a use with no parent ends with a null tracking point id whatever it held before.
        super.preSave(userId, poList, poColumnValues);
        for (TrackedFieldUse po : poList) {
            po.setTrackingPointId(po.getParent() == null ? null : po.getParent().getId());
        }
    }    
	public String getPOName() {
		return "TrackedFieldUse";
	}
	/**
	 * Returns null for every poId, as getIdByName and getName below do for every input.
	 */
	public BigDecimal getVersionNumber(BigDecimal poId)
			throws AlraNoException {
		return null;
	}
	public ID<POType.Perf.TrackedFieldUse> getIdByName(String poName)
			throws AlraNoException {
		return null;
	}
	@Override
	public String getName(TrackedFieldUse po) throws AlraNoException {
		return null;
	}
}
