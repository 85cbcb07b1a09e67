/*
 * Maps rows of LSW_TIMING_INTERVAL_BOUND to TimingIntervalBound objects and back, following the
 * same pattern as the other DAOs. readRow reads columns by name, addColumnNames and
 * addColumnValues build parallel lists for writing, and setStatementValue and getColumnType give
 * the binding and SQL type per column. preSave also copies each bound's parent id into its timing
 * interval id, so the stored interval key follows the parent object.
 */
package com.alvilin.server.ejb.persistence.tracking.dao.autogen;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.TimingIntervalBound;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;
import com.alvilin.utility.db.QueryUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Helper DAO for getting and setting properties of the objects
 *
 */
public class TimingIntervalBoundDAOAutoGen extends UnversionedPODAO<POType.Perf.TimingIntervalBound,TimingIntervalBound> {

    /**
     * Column names of LSW_TIMING_INTERVAL_BOUND; they serve as ResultSet labels and as the
     * dispatch keys for binding and type lookup.
     */
    public static final String COLUMN_TIMING_INTERVAL_BOUND_ID = "TIMING_INTERVAL_BOUND_ID";
    public static final String COLUMN_TIMING_INTERVAL_ID = "TIMING_INTERVAL_ID";
    public static final String COLUMN_TRACKING_POINT_ID = "TRACKING_POINT_ID";
    public static final String COLUMN_BOUND = "BOUND";
    public static final String COLUMN_ARCHIVED = "ARCHIVED";
    public static final String COLUMN_SNAPSHOT_ID = "SNAPSHOT_ID";

    /**
     * Creates the DAO with the JDBC template held in the registry.
     */
    public TimingIntervalBoundDAOAutoGen() {
        // Takes the shared template from the registry under JDBC_TEMPLATE and delegates to the
        // other constructor.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }
    /**
     * @param jdbcTemplate the specific jdbcTemplate to use with this DAO
     */
    public TimingIntervalBoundDAOAutoGen(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }


    @Override
    public POType.Perf.TimingIntervalBound getPOType() {
        return POType.Perf.TimingIntervalBound;
    }

    protected String getTableName() {
        return "LSW_TIMING_INTERVAL_BOUND";
    }

    protected String getIdColumnName() {
        return COLUMN_TIMING_INTERVAL_BOUND_ID;
    }

    protected TimingIntervalBound createNewPOInstance() {
        return new TimingIntervalBound();
    }

    protected void readRow(TimingIntervalBound po, ResultSet rs) throws SQLException,AlraNoException {
        // BOUND is read through QueryUtil.extractInteger, but setStatementValue writes it back
        // with setObject as DECIMAL.
        po.setBound(QueryUtil.extractInteger(rs, COLUMN_BOUND));
        po.setArchived(rs.getTimestamp(COLUMN_ARCHIVED));
        // The three numeric keys are wrapped as typed ids of their own kinds, while the snapshot
        // key is read as a string.
        po.setTimingIntervalBoundId(ID.get(POType.Perf.TimingIntervalBound,rs.getBigDecimal(COLUMN_TIMING_INTERVAL_BOUND_ID)));
        po.setTimingIntervalId(ID.get(POType.Perf.TimingInterval,rs.getBigDecimal(COLUMN_TIMING_INTERVAL_ID)));
        po.setTrackingPointId(ID.get(POType.Perf.TrackingPoint,rs.getBigDecimal(COLUMN_TRACKING_POINT_ID)));
        po.setSnapshotId(ID.get(POType.Snapshot,rs.getString(COLUMN_SNAPSHOT_ID)));
    }

    /**
     * At most one branch matches, because the names are all different; an unknown name leaves the
     * parameter unbound.
     */
    protected void setStatementValue(PreparedStatement stmt, Object value, String colName, int columnIndex) throws SQLException {
        if(COLUMN_TIMING_INTERVAL_BOUND_ID.equals(colName)) {
            stmt.setObject(columnIndex,value,Types.DECIMAL);
        }
        if(COLUMN_TIMING_INTERVAL_ID.equals(colName)) {
            stmt.setObject(columnIndex,value,Types.DECIMAL);
        }
        if(COLUMN_TRACKING_POINT_ID.equals(colName)) {
            stmt.setObject(columnIndex,value,Types.DECIMAL);
        }
        if(COLUMN_BOUND.equals(colName)) {
            stmt.setObject(columnIndex,value, Types.DECIMAL);
        }
        if(COLUMN_ARCHIVED.equals(colName)) {
            stmt.setTimestamp(columnIndex,(java.sql.Timestamp)value);
        }
        if(COLUMN_SNAPSHOT_ID.equals(colName)) {
            stmt.setString(columnIndex,(String)value);
        }
    }

    /**
     * Returns -1 for any name not among the six constants.
     */
    protected int getColumnType(String colName) {
        if(COLUMN_TIMING_INTERVAL_BOUND_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if(COLUMN_TIMING_INTERVAL_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if(COLUMN_TRACKING_POINT_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if(COLUMN_BOUND.equals(colName)) {
            return Types.DECIMAL;
        }
        if(COLUMN_ARCHIVED.equals(colName)) {
            return Types.TIMESTAMP;
        }
        if(COLUMN_SNAPSHOT_ID.equals(colName)) {
            return Types.CHAR;
        }
        return -1;
    }

    /**
     * Five non-key columns. The order must match addColumnValues index by index: BOUND, ARCHIVED,
     * TIMING_INTERVAL_ID, TRACKING_POINT_ID, SNAPSHOT_ID.
     */
    protected void addColumnNames(List<String> colNames) {
        colNames.add(COLUMN_BOUND);
        colNames.add(COLUMN_ARCHIVED);
        colNames.add(COLUMN_TIMING_INTERVAL_ID);
        colNames.add(COLUMN_TRACKING_POINT_ID);
        colNames.add(COLUMN_SNAPSHOT_ID);
    }

    /**
     * Id fields pass through ID.getDBValue, while bound and archived values are added as returned
     * by their getters.
     */
    protected void addColumnValues(TimingIntervalBound po, List<Object> values) throws AlraNoException {
        values.add(po.getBound());
        values.add(po.getArchived());
        values.add(ID.getDBValue(po.getTimingIntervalId()));
        values.add(ID.getDBValue(po.getTrackingPointId()));
        values.add(ID.getDBValue(po.getSnapshotId()));
    }

    public void postLoad(List<TimingIntervalBound> pos) throws AlraNoException{
    }

    /**
     * The superclass processing runs first, and then each bound's interval id is overwritten from
     * its parent.
     */
    protected void preSave(ID<POType.User> userId, Collection<TimingIntervalBound> objects, List<Map> errors) throws AlraNoException {
        super.preSave(userId,objects,errors);
       for (TimingIntervalBound po : objects) {
            // A bound with no parent gets a null interval id, replacing any id it had before.
            po.setTimingIntervalId(po.getParent()== null ? null : po.getParent().getId());
        }
    }

    public String getPOName() {
        return "TimingIntervalBound";
    }

    /**
     * Bounds are unversioned; this returns null for any id.
     */
    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
        return null;
    }

    /**
     * Always returns null; bounds cannot be looked up by name.
     */
    public ID<POType.Perf.TimingIntervalBound> getIdByName(String name) throws AlraNoException {
        return null;
    }

    public String getName(TimingIntervalBound timingIntervalBound) throws AlraNoException{
        return null;
    }
}
