/*
 * Supplies the table-specific hooks of UnversionedPODAO for the LSW_COLUMN table. readRow fills a
 * Column from one result row. addColumnNames and addColumnValues build two lists in the same order
 * for an insert, and both leave out the COLUMN_ID key. setStatementValue and getColumnType bind
 * and type each column by its name. preSave copies each object's parent id into its tableId, and
 * the name and version lookups return null.
 */
package com.alvilin.server.ejb.persistence.tracking.dao.autogen;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.Column;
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
 * Auto-generatable DAO class for Perf Ddl Column.
 */
public class ColumnDAOAutoGen extends UnversionedPODAO<POType.Perf.Column, Column>
{
    
    /**
     * Key column. readRow reads it back into columnId, but addColumnNames leaves it out, so the
     * insert lists never carry it.
     */
    public static final String COLUMN_COLUMN_ID = "COLUMN_ID";
    /**
     * Parent link column. Unlike COLUMN_ID, it is part of the insert lists, and its value comes
     * from the object's tableId.
     */
    public static final String COLUMN_TABLE_ID = "TABLE_ID";

    public static final String COLUMN_TRACKED_FIELD_NAME = "TRACKED_FIELD_NAME";
    public static final String COLUMN_EXTERNAL_UNIQUE_ID = "EXTERNAL_UNIQUE_ID";
    public static final String COLUMN_FIELD_TYPE = "FIELD_TYPE";
    public static final String COLUMN_ARCHIVED = "ARCHIVED";
    public static final String COLUMN_COLUMN_NAME = "COLUMN_NAME";
    public static final String COLUMN_ALLOCATED = "ALLOCATED";
    public static final String COLUMN_NEW_COLUMN_NAME = "NEW_COLUMN_NAME";
    public static final String COLUMN_NEW_FIELD_TYPE = "NEW_FIELD_TYPE";

    
    public ColumnDAOAutoGen()
    {
        // The JDBC template is fetched from the registry each time this constructor runs, so the
        // registry must already hold an entry under RegistryConstants.JDBC_TEMPLATE by then.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }
    
    public ColumnDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    @Override
    public POType.Perf.Column getPOType()
    {
        return POType.Perf.Column;
    }
    
    protected String getTableName()
    {
        return "LSW_COLUMN";
    }
    
    protected String getIdColumnName()
    {
        return COLUMN_COLUMN_ID;
    }

    protected Column createNewPOInstance()
    {
        return new Column();
    }
    
    @Override
    protected void readRow(Column po, ResultSet rs)
        throws SQLException, AlraNoException
    {
        // Under the JDBC contract, getString and getTimestamp return null for SQL NULL, so empty
        // optional columns load as null properties.
        po.setTrackedFieldName(rs.getString(COLUMN_TRACKED_FIELD_NAME));
        po.setExternalUniqueId(rs.getString(COLUMN_EXTERNAL_UNIQUE_ID));
        // The numeric type codes are read with QueryUtil.extractInteger, not rs.getInt, whose JDBC
        // contract turns SQL NULL into 0.
        po.setFieldType(QueryUtil.extractInteger(rs, COLUMN_FIELD_TYPE));
        po.setArchived(rs.getTimestamp(COLUMN_ARCHIVED));
        po.setColumnName(rs.getString(COLUMN_COLUMN_NAME));
        po.setAllocated(rs.getTimestamp(COLUMN_ALLOCATED));
        po.setNewColumnName(rs.getString(COLUMN_NEW_COLUMN_NAME));
        po.setNewFieldType(QueryUtil.extractInteger(rs, COLUMN_NEW_FIELD_TYPE));
        // Each id is read as a BigDecimal and wrapped by ID.get under the type it refers to:
        // Column for this key, Table for the parent link.
        po.setColumnId(ID.get(POType.Perf.Column, rs.getBigDecimal(COLUMN_COLUMN_ID)));
        po.setTableId(ID.get(POType.Perf.Table, rs.getBigDecimal(COLUMN_TABLE_ID)));
    }
    
    /**
     * Binds one value by column name. The if blocks are independent rather than else-if, but the
     * names all differ, so at most one matches. An unknown name binds nothing and leaves the
     * parameter unset.
     */
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index)
        throws SQLException
    {
        if (COLUMN_COLUMN_ID.equals(colName))
        {
            // Ids and numeric codes go through setObject as DECIMAL, the same type getColumnType
            // reports for them.
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_TABLE_ID.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_TRACKED_FIELD_NAME.equals(colName))
        {
            // The String and Timestamp casts throw ClassCastException if a caller passes a value
            // of another type for that column.
            ps.setString(index, (String) value);
        }
        if (COLUMN_EXTERNAL_UNIQUE_ID.equals(colName))
        {
            ps.setString(index, (String) value);
        }
        if (COLUMN_FIELD_TYPE.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_ARCHIVED.equals(colName))
        {
            ps.setTimestamp(index, (java.sql.Timestamp) value);
        }
        if (COLUMN_COLUMN_NAME.equals(colName))
        {
            ps.setString(index, (String) value);
        }
        if (COLUMN_ALLOCATED.equals(colName))
        {
            ps.setTimestamp(index, (java.sql.Timestamp) value);
        }
        if (COLUMN_NEW_COLUMN_NAME.equals(colName))
        {
            ps.setString(index, (String) value);
        }
        if (COLUMN_NEW_FIELD_TYPE.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }
    }
    
    /**
     * Uses the same name checks as setStatementValue, so a new column must be added to both
     * methods together.
     */
    protected int getColumnType(String colName)
    {
        if (COLUMN_COLUMN_ID.equals(colName))
        {
            return Types.DECIMAL;
        }
        if (COLUMN_TABLE_ID.equals(colName))
        {
            return Types.DECIMAL;
        }
        if (COLUMN_TRACKED_FIELD_NAME.equals(colName))
        {
            return Types.VARCHAR;
        }
        if (COLUMN_EXTERNAL_UNIQUE_ID.equals(colName))
        {
            return Types.VARCHAR;
        }
        if (COLUMN_FIELD_TYPE.equals(colName))
        {
            return Types.DECIMAL;
        }
        if (COLUMN_ARCHIVED.equals(colName))
        {
            return Types.TIMESTAMP;
        }
        if (COLUMN_COLUMN_NAME.equals(colName))
        {
            return Types.VARCHAR;
        }
        if (COLUMN_ALLOCATED.equals(colName))
        {
            return Types.TIMESTAMP;
        }
        if (COLUMN_NEW_COLUMN_NAME.equals(colName))
        {
            return Types.VARCHAR;
        }
        if (COLUMN_NEW_FIELD_TYPE.equals(colName))
        {
            return Types.DECIMAL;
        }
        // Any name not listed above gets -1, which is none of the types returned above.
        return -1;
    }

    /**
     * Inserts the column names in the given list that will be included in a table
     * insert for the given parameters.
     */
    protected void addColumnNames(List<String> columnNames)
    {
        // Order matters. addColumnValues appends in this same order, so the nth name pairs with
        // the nth value. Both lists get 9 entries, with COLUMN_ID absent and TABLE_ID last.
        columnNames.add(COLUMN_TRACKED_FIELD_NAME);
        columnNames.add(COLUMN_EXTERNAL_UNIQUE_ID);
        columnNames.add(COLUMN_FIELD_TYPE);
        columnNames.add(COLUMN_ARCHIVED);
        columnNames.add(COLUMN_COLUMN_NAME);
        columnNames.add(COLUMN_ALLOCATED);
        columnNames.add(COLUMN_NEW_COLUMN_NAME);
        columnNames.add(COLUMN_NEW_FIELD_TYPE);

        // Comes after the eight data columns, to line up with the table id that addColumnValues
        // appends last.
        columnNames.add(COLUMN_TABLE_ID);
    }
    
    /**
     * Inserts the column values in the given list that will be included in a table
     * insert for the given parameters.
     */
    @Override
    protected void addColumnValues(Column po, List<Object> values)
        throws AlraNoException
    {
        // Property values are appended as they are; only the table id needs converting.
        values.add(po.getTrackedFieldName());
        values.add(po.getExternalUniqueId());
        values.add(po.getFieldType());
        values.add(po.getArchived());
        values.add(po.getColumnName());
        values.add(po.getAllocated());
        values.add(po.getNewColumnName());
        values.add(po.getNewFieldType());

        // ID.getDBValue turns the typed table id into the plain value bound for TABLE_ID.
        values.add(ID.getDBValue(po.getTableId()));
    }
    
    /**
     * Populates column data after rows are loaded. E.g., retrieve aggregations.
     */
    public void postLoad(List<Column> pos)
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
    protected void preSave(ID<POType.User> userId, Collection<Column> pos, List<java.util.Map> results)
        throws AlraNoException
    {
        super.preSave(userId, pos, results);
        
        for (Column po : pos)
        {
            // Every object's tableId is overwritten from its parent. For example, an object with a
            // null parent gets a null tableId even if one was set before.
            po.setTableId(po.getParent() == null ? null : po.getParent().getId());
        }
    }
    
    /**
     * Retrieves the name of the POType.
     */
    public String getPOName()
    {
        // A fixed label for this PO type that does not depend on any row.
        return "Column";
    }

    public BigDecimal getVersionNumber(BigDecimal id)
        throws AlraNoException
    {
        // No version column is among the mapped columns, and this returns null for every id.
        return null;
    }

    public ID<POType.Perf.Column> getIdByName(String name)
        throws AlraNoException
    {
        // Returns null for every name; no column is searched by name here.
        return null;
    }
    
    /**
     * Gets a String representing a human-readable name of the data object.
     */
    @Override
    public String getName(Column po)
        throws AlraNoException
    {
        // Returns null for every object; none of the loaded fields is used as a display name.
        return null;
    }
    
}
