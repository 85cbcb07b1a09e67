/*
 * Maps Snapshot objects to and from rows of the LSW_SNAPSHOT table, filling in the table-specific
 * hooks of UnversionedPODAO. On load, readRow copies the current result row into a Snapshot made
 * by createNewPOInstance: key columns become typed IDs, single-character flags become booleans,
 * and the CHANGE_DATA bytes become a string. On save, addColumnNames and addColumnValues build two
 * parallel lists of the 16 non-key columns in the same order. setStatementValue and getColumnType
 * then bind or describe each column by its name. The load and save hooks here do nothing beyond
 * what the base class does.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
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

public class SnapshotDAOAutoGen extends UnversionedPODAO<POType.Snapshot, Snapshot> {

    /** JDBC constants for table LSW_SNAPSHOT */
    public static final String COLUMN_SNAPSHOT_ID = "SNAPSHOT_ID";
    /**
     * REPOSITORY_BRANCH_ID and BRANCH_ID are both read as Branch IDs, and both are stored as
     * character keys rather than numbers.
     */
    public static final String COLUMN_REPOSITORY_BRANCH_ID = "REPOSITORY_BRANCH_ID";
    public static final String COLUMN_CREATED_BY_USER_ID = "CREATED_BY_USER_ID";
    public static final String COLUMN_CREATED_ON = "CREATED_ON";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_BRANCH_ID = "BRANCH_ID";
    public static final String COLUMN_PROJECT_ID = "PROJECT_ID";
    /**
     * SEQ_NUM is read with getLong but bound as DECIMAL, so the column is numeric while the object
     * holds a long.
     */
    public static final String COLUMN_SEQ_NUM = "SEQ_NUM";
    public static final String COLUMN_IS_ACTIVE = "IS_ACTIVE";
    public static final String COLUMN_IS_INSTALLED = "IS_INSTALLED";
    public static final String COLUMN_IS_DEFAULT = "IS_DEFAULT";
    public static final String COLUMN_ERROR_COUNTER = "ERROR_COUNTER";
    public static final String COLUMN_CHANGE_DATA = "CHANGE_DATA";
    public static final String COLUMN_ORIG_CREATED_ON = "ORIG_CREATED_ON";
    public static final String COLUMN_IS_ARCHIVED = "IS_ARCHIVED";
    public static final String COLUMN_ARCHIVED_ON = "ARCHIVED_ON";

    /** Constructors */
    public SnapshotDAOAutoGen() {
        // Fetches the shared JDBC template from the Registry each time a DAO is built this way;
        // the Registry must already hold an object under JDBC_TEMPLATE.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public SnapshotDAOAutoGen(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    /** {@inheritDoc} */
    @Override
    public POType.Snapshot getPOType() {
        return POType.Snapshot;
    }

    /**
     * @return the table name
     */
    protected String getTableName() {
        return "LSW_SNAPSHOT";
    }

    /**
     * {@inheritDoc}
     */
    protected String getIdColumnName() {
        return "SNAPSHOT_ID";
    }

    /** {@inheritDoc} */
    @Override
    protected Snapshot createNewPOInstance() {
        return new Snapshot();
    }

    /**
     * Fills in the state of the PO from the passed result set.
     *
     * @param result - current row of the result set pointing to the PO
     * @throws SQLException        on DB error
     * @throws AlraNoException
     */
    @Override
    protected void readRow(Snapshot po, ResultSet result) throws SQLException, AlraNoException {
        po.setCreatedOn(result.getTimestamp(COLUMN_CREATED_ON));
        po.setName(result.getString(COLUMN_NAME));
        po.setDescription(result.getString(COLUMN_DESCRIPTION));
        // JDBC getLong returns 0 for SQL NULL, so a missing sequence number loads as 0 rather than
        // null.
        po.setSeqNum(result.getLong(COLUMN_SEQ_NUM));
        // The error counter goes through QueryUtil.extractInteger rather than getInt, unlike
        // SEQ_NUM just above.
        po.setErrorCounter(QueryUtil.extractInteger(result, COLUMN_ERROR_COUNTER));
        po.setOrigCreatedOn(result.getTimestamp(COLUMN_ORIG_CREATED_ON));
        po.setArchivedOn(result.getTimestamp(COLUMN_ARCHIVED_ON));
        po.setSnapshotId(ID.get(POType.Snapshot, result.getString(COLUMN_SNAPSHOT_ID)));
        po.setRepositoryBranchId(ID.get(POType.Branch, result.getString(COLUMN_REPOSITORY_BRANCH_ID)));
        po.setCreatedByUserId(ID.get(POType.User, result.getBigDecimal(COLUMN_CREATED_BY_USER_ID)));
        po.setBranchId(ID.get(POType.Branch, result.getString(COLUMN_BRANCH_ID)));
        po.setProjectId(ID.get(POType.Project, result.getString(COLUMN_PROJECT_ID)));
        // CHANGE_DATA is stored as a BLOB, so its raw bytes are turned back into text here;
        // addColumnValues does the reverse before saving.
        po.setChangeData(DAOHelper.byteArrayToString(result.getBytes(COLUMN_CHANGE_DATA)));
        // Each IS_* flag is a single-character column that DAOHelper.charToBoolean maps to a
        // boolean; booleanToChar in addColumnValues writes it back.
        po.setIsActive(DAOHelper.charToBoolean(result.getString(COLUMN_IS_ACTIVE)));
        po.setIsInstalled(DAOHelper.charToBoolean(result.getString(COLUMN_IS_INSTALLED)));
        po.setIsDefault(DAOHelper.charToBoolean(result.getString(COLUMN_IS_DEFAULT)));
        po.setIsArchived(DAOHelper.charToBoolean(result.getString(COLUMN_IS_ARCHIVED)));
    }

    /**
     * Sets the value in the column of the prepared statement.
     *
     * @param preparedStatement the prepared statement
     * @param value             the value to set
     * @param columnName        the column name
     * @param startingNum       the parameter index
     * @throws SQLException on DB error
     */
    protected void setStatementValue(PreparedStatement preparedStatement, Object value, String columnName, int startingNum) throws SQLException {
        // The checks are separate ifs, not else-ifs, but the column names are distinct, so at most
        // one branch runs. The name must match exactly, and a name that matches none leaves the
        // parameter at startingNum unbound.
        if (COLUMN_SNAPSHOT_ID.equals(columnName)) {
            preparedStatement.setString(startingNum, (String) value);
        }
        if (COLUMN_REPOSITORY_BRANCH_ID.equals(columnName)) {
            preparedStatement.setString(startingNum, (String) value);
        }
        if (COLUMN_CREATED_BY_USER_ID.equals(columnName)) {
            // setObject with DECIMAL lets the driver convert whatever numeric value
            // addColumnValues supplied, such as the ID.getDBValue result for the user.
            preparedStatement.setObject(startingNum, value, Types.DECIMAL);
        }
        if (COLUMN_CREATED_ON.equals(columnName)) {
            preparedStatement.setTimestamp(startingNum, (Timestamp) value);
        }
        if (COLUMN_NAME.equals(columnName)) {
            preparedStatement.setString(startingNum, (String) value);
        }
        if (COLUMN_DESCRIPTION.equals(columnName)) {
            // DESCRIPTION is bound as a CLOB, though readRow reads it back with getString.
            preparedStatement.setObject(startingNum, value, Types.CLOB);
        }
        if (COLUMN_BRANCH_ID.equals(columnName)) {
            preparedStatement.setString(startingNum, (String) value);
        }
        if (COLUMN_PROJECT_ID.equals(columnName)) {
            preparedStatement.setString(startingNum, (String) value);
        }
        if (COLUMN_SEQ_NUM.equals(columnName)) {
            // The long from getSeqNum arrives boxed as an Object, and DECIMAL tells the driver to
            // convert it to the column's numeric type.
            preparedStatement.setObject(startingNum, value, Types.DECIMAL);
        }
        if (COLUMN_IS_ACTIVE.equals(columnName)) {
            preparedStatement.setString(startingNum, (String) value);
        }
        if (COLUMN_IS_INSTALLED.equals(columnName)) {
            preparedStatement.setString(startingNum, (String) value);
        }
        if (COLUMN_IS_DEFAULT.equals(columnName)) {
            preparedStatement.setString(startingNum, (String) value);
        }
        if (COLUMN_ERROR_COUNTER.equals(columnName)) {
            preparedStatement.setObject(startingNum, value, Types.DECIMAL);
        }
        if (COLUMN_CHANGE_DATA.equals(columnName)) {
            // CHANGE_DATA must arrive as a byte[], as produced by DAOHelper.stringToByteArray in
            // addColumnValues; any other type fails the cast.
            QueryUtil.setBytes(startingNum, preparedStatement, (byte[]) value);
        }
        if (COLUMN_ORIG_CREATED_ON.equals(columnName)) {
            preparedStatement.setTimestamp(startingNum, (Timestamp) value);
        }
        if (COLUMN_IS_ARCHIVED.equals(columnName)) {
            preparedStatement.setString(startingNum, (String) value);
        }
        if (COLUMN_ARCHIVED_ON.equals(columnName)) {
            preparedStatement.setTimestamp(startingNum, (Timestamp) value);
        }
    }

    /**
     * Defines the type of the column
     * @param columnName the column name
     * @return the type of the column, that coresponds to columns name (java.sql.Types)
     */
    protected int getColumnType(String columnName) {
        // A name matching none of the columns returns this initial -1. For example, "SEQ_NUM"
        // gives Types.DECIMAL and "FOO" gives -1.
        int columnType = -1;
        if (COLUMN_SNAPSHOT_ID.equals(columnName)) {
            columnType = Types.CHAR;
        }
        if (COLUMN_REPOSITORY_BRANCH_ID.equals(columnName)) {
            columnType = Types.CHAR;
        }
        if (COLUMN_CREATED_BY_USER_ID.equals(columnName)) {
            columnType = Types.DECIMAL;
        }
        if (COLUMN_CREATED_ON.equals(columnName)) {
            columnType = Types.TIMESTAMP;
        }
        if (COLUMN_NAME.equals(columnName)) {
            columnType = Types.VARCHAR;
        }
        if (COLUMN_DESCRIPTION.equals(columnName)) {
            columnType = Types.CLOB;
        }
        if (COLUMN_BRANCH_ID.equals(columnName)) {
            columnType = Types.CHAR;
        }
        if (COLUMN_PROJECT_ID.equals(columnName)) {
            columnType = Types.CHAR;
        }
        if (COLUMN_SEQ_NUM.equals(columnName)) {
            columnType = Types.DECIMAL;
        }
        if (COLUMN_IS_ACTIVE.equals(columnName)) {
            columnType = Types.CHAR;
        }
        if (COLUMN_IS_INSTALLED.equals(columnName)) {
            columnType = Types.CHAR;
        }
        if (COLUMN_IS_DEFAULT.equals(columnName)) {
            columnType = Types.CHAR;
        }
        if (COLUMN_ERROR_COUNTER.equals(columnName)) {
            columnType = Types.DECIMAL;
        }
        if (COLUMN_CHANGE_DATA.equals(columnName)) {
            columnType = Types.BLOB;
        }
        if (COLUMN_ORIG_CREATED_ON.equals(columnName)) {
            columnType = Types.TIMESTAMP;
        }
        if (COLUMN_IS_ARCHIVED.equals(columnName)) {
            columnType = Types.CHAR;
        }
        if (COLUMN_ARCHIVED_ON.equals(columnName)) {
            columnType = Types.TIMESTAMP;
        }
        return columnType;
    }

    /**
     * Add the names of all columns for the PO table.
     * @param columnNames names of table columns used in insert statement to DB
     */
    protected void addColumnNames(List<String> columnNames) {
        // The order here matches addColumnValues position by position, so the Nth name and the Nth
        // value describe the same column. Add any new column to both methods at the same position.
        // SNAPSHOT_ID, the key column named by getIdColumnName, is not listed.
        columnNames.add(COLUMN_CREATED_ON);
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_DESCRIPTION);
        columnNames.add(COLUMN_SEQ_NUM);
        columnNames.add(COLUMN_ERROR_COUNTER);
        columnNames.add(COLUMN_ORIG_CREATED_ON);
        columnNames.add(COLUMN_ARCHIVED_ON);
        columnNames.add(COLUMN_REPOSITORY_BRANCH_ID);
        columnNames.add(COLUMN_CREATED_BY_USER_ID);
        columnNames.add(COLUMN_BRANCH_ID);
        columnNames.add(COLUMN_PROJECT_ID);
        columnNames.add(COLUMN_CHANGE_DATA);
        columnNames.add(COLUMN_IS_ACTIVE);
        columnNames.add(COLUMN_IS_INSTALLED);
        columnNames.add(COLUMN_IS_DEFAULT);
        columnNames.add(COLUMN_IS_ARCHIVED);
    }

    /**
     * Add the value of all columns (except ID) associates with the PO to the passed collection
     * in a format acceptable to the JDBC update/insert API.
     * @param po object which values will be written into the db
     * @param columnValues values of columns used in insert statement to DB
     * @throws AlraNoException
     */
    @Override
    protected void addColumnValues(Snapshot po, List<Object> columnValues) throws AlraNoException {
        // Values must follow the column order set in addColumnNames: the timestamps and plain
        // fields come first, then IDs, then CHANGE_DATA, then the four flags.
        columnValues.add(po.getCreatedOn());
        columnValues.add(po.getName());
        columnValues.add(po.getDescription());
        columnValues.add(po.getSeqNum());
        columnValues.add(po.getErrorCounter());
        columnValues.add(po.getOrigCreatedOn());
        columnValues.add(po.getArchivedOn());
        // ID.getDBValue unwraps each typed ID into the raw value the column holds, a string for
        // the branch and project keys and a number for the user.
        columnValues.add(ID.getDBValue(po.getRepositoryBranchId()));
        columnValues.add(ID.getDBValue(po.getCreatedByUserId()));
        columnValues.add(ID.getDBValue(po.getBranchId()));
        columnValues.add(ID.getDBValue(po.getProjectId()));
        // The change data text is turned into bytes here because the column is a BLOB, which
        // setStatementValue binds with QueryUtil.setBytes.
        byte[] clobBytes = DAOHelper.stringToByteArray(po.getChangeData());
        columnValues.add(clobBytes);
        // Each boolean is written back as the single-character form that charToBoolean decodes in
        // readRow.
        columnValues.add(DAOHelper.booleanToChar(po.getIsActive()));
        columnValues.add(DAOHelper.booleanToChar(po.getIsInstalled()));
        columnValues.add(DAOHelper.booleanToChar(po.getIsDefault()));
        columnValues.add(DAOHelper.booleanToChar(po.getIsArchived()));
    }

    /**
     * This method gets called after the normal load on an entity is done.
     *
     * @param pos that we are going to return.
     * @throws AlraNoException
     */
    public void postLoad(List<Snapshot> pos) throws AlraNoException {
    }

    /**
     * @param userId the user ID
     * @param pos the POs
     * @param keys the keys
     * @throws AlraNoException
     */
    @Override
    protected void preSave(com.alvilin.client.persistence.common.ID<POType.User> userId, Collection<Snapshot> pos, List<Map> keys) throws AlraNoException {
        // Does only the base-class pre-save work; Snapshot has no derived field to prepare before
        // writing.
        super.preSave(userId, pos, keys);
    }

    public String getPOName() {
        // A fixed label for this object type, separate from the table name returned by
        // getTableName.
        return "Snapshot";
    }

    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
        // Returns null for any id.
        return null;
    }

    public ID<POType.Snapshot> getIdByName(String name) throws AlraNoException {
        // Returns null for any name, so callers get no ID from a name lookup through this DAO.
        return null;
    }

    @Override
    public String getName(Snapshot po) throws AlraNoException {
        // Returns null for every Snapshot, even though readRow fills in a name from the NAME
        // column.
        return null;
    }
}
