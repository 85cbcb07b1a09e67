package com.alvilin.server.ejb.persistence.tracking.dao.autogen;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.TrackingPointValue;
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
 * Generated DAO code for POJO TrackingPointValue.
 * 
 */
public class TrackingPointValueDAOAutoGen extends UnversionedPODAO<POType.Perf.TrackingPointValue, TrackingPointValue> {

    /* Begin Unversioned Column Names */
    public static final String COLUMN_TRACKING_POINT_VALUE_ID = "TRACKING_POINT_VALUE_ID"; //$NON-NLS-1$
    /**
     * Each constant must match its database column exactly, because it keys setStatementValue and
     * getColumnType.
     */
    public static final String COLUMN_SYSTEM_ID = "SYSTEM_ID"; //$NON-NLS-1$
    public static final String COLUMN_TRACKING_GROUP_ID = "TRACKING_GROUP_ID"; //$NON-NLS-1$
    public static final String COLUMN_TRACKING_POINT_ID = "TRACKING_POINT_ID"; //$NON-NLS-1$
    public static final String COLUMN_TASK_ID = "TASK_ID"; //$NON-NLS-1$
    public static final String COLUMN_FUNCTIONAL_TASK_ID = "FUNCTIONAL_TASK_ID"; //$NON-NLS-1$
    public static final String COLUMN_TIME_STAMP = "TIME_STAMP"; //$NON-NLS-1$
    public static final String COLUMN_STEP_NUMBER = "STEP_NUMBER"; //$NON-NLS-1$
    public static final String COLUMN_SNAPSHOT_ID = "SNAPSHOT_ID"; //$NON-NLS-1$

    /**
     * Creates this DAO, configuring it with the injected JDBCTemplate from the registry.
     */
    public TrackingPointValueDAOAutoGen() {
        // The JDBC template must be registered before this constructor runs.
        this(
            Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
        }

    /**
     * Creates this DAO with the provided JDBCTemplate.
     * 
     * @param jdbc the SimpleJdbcTemplate to use for database access
     */
    public TrackingPointValueDAOAutoGen(SimpleJdbcTemplate jdbc) {
        super(jdbc);
        }


    /**
     * Returns the POType that this DAO services.
     * 
     * @return the PO type
     */
    @Override
    public POType.Perf.TrackingPointValue getPOType() {
        return POType.Perf.TrackingPointValue;
        }

    /**
     * Return the name of the table associated with the PO.
     */
    protected String getTableName() {
        return "LSW_TRACKING_POINT_VALUE"; //$NON-NLS-1$
        }

    /**
     * Return the name of the ID column.
     */
    protected String getIdColumnName() {
        return COLUMN_TRACKING_POINT_VALUE_ID;
        }

    /**
     * Creates a new instance of the PO.
     */
    @Override
    protected TrackingPointValue createNewPOInstance() {
        return new TrackingPointValue();
        }

    /**
     * Read the fields for the specified PO from the ResultSet.
     * 
     * @param po
     * @param rs the ResultSet
     * @throws SQLException
     */
    @Override
    protected void readRow(TrackingPointValue po, ResultSet rs) throws SQLException, AlraNoException {
        /* Properties */
        po.setTimeStamp(rs.getTimestamp(COLUMN_TIME_STAMP));
        // The step number is read as a BigDecimal and bound as DECIMAL.
        po.setStepNumber(rs.getBigDecimal(COLUMN_STEP_NUMBER));

        /* Foreign keys */
        po.setTrackingPointValueId(ID.get(POType.Perf.TrackingPointValue, rs.getBigDecimal(COLUMN_TRACKING_POINT_VALUE_ID)));
        po.setSystemId(ID.get(POType.Perf.SystemDefinition, rs.getBigDecimal(COLUMN_SYSTEM_ID)));
        po.setTrackingGroupId(ID.get(POType.Perf.TrackingGroup, rs.getBigDecimal(COLUMN_TRACKING_GROUP_ID)));
        po.setTrackingPointId(ID.get(POType.Perf.TrackingPoint, rs.getBigDecimal(COLUMN_TRACKING_POINT_ID)));
        po.setTaskId(ID.get(POType.Perf.Task, rs.getBigDecimal(COLUMN_TASK_ID)));
        // The functional task ID uses the same Task ID type as TASK_ID.
        po.setFunctionalTaskId(ID.get(POType.Perf.Task, rs.getBigDecimal(COLUMN_FUNCTIONAL_TASK_ID)));
        // Snapshot IDs are read as strings to match their CHAR column type.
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
        if (COLUMN_TRACKING_POINT_VALUE_ID.equals(colName)) {
            // setObject with an explicit type keeps a SQL type for null IDs.
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_SYSTEM_ID.equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_TRACKING_GROUP_ID.equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_TRACKING_POINT_ID.equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_TASK_ID.equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_FUNCTIONAL_TASK_ID.equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_TIME_STAMP.equals(colName)) {
            ps.setTimestamp(index, (Timestamp)value);
        }
        if (COLUMN_STEP_NUMBER.equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_SNAPSHOT_ID.equals(colName)) {
            // The snapshot ID is bound as a string; it is already a raw database value from
            // ID.getDBValue.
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
        if (COLUMN_TRACKING_POINT_VALUE_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_SYSTEM_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_TRACKING_GROUP_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_TRACKING_POINT_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_TASK_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_FUNCTIONAL_TASK_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_TIME_STAMP.equals(colName)) {
            return Types.TIMESTAMP;
        }
        if (COLUMN_STEP_NUMBER.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_SNAPSHOT_ID.equals(colName)) {
            return Types.CHAR;
        }

        // Any unlisted name yields -1, which is not a java.sql.Types value.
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
        // This order must match addColumnValues exactly, position for position.
        columnNames.add(COLUMN_TIME_STAMP);
        columnNames.add(COLUMN_STEP_NUMBER);
        columnNames.add(COLUMN_SYSTEM_ID);
        columnNames.add(COLUMN_TRACKING_GROUP_ID);
        columnNames.add(COLUMN_TRACKING_POINT_ID);
        columnNames.add(COLUMN_TASK_ID);
        columnNames.add(COLUMN_FUNCTIONAL_TASK_ID);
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
    protected void addColumnValues(TrackingPointValue po, List<Object> values) throws AlraNoException {
        values.add(po.getTimeStamp());
        values.add(po.getStepNumber());
        // Foreign keys are converted to raw database values, in the same order as in
        // addColumnNames.
        values.add(ID.getDBValue(po.getSystemId()));
        values.add(ID.getDBValue(po.getTrackingGroupId()));
        values.add(ID.getDBValue(po.getTrackingPointId()));
        values.add(ID.getDBValue(po.getTaskId()));
        values.add(ID.getDBValue(po.getFunctionalTaskId()));
        values.add(ID.getDBValue(po.getSnapshotId()));
    }

    /**
     * {@inheritDoc}
     * <p>
     * TrackingPointValue has no children to load.
     */
    public void postLoad(List<TrackingPointValue> pos) throws AlraNoException {
        }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void preSave(ID<POType.User> userId, Collection<TrackingPointValue> pos, List<Map> results) throws AlraNoException {
        // Values add no versioning of their own and keep only the superclass preparation.
        super.preSave(userId, pos, results);
        }

    /**
     * {@inheritDoc}
     */
    public String getPOName() {
        return "TrackingPointValue"; //$NON-NLS-1$
        }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unused")
    public ID<POType.Perf.TrackingPointValue> getIdByName(String name) throws AlraNoException {
        // Always returns null; values are not looked up by name.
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
    public String getName(TrackingPointValue po) throws AlraNoException {
        // Always null; a tracking point value has no name used here.
        return null;
        }

    }
