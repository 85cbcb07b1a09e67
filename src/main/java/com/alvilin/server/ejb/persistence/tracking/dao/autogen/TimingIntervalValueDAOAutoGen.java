/*
 * Maps rows of the LSW_TIMING_INTERVAL_VALUE table to TimingIntervalValue objects and back for the
 * UnversionedPODAO base class. readRow fills an object from a ResultSet and turns each numeric key
 * column into a typed ID. addColumnNames and addColumnValues build two parallel lists with one
 * name and one value per position. setStatementValue and getColumnType then bind and type those
 * values by column name. The primary key TIMING_INTERVAL_VALUE_ID is left out of both lists, and
 * the name and version lookups at the end return null for every input.
 */
package com.alvilin.server.ejb.persistence.tracking.dao.autogen;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.TimingIntervalValue;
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

/**
 * AUTO GENERATED
 * DO NOT MODIFY
 * Data Base Access Layer
 *
 */
public class TimingIntervalValueDAOAutoGen extends UnversionedPODAO<POType.Perf.TimingIntervalValue, TimingIntervalValue> {

    public TimingIntervalValueDAOAutoGen() {
        // Looks up the SimpleJdbcTemplate stored in the Registry singleton under
        // RegistryConstants.JDBC_TEMPLATE and hands it to the other constructor.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public TimingIntervalValueDAOAutoGen(SimpleJdbcTemplate jdbc) {
        // Passes the given template to UnversionedPODAO unchanged, so a caller can supply one that
        // is not held in the Registry.
        super(jdbc);
    }

    public POType.Perf.TimingIntervalValue getPOType() {
        // Same POType constant that readRow uses to tag the TIMING_INTERVAL_VALUE_ID value it
        // reads.
        return POType.Perf.TimingIntervalValue;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // base DAO methods
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static final String COLUMN_TIMING_INTERVAL_VALUE_ID = "TIMING_INTERVAL_VALUE_ID";
    /**
     * Public column names. The methods below spell the same names as string literals rather than
     * using these constants, so renaming a column means changing both places.
     */
    public static final String COLUMN_SYSTEM_ID = "SYSTEM_ID";
    public static final String COLUMN_TIMING_INTERVAL_ID = "TIMING_INTERVAL_ID";
    public static final String COLUMN_FUNCTIONAL_TASK_ID = "FUNCTIONAL_TASK_ID";
    public static final String COLUMN_START_TASK_ID = "START_TASK_ID";
    public static final String COLUMN_START_TRACKING_GROUP_ID = "START_TRACKING_GROUP_ID";
    public static final String COLUMN_START_TRACKING_POINT_ID = "START_TRACKING_POINT_ID";
    public static final String COLUMN_START_TRACKING_POINT_VALUE_ID = "START_TRACKING_POINT_VALUE_ID";
    public static final String COLUMN_START_TIME = "START_TIME";
    public static final String COLUMN_END_TASK_ID = "END_TASK_ID";
    public static final String COLUMN_END_TRACKING_GROUP_ID = "END_TRACKING_GROUP_ID";
    public static final String COLUMN_END_TRACKING_POINT_ID = "END_TRACKING_POINT_ID";
    public static final String COLUMN_END_TRACKING_POINT_VALUE_ID = "END_TRACKING_POINT_VALUE_ID";
    public static final String COLUMN_END_TIME = "END_TIME";
    public static final String COLUMN_DURATION = "DURATION";

    protected String getTableName() {
        // The single table this DAO reads and writes.
        return "LSW_TIMING_INTERVAL_VALUE";
    }

    protected String getIdColumnName() {
        // Primary key column. readRow reads it, but addColumnNames and addColumnValues leave it
        // out.
        return "TIMING_INTERVAL_VALUE_ID";
    }


    protected TimingIntervalValue createNewPOInstance() {
        // Returns a fresh, empty object of the mapped type.
        return new TimingIntervalValue();
    }

    /**
     * Copies one row into po by column name, so the order of these calls does not matter. DURATION
     * is read with getLong, which under JDBC gives 0 when the column is SQL NULL. Each key column
     * is read as a BigDecimal and wrapped by ID.get with the POType of the object it refers to.
     * For example, FUNCTIONAL_TASK_ID, START_TASK_ID and END_TASK_ID all become Task ids.
     */
    protected void readRow(TimingIntervalValue po, ResultSet rs) throws SQLException, AlraNoException {
        po.setStartTime(rs.getTimestamp("START_TIME"));
        po.setEndTime(rs.getTimestamp("END_TIME"));
        po.setDuration(rs.getLong("DURATION"));
        po.setTimingIntervalValueId(ID.get(POType.Perf.TimingIntervalValue, rs.getBigDecimal("TIMING_INTERVAL_VALUE_ID")));
        po.setSystemId(ID.get(POType.Perf.SystemDefinition, rs.getBigDecimal("SYSTEM_ID")));
        po.setTimingIntervalId(ID.get(POType.Perf.TimingInterval, rs.getBigDecimal("TIMING_INTERVAL_ID")));
        po.setFunctionalTaskId(ID.get(POType.Perf.Task, rs.getBigDecimal("FUNCTIONAL_TASK_ID")));
        po.setStartTaskId(ID.get(POType.Perf.Task, rs.getBigDecimal("START_TASK_ID")));
        po.setStartTrackingGroupId(ID.get(POType.Perf.TrackingGroup, rs.getBigDecimal("START_TRACKING_GROUP_ID")));
        po.setStartTrackingPointId(ID.get(POType.Perf.TrackingPoint, rs.getBigDecimal("START_TRACKING_POINT_ID")));
        po.setStartTrackingPointValueId(ID.get(POType.Perf.TrackingPointValue, rs.getBigDecimal("START_TRACKING_POINT_VALUE_ID")));
        po.setEndTaskId(ID.get(POType.Perf.Task, rs.getBigDecimal("END_TASK_ID")));
        po.setEndTrackingGroupId(ID.get(POType.Perf.TrackingGroup, rs.getBigDecimal("END_TRACKING_GROUP_ID")));
        po.setEndTrackingPointId(ID.get(POType.Perf.TrackingPoint, rs.getBigDecimal("END_TRACKING_POINT_ID")));
        po.setEndTrackingPointValueId(ID.get(POType.Perf.TrackingPointValue, rs.getBigDecimal("END_TRACKING_POINT_VALUE_ID")));
    }

    /**
     * Binds value at parameter i according to colName. The listed names are distinct, so at most
     * one branch runs, and an unlisted name binds nothing. Key columns and DURATION go through
     * setObject with Types.DECIMAL, so the value must be something the driver accepts as a
     * decimal, such as the values built in addColumnValues.
     */
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int i) throws SQLException {
        if("TIMING_INTERVAL_VALUE_ID".equals(colName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if("SYSTEM_ID".equals(colName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if("TIMING_INTERVAL_ID".equals(colName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if("FUNCTIONAL_TASK_ID".equals(colName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if("START_TASK_ID".equals(colName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if("START_TRACKING_GROUP_ID".equals(colName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if("START_TRACKING_POINT_ID".equals(colName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if("START_TRACKING_POINT_VALUE_ID".equals(colName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if("START_TIME".equals(colName)) {
            // Casts to Timestamp, so any other value type throws ClassCastException, while null
            // passes the cast and reaches setTimestamp as null.
            ps.setTimestamp(i, (Timestamp)value);
        }
        if("END_TASK_ID".equals(colName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if("END_TRACKING_GROUP_ID".equals(colName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if("END_TRACKING_POINT_ID".equals(colName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if("END_TRACKING_POINT_VALUE_ID".equals(colName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if("END_TIME".equals(colName)) {
            ps.setTimestamp(i, (Timestamp)value);
        }
        if("DURATION".equals(colName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
    }

    /**
     * Gives the java.sql.Types code that matches the binding in setStatementValue. START_TIME and
     * END_TIME give TIMESTAMP, and every other listed name gives DECIMAL. Any other name,
     * including null, gives -1.
     */
    protected int getColumnType(String colName) {
        if("TIMING_INTERVAL_VALUE_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        if("SYSTEM_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        if("TIMING_INTERVAL_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        if("FUNCTIONAL_TASK_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        if("START_TASK_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        if("START_TRACKING_GROUP_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        if("START_TRACKING_POINT_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        if("START_TRACKING_POINT_VALUE_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        if("START_TIME".equals(colName)) {
            return Types.TIMESTAMP;
        }
        if("END_TASK_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        if("END_TRACKING_GROUP_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        if("END_TRACKING_POINT_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        if("END_TRACKING_POINT_VALUE_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        if("END_TIME".equals(colName)) {
            return Types.TIMESTAMP;
        }
        if("DURATION".equals(colName)) {
            return Types.DECIMAL;
        }
        return -1;
    }

    //////  Add column names

    protected void addColumnNames(List<String> colNames) {
        // Must keep the same order as addColumnValues, position by position. Entry 0, START_TIME,
        // pairs with getStartTime, and entry 13, END_TRACKING_POINT_VALUE_ID, pairs with the last
        // ID.getDBValue call. Reordering one list without the other writes values into the wrong
        // columns.
        colNames.add("START_TIME");
        colNames.add("END_TIME");
        colNames.add("DURATION");
        colNames.add("SYSTEM_ID");
        colNames.add("TIMING_INTERVAL_ID");
        colNames.add("FUNCTIONAL_TASK_ID");
        colNames.add("START_TASK_ID");
        colNames.add("START_TRACKING_GROUP_ID");
        colNames.add("START_TRACKING_POINT_ID");
        colNames.add("START_TRACKING_POINT_VALUE_ID");
        colNames.add("END_TASK_ID");
        colNames.add("END_TRACKING_GROUP_ID");
        colNames.add("END_TRACKING_POINT_ID");
        colNames.add("END_TRACKING_POINT_VALUE_ID");
    }

    /**
     * Appends 14 values in the same order as addColumnNames. The two times and the duration go in
     * as their getters return them. Each of the 11 reference ids goes through ID.getDBValue to get
     * the value stored in its column.
     */
    protected void addColumnValues(TimingIntervalValue po, List<Object> values) throws AlraNoException {

        values.add(po.getStartTime());
        values.add(po.getEndTime());
        values.add(po.getDuration());

        values.add(ID.getDBValue(po.getSystemId()));
        values.add(ID.getDBValue(po.getTimingIntervalId()));
        values.add(ID.getDBValue(po.getFunctionalTaskId()));
        values.add(ID.getDBValue(po.getStartTaskId()));
        values.add(ID.getDBValue(po.getStartTrackingGroupId()));
        values.add(ID.getDBValue(po.getStartTrackingPointId()));
        values.add(ID.getDBValue(po.getStartTrackingPointValueId()));
        values.add(ID.getDBValue(po.getEndTaskId()));
        values.add(ID.getDBValue(po.getEndTrackingGroupId()));
        values.add(ID.getDBValue(po.getEndTrackingPointId()));
        values.add(ID.getDBValue(po.getEndTrackingPointValueId()));
    }

    /**
     * Leaves the loaded objects unchanged; nothing runs after loading.
     */
    public void postLoad(List<TimingIntervalValue> pos) throws AlraNoException {
        
    }

    /**
     * Only delegates to UnversionedPODAO.preSave with the same arguments and adds no work of its
     * own.
     */
    protected void preSave(ID<POType.User> callerId, Collection<TimingIntervalValue> pos, List<Map> batchResults) throws AlraNoException {
        super.preSave(callerId, pos, batchResults);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // unversioned specific methods
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public String getPOName() {
        // Fixed name string for this object type.
        return "TimingIntervalValue";
    }

	public BigDecimal getVersionNumber(BigDecimal poid) throws AlraNoException {
		// Returns null for every poid.
		return null;
	}

	public ID<POType.Perf.TimingIntervalValue> getIdByName(String name) throws AlraNoException {
		// Returns null for every name, so no id is ever found by name here.
		return null;
	}

	public String getName(TimingIntervalValue po) throws AlraNoException {
		// Returns null for every object.
		return null;
	}
	
}
