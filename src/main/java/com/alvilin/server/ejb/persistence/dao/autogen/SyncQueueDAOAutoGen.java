package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.SyncQueue;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;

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
 * Maps LSW_UCA_SYNC_QUEUE rows, which have only an id and a description, to SyncQueue objects.
 */
public class SyncQueueDAOAutoGen extends UnversionedPODAO<POType.SyncQueue, SyncQueue> {

    /** JDBC constants for table LSW_UCA_SYNC_QUEUE */
    public static final String COLUMN_SYNC_QUEUE_ID = "SYNC_QUEUE_ID";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";

    /** Constructors */
    public SyncQueueDAOAutoGen() {
        // The no-arg constructor takes the JDBC template from the Registry, which must already be
        // filled.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public SyncQueueDAOAutoGen(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    /** {@inheritDoc} */
    @Override
    public POType.SyncQueue getPOType() {
        return POType.SyncQueue;
    }

    /**
     * @return the table name
     */
    protected String getTableName() {
        return "LSW_UCA_SYNC_QUEUE";
    }

    /**
     * {@inheritDoc}
     */
    protected String getIdColumnName() {
        return "SYNC_QUEUE_ID";
    }

    /** {@inheritDoc} */
    @Override
    protected SyncQueue createNewPOInstance() {
        return new SyncQueue();
    }

    /**
     * Fills in the state of the PO from the passed result set.
     *
     * @param result - current row of the result set pointing to the PO
     * @throws SQLException        on DB error
     * @throws AlraNoException
     */
    @Override
    protected void readRow(SyncQueue po, ResultSet result) throws SQLException, AlraNoException {
        po.setDescription(result.getString(COLUMN_DESCRIPTION));
        // The id is a DECIMAL column read as a BigDecimal and wrapped as a SyncQueue id.
        po.setSyncQueueId(ID.get(POType.SyncQueue, result.getBigDecimal(COLUMN_SYNC_QUEUE_ID)));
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
        // A column other than these two leaves the parameter unbound.
        if (COLUMN_SYNC_QUEUE_ID.equals(columnName)) {
            preparedStatement.setObject(startingNum, value, Types.DECIMAL);
        }
        if (COLUMN_DESCRIPTION.equals(columnName)) {
            preparedStatement.setString(startingNum, (String) value);
        }
    }

    /**
     * Defines the type of the column
     * @param columnName the column name
     * @return the type of the column, that coresponds to columns name (java.sql.Types)
     */
    protected int getColumnType(String columnName) {
        // Returns -1 for any column other than these two.
        int columnType = -1;
        if (COLUMN_SYNC_QUEUE_ID.equals(columnName)) {
            columnType = Types.DECIMAL;
        }
        if (COLUMN_DESCRIPTION.equals(columnName)) {
            columnType = Types.VARCHAR;
        }
        return columnType;
    }

    /**
     * Add the names of all columns for the PO table.
     * @param columnNames names of table columns used in insert statement to DB
     */
    protected void addColumnNames(List<String> columnNames) {
        // Only DESCRIPTION is written, because the id column is handled separately. This must
        // match addColumnValues.
        columnNames.add(COLUMN_DESCRIPTION);
    }

    /**
     * Add the value of all columns (except ID) associates with the PO to the passed collection
     * in a format acceptable to the JDBC update/insert API.
     * @param po object which values will be written into the db
     * @param columnValues values of columns used in insert statement to DB
     * @throws AlraNoException
     */
    @Override
    protected void addColumnValues(SyncQueue po, List<Object> columnValues) throws AlraNoException {
        // Must remain the single value, matching the single name in addColumnNames.
        columnValues.add(po.getDescription());
    }

    /**
     * This method gets called after the normal load on an entity is done.
     *
     * @param pos that we are going to return.
     * @throws AlraNoException
     */
    public void postLoad(List<SyncQueue> pos) throws AlraNoException {
    }

    /**
     * @param userId the user ID
     * @param pos the POs
     * @param keys the keys
     * @throws AlraNoException
     */
    @Override
    protected void preSave(com.alvilin.client.persistence.common.ID<POType.User> userId, Collection<SyncQueue> pos, List<Map> keys) throws AlraNoException {
        // Only the base preSave runs; there is nothing to prepare for a sync queue.
        super.preSave(userId, pos, keys);
    }

    public String getPOName() {
        return "SyncQueue";
    }

    /**
     * Unversioned, so this always returns null.
     */
    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
        return null;
    }

    /**
     * No lookup by name is provided; this always returns null.
     */
    public ID<POType.SyncQueue> getIdByName(String name) throws AlraNoException {
        return null;
    }

    @Override
    public String getName(SyncQueue po) throws AlraNoException {
        return null;
    }
}
