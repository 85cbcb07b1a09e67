/*
 * Persists BPD instance records as rows of LSW_BPD_INSTANCE through the UnversionedPODAO base. The
 * base calls readRow to fill a new object from a row, and addColumnNames, addColumnValues,
 * setStatementValue and getColumnType to build and bind insert or update statements. There are no
 * child records, so postLoad does nothing and saving relies on the base class alone. The instance
 * id is numeric. The BPD reference is stored as a numeric RTReference id, which RTReferenceDAO
 * translates in both directions.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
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
 * Auto Generated DAO for class com.alvilin.client.persistence.BPDInstance
 * that maps the properties to a database table.
 */
public class BPDInstanceDAOAutoGen extends UnversionedPODAO<POType.BPDInstance, BPDInstance> {

    // constants for columns names in the database
    public static final String COLUMN_BPD_INSTANCE_ID = "BPD_INSTANCE_ID";
    public static final String COLUMN_INSTANCE_NAME = "INSTANCE_NAME";
    public static final String COLUMN_BPD_REF = "BPD_REF";
    public static final String COLUMN_CACHED_BPD_VERSION_ID = "CACHED_BPD_VERSION_ID";
    public static final String COLUMN_CREATE_DATETIME = "CREATE_DATETIME";
    public static final String COLUMN_DUE_DATE = "DUE_DATE";
    public static final String COLUMN_LAST_MODIFIED_DATETIME = "LAST_MODIFIED_DATETIME";
    public static final String COLUMN_SAVE_SEQ = "SAVE_SEQ";
    public static final String COLUMN_EXECUTION_STATUS = "EXECUTION_STATUS";
    public static final String COLUMN_ERROR = "ERROR";
    public static final String COLUMN_ERROR_STACK_TRACE = "ERROR_STACK_TRACE";
    public static final String COLUMN_SHAREPOINT_SITE_URL = "SHAREPOINT_SITE_URL";
    public static final String COLUMN_TIP = "TIP";
    public static final String COLUMN_SNAPSHOT_ID = "SNAPSHOT_ID";

    /**
     * Takes the JDBC template from the global Registry, which must already hold it when this
     * constructor runs.
     */
    public BPDInstanceDAOAutoGen() {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    // constructor
    public BPDInstanceDAOAutoGen(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    // the PO type associated with the DAO.
    public POType.BPDInstance getPOType() {
        return POType.BPDInstance;
    }

    // name of the corresponding table
    protected String getTableName() {
        return "LSW_BPD_INSTANCE";
    }

    // name of the column which holds the ID of the corresponding POs
    protected String getIdColumnName() {
        return "BPD_INSTANCE_ID";
    }

    // creates an instance of the PO associated with the DAO which can contain a new row
    protected BPDInstance createNewPOInstance() {
        return new BPDInstance();
    }

    // reads the properties from the result set.
    protected void readRow(BPDInstance ps, ResultSet rs) throws SQLException, AlraNoException {
        ps.setInstanceName(rs.getString("INSTANCE_NAME"));
        // CACHED_BPD_VERSION_ID is parsed as a UUID from its CHAR form, and TWUUID.getDBValue
        // produces that form again in addColumnValues.
        ps.setCachedBpdVersionId(TWUUID.fromString(rs.getString("CACHED_BPD_VERSION_ID")));
        ps.setCreateDatetime(rs.getTimestamp("CREATE_DATETIME"));
        ps.setDueDate(rs.getTimestamp("DUE_DATE"));
        ps.setLastModifiedDatetime(rs.getTimestamp("LAST_MODIFIED_DATETIME"));
        // SAVE_SEQ and EXECUTION_STATUS stay BigDecimal end to end, matching their DECIMAL binding
        // in setStatementValue.
        ps.setSaveSeq(rs.getBigDecimal("SAVE_SEQ"));
        ps.setExecutionStatus(rs.getBigDecimal("EXECUTION_STATUS"));
        ps.setError(rs.getString("ERROR"));
        ps.setErrorStackTrace(rs.getString("ERROR_STACK_TRACE"));
        ps.setSharepointSiteUrl(rs.getString("SHAREPOINT_SITE_URL"));
        // This id is a DECIMAL column, so it is wrapped from a BigDecimal rather than from a
        // string.
        ps.setBpdInstanceId(ID.get(POType.BPDInstance, rs.getBigDecimal("BPD_INSTANCE_ID")));
        ps.setSnapshotId(ID.get(POType.Snapshot, rs.getString("SNAPSHOT_ID")));
        // BPD_REF holds an RTReference id; RTReferenceDAO resolves it to a reference, which is
        // then cast to a BPD reference.
        ps.setBpdRef(POType.BPD.cast(RTReferenceDAO.getReference(ID.get(POType.RTReference, rs.getBigDecimal("BPD_REF")))));
        // TIP is a one-character flag converted to Boolean by DAOHelper, and booleanToChar
        // reverses it on save.
        ps.setTip(DAOHelper.charToBoolean(rs.getString("TIP")));
    }

    // sets the properties in the insert or update statement.
    protected void setStatementValue(PreparedStatement ps, Object result, String colName, int index) throws SQLException {
        // Column names are distinct, so at most one branch binds the value; a name not listed here
        // binds nothing.
        if ("BPD_INSTANCE_ID".equals(colName)) {
            ps.setObject(index, result, Types.DECIMAL);
        }
        if ("INSTANCE_NAME".equals(colName)) {
            ps.setString(index, (String) result);
        }
        if ("BPD_REF".equals(colName)) {
            ps.setObject(index, result, Types.DECIMAL);
        }
        if ("CACHED_BPD_VERSION_ID".equals(colName)) {
            ps.setString(index, (String) result);
        }
        if ("CREATE_DATETIME".equals(colName)) {
            // The three datetime columns are bound as java.sql.Timestamp, the same type readRow
            // gets back from getTimestamp.
            ps.setTimestamp(index, (java.sql.Timestamp) result);
        }
        if ("DUE_DATE".equals(colName)) {
            ps.setTimestamp(index, (java.sql.Timestamp) result);
        }
        if ("LAST_MODIFIED_DATETIME".equals(colName)) {
            ps.setTimestamp(index, (java.sql.Timestamp) result);
        }
        if ("SAVE_SEQ".equals(colName)) {
            ps.setObject(index, result, Types.DECIMAL);
        }
        if ("EXECUTION_STATUS".equals(colName)) {
            ps.setObject(index, result, Types.DECIMAL);
        }
        // ERROR and ERROR_STACK_TRACE are bound as CLOB, while readRow reads them back with
        // getString.
        if ("ERROR".equals(colName)) {
            ps.setObject(index, result, Types.CLOB);
        }
        if ("ERROR_STACK_TRACE".equals(colName)) {
            ps.setObject(index, result, Types.CLOB);
        }
        if ("SHAREPOINT_SITE_URL".equals(colName)) {
            ps.setString(index, (String) result);
        }
        if ("TIP".equals(colName)) {
            ps.setString(index, (String) result);
        }
        if ("SNAPSHOT_ID".equals(colName)) {
            ps.setString(index, (String) result);
        }
    }

    protected int getColumnType(String columnName) {
        if ("BPD_INSTANCE_ID".equals(columnName)) {
            return Types.DECIMAL;
        }
        if ("INSTANCE_NAME".equals(columnName)) {
            return Types.VARCHAR;
        }
        if ("BPD_REF".equals(columnName)) {
            return Types.DECIMAL;
        }
        if ("CACHED_BPD_VERSION_ID".equals(columnName)) {
            return Types.CHAR;
        }
        if ("CREATE_DATETIME".equals(columnName)) {
            return Types.TIMESTAMP;
        }
        if ("DUE_DATE".equals(columnName)) {
            return Types.TIMESTAMP;
        }
        if ("LAST_MODIFIED_DATETIME".equals(columnName)) {
            return Types.TIMESTAMP;
        }
        if ("SAVE_SEQ".equals(columnName)) {
            return Types.DECIMAL;
        }
        if ("EXECUTION_STATUS".equals(columnName)) {
            return Types.DECIMAL;
        }
        if ("ERROR".equals(columnName)) {
            return Types.CLOB;
        }
        if ("ERROR_STACK_TRACE".equals(columnName)) {
            return Types.CLOB;
        }
        if ("SHAREPOINT_SITE_URL".equals(columnName)) {
            return Types.VARCHAR;
        }
        if ("TIP".equals(columnName)) {
            return Types.CHAR;
        }
        if ("SNAPSHOT_ID".equals(columnName)) {
            return Types.CHAR;
        }
        // -1 is the answer for any column that is not part of this table.
        return -1;
    }

    // add the list of column into the column names for inserting the row.
    protected void addColumnNames(List<String> list) {
        // The order here must match addColumnValues, since names and values pair by position;
        // BPD_INSTANCE_ID is not in the list.
        list.add("INSTANCE_NAME");
        list.add("CACHED_BPD_VERSION_ID");
        list.add("CREATE_DATETIME");
        list.add("DUE_DATE");
        list.add("LAST_MODIFIED_DATETIME");
        list.add("SAVE_SEQ");
        list.add("EXECUTION_STATUS");
        list.add("ERROR");
        list.add("ERROR_STACK_TRACE");
        list.add("SHAREPOINT_SITE_URL");
        list.add("SNAPSHOT_ID");
        list.add("BPD_REF");
        list.add("TIP");
    }

    // adds the values for the corresponding column names.
    protected void addColumnValues(BPDInstance ps, List<Object> list) throws AlraNoException {
        list.add(ps.getInstanceName());
        // The cached version UUID is converted to its database string form before binding as CHAR.
        list.add(TWUUID.getDBValue(ps.getCachedBpdVersionId()));
        list.add(ps.getCreateDatetime());
        list.add(ps.getDueDate());
        list.add(ps.getLastModifiedDatetime());
        list.add(ps.getSaveSeq());
        list.add(ps.getExecutionStatus());
        list.add(ps.getError());
        list.add(ps.getErrorStackTrace());
        list.add(ps.getSharepointSiteUrl());
        list.add(ID.getDBValue(ps.getSnapshotId()));
        // The BPD reference is first mapped back to its RTReference id, and that id is then
        // converted to the database value.
        list.add(ID.getDBValue(RTReferenceDAO.getId(ps.getBpdRef())));
        list.add(DAOHelper.booleanToChar(ps.getTip()));
    }

    /**
     * Instances carry no child records, so nothing is attached after loading.
     */
    public void postLoad(List<BPDInstance> pos) throws AlraNoException {
    }

    protected void preSave(ID<POType.User> userId, Collection<BPDInstance> pos, List<Map> results) throws AlraNoException {
        super.preSave(userId, pos, results);
    }

    public String getPOName() {
        // The display name is a fixed string rather than a message looked up in the cache.
        return "BPDInstance";
    }

    // instances are unversioned, so there is no version number
    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
        return null;
    }

    /**
     * Returns null for any name, and getName returns null for any instance, so this type offers no
     * name-to-id mapping.
     */
    public ID<POType.BPDInstance> getIdByName(String value) throws AlraNoException {
        return null;
    }

    public String getName(BPDInstance value) throws AlraNoException {
        return null;
    }
}
