/*
 * Supplies the table-specific hooks of UnversionedPODAO for the LSW_LOAD_TRACE table. readRow
 * fills a LoadTrace from one result row. addColumnNames and addColumnValues build two lists in the
 * same order for an insert, eight entries each, leaving out the LOAD_TRACE_ID key.
 * setStatementValue and getColumnType bind and type each column by its name. There is no parent
 * link, so preSave only runs the base preprocessing.
 */
package com.alvilin.server.ejb.persistence.tracking.dao.autogen;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.LoadTrace;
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

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Auto-generatable DAO class for LoadTrace.
 */
public class LoadTraceDAOAutoGen extends UnversionedPODAO<POType.Perf.LoadTrace, LoadTrace>
{
    
    /**
     * Key column. readRow reads it into loadTraceId, but the insert lists leave it out, so inserts
     * never supply it.
     */
    public static final String COLUMN_LOAD_TRACE_ID = "LOAD_TRACE_ID";

    /**
     * A text column, read with getString and bound with setString as VARCHAR.
     */
    public static final String COLUMN_SYNCHRONIZATION_EUID = "SYNCHRONIZATION_EUID";
    public static final String COLUMN_LOAD_TYPE = "LOAD_TYPE";
    public static final String COLUMN_TIME_RECEIVED = "TIME_RECEIVED";
    public static final String COLUMN_TIME_VALIDATED = "TIME_VALIDATED";
    public static final String COLUMN_TIME_LOADED = "TIME_LOADED";
    public static final String COLUMN_TIME_DELETED = "TIME_DELETED";
    public static final String COLUMN_TIME_REQUEUED = "TIME_REQUEUED";
    public static final String COLUMN_STATUS = "STATUS";

    
    public LoadTraceDAOAutoGen()
    {
        // The JDBC template is fetched from the registry each time this constructor runs, so the
        // registry must already hold an entry under RegistryConstants.JDBC_TEMPLATE by then.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }
    
    public LoadTraceDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    @Override
    public POType.Perf.LoadTrace getPOType()
    {
        return POType.Perf.LoadTrace;
    }
    
    protected String getTableName()
    {
        return "LSW_LOAD_TRACE";
    }
    
    protected String getIdColumnName()
    {
        return COLUMN_LOAD_TRACE_ID;
    }

    protected LoadTrace createNewPOInstance()
    {
        return new LoadTrace();
    }
    
    @Override
    protected void readRow(LoadTrace po, ResultSet rs)
        throws SQLException, AlraNoException
    {
        po.setSynchronizationEuid(rs.getString(COLUMN_SYNCHRONIZATION_EUID));
        // Load type and status are read with QueryUtil.extractInteger, not rs.getInt, whose JDBC
        // contract maps SQL NULL to 0.
        po.setLoadType(QueryUtil.extractInteger(rs, COLUMN_LOAD_TYPE));
        // Each of the five timestamps may come back null, since getTimestamp returns null for SQL
        // NULL, so a trace loads before all its stages are set.
        po.setTimeReceived(rs.getTimestamp(COLUMN_TIME_RECEIVED));
        po.setTimeValidated(rs.getTimestamp(COLUMN_TIME_VALIDATED));
        po.setTimeLoaded(rs.getTimestamp(COLUMN_TIME_LOADED));
        po.setTimeDeleted(rs.getTimestamp(COLUMN_TIME_DELETED));
        po.setTimeRequeued(rs.getTimestamp(COLUMN_TIME_REQUEUED));
        po.setStatus(QueryUtil.extractInteger(rs, COLUMN_STATUS));
        // The key is read as a BigDecimal and wrapped by ID.get with the LoadTrace type.
        po.setLoadTraceId(ID.get(POType.Perf.LoadTrace, rs.getBigDecimal(COLUMN_LOAD_TRACE_ID)));
    }
    
    /**
     * Binds one value by column name. The if blocks are independent, but the names differ, so at
     * most one matches, and an unknown name leaves the parameter unset.
     */
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index)
        throws SQLException
    {
        if (COLUMN_LOAD_TRACE_ID.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_SYNCHRONIZATION_EUID.equals(colName))
        {
            ps.setString(index, (String) value);
        }
        if (COLUMN_LOAD_TYPE.equals(colName))
        {
            // Integer codes are sent through setObject as DECIMAL, the same type getColumnType
            // reports for them.
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_TIME_RECEIVED.equals(colName))
        {
            // The Timestamp and String casts throw ClassCastException if the value for that column
            // has another type.
            ps.setTimestamp(index, (java.sql.Timestamp) value);
        }
        if (COLUMN_TIME_VALIDATED.equals(colName))
        {
            ps.setTimestamp(index, (java.sql.Timestamp) value);
        }
        if (COLUMN_TIME_LOADED.equals(colName))
        {
            ps.setTimestamp(index, (java.sql.Timestamp) value);
        }
        if (COLUMN_TIME_DELETED.equals(colName))
        {
            ps.setTimestamp(index, (java.sql.Timestamp) value);
        }
        if (COLUMN_TIME_REQUEUED.equals(colName))
        {
            ps.setTimestamp(index, (java.sql.Timestamp) value);
        }
        if (COLUMN_STATUS.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }
    }
    
    /**
     * Uses the same name checks as setStatementValue; a new column must be added to both methods
     * together.
     */
    protected int getColumnType(String colName)
    {
        if (COLUMN_LOAD_TRACE_ID.equals(colName))
        {
            return Types.DECIMAL;
        }
        if (COLUMN_SYNCHRONIZATION_EUID.equals(colName))
        {
            return Types.VARCHAR;
        }
        if (COLUMN_LOAD_TYPE.equals(colName))
        {
            return Types.DECIMAL;
        }
        if (COLUMN_TIME_RECEIVED.equals(colName))
        {
            return Types.TIMESTAMP;
        }
        if (COLUMN_TIME_VALIDATED.equals(colName))
        {
            return Types.TIMESTAMP;
        }
        if (COLUMN_TIME_LOADED.equals(colName))
        {
            return Types.TIMESTAMP;
        }
        if (COLUMN_TIME_DELETED.equals(colName))
        {
            return Types.TIMESTAMP;
        }
        if (COLUMN_TIME_REQUEUED.equals(colName))
        {
            return Types.TIMESTAMP;
        }
        if (COLUMN_STATUS.equals(colName))
        {
            return Types.DECIMAL;
        }
        // Any unlisted name gets -1, which is none of the types returned above.
        return -1;
    }

    /**
     * Inserts the column names in the given list that will be included in a table
     * insert for the given parameters.
     */
    protected void addColumnNames(List<String> columnNames)
    {
        // The same order is used by addColumnValues, so the nth name pairs with the nth value.
        // There are 8 entries, and the key column is absent.
        columnNames.add(COLUMN_SYNCHRONIZATION_EUID);
        columnNames.add(COLUMN_LOAD_TYPE);
        columnNames.add(COLUMN_TIME_RECEIVED);
        columnNames.add(COLUMN_TIME_VALIDATED);
        columnNames.add(COLUMN_TIME_LOADED);
        columnNames.add(COLUMN_TIME_DELETED);
        columnNames.add(COLUMN_TIME_REQUEUED);
        columnNames.add(COLUMN_STATUS);

    }
    
    /**
     * Inserts the column values in the given list that will be included in a table
     * insert for the given parameters.
     */
    @Override
    protected void addColumnValues(LoadTrace po, List<Object> values)
        throws AlraNoException
    {
        // Values are appended as they are, with no id conversion, because no id column is part of
        // the insert.
        values.add(po.getSynchronizationEuid());
        values.add(po.getLoadType());
        values.add(po.getTimeReceived());
        values.add(po.getTimeValidated());
        values.add(po.getTimeLoaded());
        values.add(po.getTimeDeleted());
        values.add(po.getTimeRequeued());
        values.add(po.getStatus());
    }
    
    /**
     * Populates column data after rows are loaded. E.g., retrieve aggregations.
     */
    public void postLoad(List<LoadTrace> pos)
        throws AlraNoException
    {
    }
    
    /**
     * Performs any preprocessing before saving POs to the database. E.g., performing aggregation
     * works that involve storing data in other tables.
     * 
     * NOTE: If any logic is implemented in this method, it is essential that super.preSave
     * be called first. 
     */
    @Override
    protected void preSave(ID<POType.User> userId, Collection<LoadTrace> pos, List<java.util.Map> results)
        throws AlraNoException
    {
        // Keeps the base class preprocessing; this DAO adds nothing after it.
        super.preSave(userId, pos, results);
        
    }
    
    /**
     * Retrieves the name of the POType.
     */
    public String getPOName()
    {
        // A fixed label for this PO type that does not depend on any row.
        return "LoadTrace";
    }

    public BigDecimal getVersionNumber(BigDecimal id)
        throws AlraNoException
    {
        // No version column is among the mapped columns, and this returns null for every id.
        return null;
    }

    public ID<POType.Perf.LoadTrace> getIdByName(String name)
        throws AlraNoException
    {
        // Returns null for every name; no column is searched by name here.
        return null;
    }
    
    /**
     * Gets a String representing a human-readable name of the data object.
     */
    @Override
    public String getName(LoadTrace po)
        throws AlraNoException
    {
        // Returns null for every object; no loaded field is used as a display name.
        return null;
    }
    
}
