/*
 * Maps EpvVarValue persistent objects to rows of LSW_EPV_VAR_VALUE for an unversioned DAO base
 * class, which runs the queries. readRow builds one object from a row. For writes, addColumnNames
 * and addColumnValues build parallel lists, and setStatementValue and getColumnType bind or
 * describe a value by column name. The EpvVar reference is stored as a numeric RTReference id and
 * is converted through RTReferenceDAO in both directions. No snapshot context is used, and the
 * version, name and id-by-name lookups return null.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.RTReferenceDAO;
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
 * Concrete, so it can be instantiated directly; the type parameters bind it to the EpvVarValue
 * type tag and to EpvVarValue objects.
 */
public class EpvVarValueDAOAutoGen extends
        UnversionedPODAO<POType.EpvVarValue, EpvVarValue> {

    /**
     * Column names of LSW_EPV_VAR_VALUE, shared by readRow, the write lists and the per-column
     * checks below.
     */
    public static final String COLUMN_EPV_VAR_VALUE_ID = "EPV_VAR_VALUE_ID";
    public static final String COLUMN_SNAPSHOT_ID = "SNAPSHOT_ID";
    public static final String COLUMN_TIP = "TIP";
    public static final String COLUMN_BRANCH_ID = "BRANCH_ID";
    public static final String COLUMN_EPV_VAR_REF = "EPV_VAR_REF";
    public static final String COLUMN_EPV_VAR_ID = "EPV_VAR_ID";
    public static final String COLUMN_EFFECTIVE_ON = "EFFECTIVE_ON";
    public static final String COLUMN_VALUE = "VALUE";
    public static final String COLUMN_REASON = "REASON";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /**
     * Takes the JDBC template from the global Registry under JDBC_TEMPLATE, so the registry must
     * already hold it when this constructor runs.
     */
    public EpvVarValueDAOAutoGen() {
        this(Registry.getInstance().getObject(
                RegistryConstants.JDBC_TEMPLATE));
    }

    public EpvVarValueDAOAutoGen(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    public POType.EpvVarValue getPOType() {
        return POType.EpvVarValue;
    }

    @Override
    protected String getTableName() {
        return "LSW_EPV_VAR_VALUE";
    }

    @Override
    protected String getIdColumnName() {
        return COLUMN_EPV_VAR_VALUE_ID;
    }

    @Override
    protected EpvVarValue createNewPOInstance() {
        return new EpvVarValue();
    }

    /**
     * Fills an object from the current row. EPV_VAR_VALUE_ID, LAST_MODIFIED_BY_USER_ID and
     * EPV_VAR_REF are read as decimals, while SNAPSHOT_ID, BRANCH_ID and EPV_VAR_ID are read as
     * strings before being wrapped as typed IDs. VALUE and REASON are read with getString.
     */
    @Override
    protected void readRow(EpvVarValue po, ResultSet rs) throws SQLException, AlraNoException {
        po.setEffectiveOn(rs.getTimestamp(COLUMN_EFFECTIVE_ON));
        po.setValue(rs.getString(COLUMN_VALUE));
        po.setReason(rs.getString(COLUMN_REASON));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        po.setEpvVarValueId(com.alvilin.client.persistence.common.ID.get(POType.EpvVarValue, rs.getBigDecimal(COLUMN_EPV_VAR_VALUE_ID)));
        po.setSnapshotId(com.alvilin.client.persistence.common.ID.get(POType.Snapshot, rs.getString(COLUMN_SNAPSHOT_ID)));
        po.setBranchId(com.alvilin.client.persistence.common.ID.get(POType.Branch, rs.getString(COLUMN_BRANCH_ID)));
        po.setEpvVarId(com.alvilin.client.persistence.common.ID.get(POType.EpvVar, rs.getString(COLUMN_EPV_VAR_ID)));
        po.setLastModifiedByUserId(com.alvilin.client.persistence.common.ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
        // EPV_VAR_REF holds an RTReference id: it is wrapped as an RTReference ID, looked up
        // through RTReferenceDAO, and the result is cast to an EpvVar reference. addColumnValues
        // reverses this with RTReferenceDAO.getId.
        po.setEpvVarRef(POType.EpvVar.cast(RTReferenceDAO.getReference(com.alvilin.client.persistence.common.ID.get(POType.RTReference, rs.getBigDecimal(COLUMN_EPV_VAR_REF)))));
        // The one-character TIP flag becomes a boolean through DAOHelper and is written back with
        // booleanToChar.
        po.setTip(com.alvilin.client.persistence.common.DAOHelper.charToBoolean(rs.getString(COLUMN_TIP)));
    }

    /**
     * Binds one value by column name using separate checks, so an unknown name binds nothing.
     * Decimal and CLOB columns use setObject with an explicit SQL type and pass the value uncast.
     * String and timestamp columns are cast first and throw ClassCastException on any other type.
     */
    @Override
    protected void setStatementValue(PreparedStatement ps, Object val, String colName, int index) throws SQLException {
        if (COLUMN_EPV_VAR_VALUE_ID.equals(colName)) {
            ps.setObject(index, val, Types.DECIMAL);
        }
        if (COLUMN_SNAPSHOT_ID.equals(colName)) {
            ps.setString(index, (String)val);
        }
        if (COLUMN_TIP.equals(colName)) {
            ps.setString(index, (String)val);
        }
        if (COLUMN_BRANCH_ID.equals(colName)) {
            ps.setString(index, (String)val);
        }
        if (COLUMN_EPV_VAR_REF.equals(colName)) {
            ps.setObject(index, val, Types.DECIMAL);
        }
        if (COLUMN_EPV_VAR_ID.equals(colName)) {
            ps.setString(index, (String)val);
        }
        if (COLUMN_EFFECTIVE_ON.equals(colName)) {
            ps.setTimestamp(index, (Timestamp)val);
        }
        if (COLUMN_VALUE.equals(colName)) {
            ps.setObject(index, val, Types.CLOB);
        }
        if (COLUMN_REASON.equals(colName)) {
            ps.setObject(index, val, Types.CLOB);
        }
        if (COLUMN_LAST_MODIFIED.equals(colName)) {
            ps.setTimestamp(index, (Timestamp)val);
        }
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
            ps.setObject(index, val, Types.DECIMAL);
        }
    }

    /**
     * Returns the java.sql.Types code for a column, for example CLOB for VALUE and DECIMAL for
     * EPV_VAR_REF, or -1 for an unknown name.
     */
    protected int getColumnType(String colName) {
        if (COLUMN_EPV_VAR_VALUE_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_SNAPSHOT_ID.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_TIP.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_BRANCH_ID.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_EPV_VAR_REF.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_EPV_VAR_ID.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_EFFECTIVE_ON.equals(colName)) {
            return Types.TIMESTAMP;
        }
        if (COLUMN_VALUE.equals(colName)) {
            return Types.CLOB;
        }
        if (COLUMN_REASON.equals(colName)) {
            return Types.CLOB;
        }
        if (COLUMN_LAST_MODIFIED.equals(colName)) {
            return Types.TIMESTAMP;
        }
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        // unknown column
        return -1;
    }

    /**
     * Lists the columns that are written; EPV_VAR_VALUE_ID is not among them. Entries line up by
     * position with addColumnValues, so the two methods must change together.
     */
    @Override
    protected void addColumnNames(List<String> columnNames) {
        columnNames.add(COLUMN_EFFECTIVE_ON);
        columnNames.add(COLUMN_VALUE);
        columnNames.add(COLUMN_REASON);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_SNAPSHOT_ID);
        columnNames.add(COLUMN_BRANCH_ID);
        columnNames.add(COLUMN_EPV_VAR_ID);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        columnNames.add(COLUMN_EPV_VAR_REF);
        columnNames.add(COLUMN_TIP);
    }

    /**
     * Adds values in the same order as addColumnNames; for example, the ninth entry is the
     * RTReference id for EPV_VAR_REF, derived from the EpvVar reference first.
     */
    @Override
    protected void addColumnValues(EpvVarValue po, List<Object> columnValues) throws AlraNoException {
        columnValues.add(po.getEffectiveOn());
        columnValues.add(po.getValue());
        columnValues.add(po.getReason());
        columnValues.add(po.getLastModified());
        columnValues.add(ID.getDBValue(po.getSnapshotId()));
        columnValues.add(ID.getDBValue(po.getBranchId()));
        columnValues.add(ID.getDBValue(po.getEpvVarId()));
        columnValues.add(ID.getDBValue(po.getLastModifiedByUserId()));
        columnValues.add(ID.getDBValue(RTReferenceDAO.getId(po.getEpvVarRef())));
        columnValues.add(com.alvilin.client.persistence.common.DAOHelper.booleanToChar(po.getTip()));
    }

    /**
     * No work is done after loading; objects stay as readRow filled them.
     */
    @Override
    public void postLoad(List<EpvVarValue> pos) throws AlraNoException {
    }

    /**
     * Only delegates to the base preSave; no field is derived before saving.
     */
    @Override
    protected void preSave(ID<POType.User> authUserId, Collection<EpvVarValue> pos,
            List<java.util.Map> args) throws AlraNoException {
        super.preSave(authUserId, pos, args);
    }

    /**
     * A fixed literal rather than a message-cache lookup.
     */
    @Override
    public String getPOName() {
        return "EpvVarValue";
    }

    /**
     * Always returns null, whatever the id.
     */
    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
        return null;
    }

    /**
     * Not implemented; always returns null.
     */
    public ID<POType.EpvVarValue> getIdByName(String name) throws AlraNoException {
        return null;
    }

    /**
     * Not implemented; always returns null.
     */
    public String getName(EpvVarValue po) throws AlraNoException {
        return null;
    }

}
