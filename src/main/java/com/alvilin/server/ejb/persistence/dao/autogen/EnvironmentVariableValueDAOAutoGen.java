/*
 * Maps environment variable values to and from the LSW_ENV_VAR_VAL table for the unversioned DAO
 * base class. Each row links a value to a snapshot and an environment variable by UUID strings,
 * and to a reference stored as a numeric ID. On read that number is resolved through
 * RTReferenceDAO into an environment variable reference, and on write the reference is turned back
 * into its ID. Nothing cascades: postLoad does nothing and preSave only delegates to the base
 * class.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.EnvironmentVariableValue;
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

public class EnvironmentVariableValueDAOAutoGen
        extends UnversionedPODAO<POType.EnvironmentVariableValue, EnvironmentVariableValue> {
    /**
     * Unlike the set table, the primary key here is numeric, bound and typed as DECIMAL.
     */
    public static final String COLUMN_ENV_VAR_VAL_ID = "ENV_VAR_VAL_ID";
    public static final String COLUMN_SNAPSHOT_ID = "SNAPSHOT_ID";
    /**
     * ENV_VAR_REF holds a numeric reference ID, while ENV_VAR_ID holds the variable's UUID string.
     */
    public static final String COLUMN_ENV_VAR_REF = "ENV_VAR_REF";
    public static final String COLUMN_ENV_VAR_ID = "ENV_VAR_ID";
    public static final String COLUMN_VALUE = "VALUE";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    public EnvironmentVariableValueDAOAutoGen() {
        // Resolves the JDBC template from the Registry singleton, which must already hold it.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public EnvironmentVariableValueDAOAutoGen(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    public POType.EnvironmentVariableValue getPOType() {
        return POType.EnvironmentVariableValue;
    }

    protected String getTableName() {
        return "LSW_ENV_VAR_VAL";
    }

    protected String getIdColumnName() {
        return COLUMN_ENV_VAR_VAL_ID;
    }

    protected EnvironmentVariableValue createNewPOInstance() {
        return new EnvironmentVariableValue();
    }

    protected void readRow(EnvironmentVariableValue po, ResultSet rs) throws SQLException, AlraNoException {
        po.setValue(rs.getString(COLUMN_VALUE));
        po.setName(rs.getString(COLUMN_NAME));
        po.setDescription(rs.getString(COLUMN_DESCRIPTION));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        // Numeric columns are read as BigDecimal and wrapped as numeric IDs; SNAPSHOT_ID and
        // ENV_VAR_ID are read as strings and wrapped as UUID-style IDs.
        po.setEnvVarValId(ID.get((POType.WithNumericID) POType.EnvironmentVariableValue, rs.getBigDecimal(COLUMN_ENV_VAR_VAL_ID)));
        po.setSnapshotId(ID.get((POType.WithUUID) POType.Snapshot, rs.getString(COLUMN_SNAPSHOT_ID)));
        po.setEnvVarId(ID.get((POType.WithUUID) POType.EnvironmentVariable, rs.getString(COLUMN_ENV_VAR_ID)));
        po.setLastModifiedByUserId(ID.get((POType.WithNumericID) POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
	// The stored decimal is wrapped as an RTReference ID and resolved by
	// RTReferenceDAO.getReference, and the result is then cast to an environment variable
	// reference with POType.EnvironmentVariable.cast.
	po.setEnvVarRef(POType.EnvironmentVariable.cast(RTReferenceDAO.getReference((ID<POType.RTReference>)ID.get((POType.WithNumericID) POType.RTReference, rs.getBigDecimal(COLUMN_ENV_VAR_REF)))));
    }

    /**
     * The ifs are not chained, but each name matches at most one branch. The decimal columns use
     * setObject with Types.DECIMAL, and VALUE and DESCRIPTION use Types.CLOB.
     */
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {
        if (COLUMN_ENV_VAR_VAL_ID.equals(colName))
            ps.setObject(index, value, Types.DECIMAL);
        if (COLUMN_SNAPSHOT_ID.equals(colName))
            ps.setString(index, (java.lang.String) value);
        if (COLUMN_ENV_VAR_REF.equals(colName))
            ps.setObject(index, value, Types.DECIMAL);
        if (COLUMN_ENV_VAR_ID.equals(colName))
            ps.setString(index, (java.lang.String) value);
        if (COLUMN_VALUE.equals(colName))
            ps.setObject(index, value, Types.CLOB);
        if (COLUMN_NAME.equals(colName))
            ps.setString(index, (java.lang.String) value);
        if (COLUMN_DESCRIPTION.equals(colName))
            ps.setObject(index, value, Types.CLOB);
        if (COLUMN_LAST_MODIFIED.equals(colName))
            ps.setTimestamp(index, (java.sql.Timestamp) value);
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
            ps.setObject(index, value, Types.DECIMAL);
    }

    /**
     * Returns the java.sql.Types code for a known column and -1 for any other name.
     */
    protected int getColumnType(String colName) {
        if (COLUMN_ENV_VAR_VAL_ID.equals(colName))
            return Types.DECIMAL;
        if (COLUMN_SNAPSHOT_ID.equals(colName))
            return Types.CHAR;
        if (COLUMN_ENV_VAR_REF.equals(colName))
            return Types.DECIMAL;
        if (COLUMN_ENV_VAR_ID.equals(colName))
            return Types.CHAR;
        if (COLUMN_VALUE.equals(colName))
            return Types.CLOB;
        if (COLUMN_NAME.equals(colName))
            return Types.VARCHAR;
        if (COLUMN_DESCRIPTION.equals(colName))
            return Types.CLOB;
        if (COLUMN_LAST_MODIFIED.equals(colName))
            return Types.TIMESTAMP;
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
            return Types.DECIMAL;
        // unknown column
        return -1;
    }

    /**
     * The eight names here match the eight values from addColumnValues by position. ENV_VAR_VAL_ID
     * is not in the list.
     */
    protected void addColumnNames(List<String> columnNames) {
        columnNames.add(COLUMN_VALUE);
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_DESCRIPTION);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_SNAPSHOT_ID);
        columnNames.add(COLUMN_ENV_VAR_ID);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        columnNames.add(COLUMN_ENV_VAR_REF);
    }

    /**
     * Values must stay in the same order as addColumnNames; each ID is converted to its database
     * value with ID.getDBValue.
     */
    protected void addColumnValues(EnvironmentVariableValue po, List<Object> values) throws AlraNoException {
        values.add(po.getValue());
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getLastModified());
        values.add(ID.getDBValue(po.getSnapshotId()));
        values.add(ID.getDBValue(po.getEnvVarId()));
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        // This reverses the mapping in readRow: RTReferenceDAO.getId turns the reference back into
        // its ID, and ID.getDBValue gives the number to store in ENV_VAR_REF.
        values.add(ID.getDBValue(RTReferenceDAO.getId(po.getEnvVarRef())));
    }

    /**
     * Post-processing completed on each object as it is loaded from the database.
     */
    public void postLoad(List<EnvironmentVariableValue> pos) throws AlraNoException {
    }

    /**
     * No extra work; the base class pre-save runs unchanged.
     */
    protected void preSave(ID<POType.User> userId, Collection<EnvironmentVariableValue> pos, List<Map> results) throws AlraNoException {
        super.preSave(userId, pos, results);
    }

    public String getPOName() {
        // A fixed literal here, whereas the set DAO looks its name up in MessageCache.
        return "EnvironmentVariableValue";
    }

    public BigDecimal getVersionNumber(BigDecimal poId) throws AlraNoException {
       return null;
    }
    public ID<POType.EnvironmentVariableValue> getIdByName(String name) throws AlraNoException {
        return null;
    }

    public String getName(EnvironmentVariableValue po) throws AlraNoException {
        return null;
    }
}
