/*
 * Maps rows of LSW_TRACKED_FIELD to TrackedField objects and back for the UnversionedPODAO base
 * class. readRow fills an object from a ResultSet. addColumnNames and addColumnValues give
 * parallel name and value lists, which setStatementValue and getColumnType bind and type by column
 * name. The TRACKED_FIELD_ID key is left out of both lists. Before a save, preSave replaces each
 * field's tracking group id with its parent's id.
 */
package com.alvilin.server.ejb.persistence.tracking.dao.autogen;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.TrackedField;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;
import com.alvilin.utility.db.QueryUtil;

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

/**
 * AUTO GENERATED
 * DO NOT MODIFY
 * Data Base Access Layer
 *
 */
public class TrackedFieldDAOAutoGen extends UnversionedPODAO<POType.Perf.TrackedField, TrackedField> {

    public TrackedFieldDAOAutoGen() {
        // Looks up the SimpleJdbcTemplate stored in the Registry singleton under
        // RegistryConstants.JDBC_TEMPLATE and hands it to the other constructor.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public TrackedFieldDAOAutoGen(SimpleJdbcTemplate jdbc) {
        // Passes the given template to UnversionedPODAO unchanged.
        super(jdbc);
    }

    public POType.Perf.TrackedField getPOType() {
        // Same POType constant that readRow uses to tag the TRACKED_FIELD_ID value.
        return POType.Perf.TrackedField;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // base DAO methods
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static final String COLUMN_TRACKED_FIELD_ID = "TRACKED_FIELD_ID";
    /**
     * Public column names. The methods below use string literals with the same values, so renaming
     * a column means changing both places.
     */
    public static final String COLUMN_TRACKING_GROUP_ID = "TRACKING_GROUP_ID";
    public static final String COLUMN_EXTERNAL_UNIQUE_ID = "EXTERNAL_UNIQUE_ID";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_FIELD_TYPE = "FIELD_TYPE";
    public static final String COLUMN_ARCHIVED = "ARCHIVED";
    public static final String COLUMN_COLUMN_ID = "COLUMN_ID";
    public static final String COLUMN_ALLOCATED = "ALLOCATED";
    public static final String COLUMN_SNAPSHOT_ID = "SNAPSHOT_ID";

    protected String getTableName() {
        // The single table this DAO reads and writes.
        return "LSW_TRACKED_FIELD";
    }

    protected String getIdColumnName() {
        // Primary key column, read in readRow but absent from the insert and update lists.
        return "TRACKED_FIELD_ID";
    }


    protected TrackedField createNewPOInstance() {
        // Returns a fresh, empty object of the mapped type.
        return new TrackedField();
    }

    /**
     * Reads FIELD_TYPE through QueryUtil.extractInteger instead of a primitive getter. SNAPSHOT_ID
     * is read as a string and wrapped as a Snapshot id, unlike the other key columns, which are
     * read as BigDecimal.
     */
    protected void readRow(TrackedField po, ResultSet rs) throws SQLException, AlraNoException {
        po.setExternalUniqueId(rs.getString("EXTERNAL_UNIQUE_ID"));
        po.setName(rs.getString("NAME"));
        po.setDescription(rs.getString("DESCRIPTION"));
        po.setFieldType(QueryUtil.extractInteger(rs, "FIELD_TYPE"));
        po.setArchived(rs.getTimestamp("ARCHIVED"));
        po.setAllocated(rs.getTimestamp("ALLOCATED"));
        po.setTrackedFieldId(ID.get(POType.Perf.TrackedField, rs.getBigDecimal("TRACKED_FIELD_ID")));
        po.setTrackingGroupId(ID.get(POType.Perf.TrackingGroup, rs.getBigDecimal("TRACKING_GROUP_ID")));
        po.setColumnId(ID.get(POType.Perf.Column, rs.getBigDecimal("COLUMN_ID")));
        po.setSnapshotId(ID.get(POType.Snapshot, rs.getString("SNAPSHOT_ID")));
    }

    /**
     * At most one branch runs per name, and an unlisted name binds nothing. DESCRIPTION is passed
     * with Types.CLOB, and SNAPSHOT_ID with setString. The String and Timestamp casts throw
     * ClassCastException for any other value type, while null passes them.
     */
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int i) throws SQLException {
        if("TRACKED_FIELD_ID".equals(colName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if("TRACKING_GROUP_ID".equals(colName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if("EXTERNAL_UNIQUE_ID".equals(colName)) {
            ps.setString(i, (String)value);
        }
        if("NAME".equals(colName)) {
            ps.setString(i, (String)value);
        }
        if("DESCRIPTION".equals(colName)) {
            ps.setObject(i, value, Types.CLOB);
        }
        if("FIELD_TYPE".equals(colName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if("ARCHIVED".equals(colName)) {
            ps.setTimestamp(i, (Timestamp)value);
        }
        if("COLUMN_ID".equals(colName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if("ALLOCATED".equals(colName)) {
            ps.setTimestamp(i, (Timestamp)value);
        }
        if("SNAPSHOT_ID".equals(colName)) {
            ps.setString(i, (String)value);
        }
    }

    /**
     * Matches the binding in setStatementValue, with SNAPSHOT_ID reported as CHAR. Any other name,
     * including null, gives -1.
     */
    protected int getColumnType(String colName) {
        if("TRACKED_FIELD_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        if("TRACKING_GROUP_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        if("EXTERNAL_UNIQUE_ID".equals(colName)) {
            return Types.VARCHAR;
        }
        if("NAME".equals(colName)) {
            return Types.VARCHAR;
        }
        if("DESCRIPTION".equals(colName)) {
            return Types.CLOB;
        }
        if("FIELD_TYPE".equals(colName)) {
            return Types.DECIMAL;
        }
        if("ARCHIVED".equals(colName)) {
            return Types.TIMESTAMP;
        }
        if("COLUMN_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        if("ALLOCATED".equals(colName)) {
            return Types.TIMESTAMP;
        }
        if("SNAPSHOT_ID".equals(colName)) {
            return Types.CHAR;
        }
        return -1;
    }

    //////  Add column names

    protected void addColumnNames(List<String> colNames) {
        // Must keep the same order as addColumnValues. Entry 0, EXTERNAL_UNIQUE_ID, pairs with
        // getExternalUniqueId, and entry 8, SNAPSHOT_ID, pairs with the last ID.getDBValue call.
        colNames.add("EXTERNAL_UNIQUE_ID");
        colNames.add("NAME");
        colNames.add("DESCRIPTION");
        colNames.add("FIELD_TYPE");
        colNames.add("ARCHIVED");
        colNames.add("ALLOCATED");
        colNames.add("TRACKING_GROUP_ID");
        colNames.add("COLUMN_ID");
        colNames.add("SNAPSHOT_ID");
    }

    /**
     * Appends 9 values in the same order as addColumnNames. Plain fields go in as returned, and
     * the three ids go through ID.getDBValue.
     */
    protected void addColumnValues(TrackedField po, List<Object> values) throws AlraNoException {

        values.add(po.getExternalUniqueId());
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getFieldType());
        values.add(po.getArchived());
        values.add(po.getAllocated());

        values.add(ID.getDBValue(po.getTrackingGroupId()));
        values.add(ID.getDBValue(po.getColumnId()));
        values.add(ID.getDBValue(po.getSnapshotId()));
    }

    /**
     * Leaves the loaded objects unchanged.
     */
    public void postLoad(List<TrackedField> pos) throws AlraNoException {
        
    }

    /**
     * Runs the inherited preSave first, then overwrites each field's tracking group id from its
     * parent. With no parent, the id becomes null. For example, a field whose parent has id 7 ends
     * up with tracking group id 7, even if setTrackingGroupId was called earlier with another id.
     */
    protected void preSave(ID<POType.User> callerId, Collection<TrackedField> pos, List<Map> batchResults) throws AlraNoException {
        super.preSave(callerId, pos, batchResults);
        for (TrackedField trackedField : pos) {
            trackedField.setTrackingGroupId(trackedField.getParent() == null ? null : trackedField.getParent().getId());
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // unversioned specific methods
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public String getPOName() {
        // Fixed name string for this object type.
        return "TrackedField";
    }

	public BigDecimal getVersionNumber(BigDecimal poid) throws AlraNoException {
		// Returns null for every poid.
		return null;
	}

	public ID<POType.Perf.TrackedField> getIdByName(String name) throws AlraNoException {
		// Returns null for every name, so no id is ever found by name here.
		return null;
	}

	public String getName(TrackedField po) throws AlraNoException {
		// Returns null for every object.
		return null;
	}
	
}
