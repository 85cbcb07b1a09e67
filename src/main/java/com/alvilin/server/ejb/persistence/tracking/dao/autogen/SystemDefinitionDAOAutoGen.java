/*
 * Maps SystemDefinition objects to rows of LSW_SYSTEM through the hooks the UnversionedPODAO base
 * class calls. readRow copies one result-set row into a new instance. addColumnNames and
 * addColumnValues supply the non-key columns and their values in matching order. setStatementValue
 * and getColumnType bind or describe a single column looked up by name, and preSave moves each
 * object's version forward before it is written. The key column SYSTEM_ID is named separately
 * through getIdColumnName and is not in the column list.
 */
package com.alvilin.server.ejb.persistence.tracking.dao.autogen;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.SystemDefinition;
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

public class SystemDefinitionDAOAutoGen extends
    UnversionedPODAO<POType.Perf.SystemDefinition, SystemDefinition>
{
    /**
     * Column names of LSW_SYSTEM. readRow, setStatementValue, getColumnType and the column lists
     * all find columns by these exact strings, so a renamed column must change here and in every
     * method that uses it.
     */
    public static final String COLUMN_SYSTEM_ID = "SYSTEM_ID";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_ARCHIVED = "ARCHIVED";
    public static final String COLUMN_VERSION = "VERSION";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";

    /**
     * Takes the JDBC template from the global Registry; the other constructor lets a caller supply
     * one directly.
     */
    public SystemDefinitionDAOAutoGen()
    {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public SystemDefinitionDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    @Override
    public POType.Perf.SystemDefinition getPOType()
    {
        return POType.Perf.SystemDefinition;
    }

    protected String getTableName()
    {
        return "LSW_SYSTEM";
    }

    protected String getIdColumnName()
    {
        return "SYSTEM_ID";
    }

    protected SystemDefinition createNewPOInstance()
    {
        return new SystemDefinition();
    }

    /**
     * Fills each field of po from the current row. The two ID columns are wrapped with ID.get and
     * their object type, so SYSTEM_ID becomes a SystemDefinition ID and the modifier column
     * becomes a User ID.
     */
    @Override
    protected void readRow(SystemDefinition po, ResultSet rs) throws SQLException, AlraNoException
    {
        po.setName(rs.getString(COLUMN_NAME));
        po.setDescription(rs.getString(COLUMN_DESCRIPTION));
        po.setArchived(rs.getTimestamp(COLUMN_ARCHIVED));
        po.setVersion(rs.getBigDecimal(COLUMN_VERSION));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        po.setSystemId(ID.get(POType.Perf.SystemDefinition, rs.getBigDecimal(COLUMN_SYSTEM_ID)));
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
    }

    /**
     * Binds value at index using the JDBC type of the named column. Decimals and the CLOB go
     * through setObject with an explicit type, and text and timestamps go through their typed
     * setters. A column name not listed here leaves the parameter unbound.
     */
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
    {
        if (COLUMN_SYSTEM_ID.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }

        if (COLUMN_NAME.equals(colName))
        {
            ps.setString(index, (String) value);
        }

        if (COLUMN_DESCRIPTION.equals(colName))
        {
            ps.setObject(index, value, Types.CLOB);
        }

        if (COLUMN_ARCHIVED.equals(colName))
        {
            ps.setTimestamp(index, (Timestamp) value);
        }

        if (COLUMN_VERSION.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }

        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }

        if (COLUMN_LAST_MODIFIED.equals(colName))
        {
            ps.setTimestamp(index, (Timestamp) value);
        }
    }

    /**
     * Returns the java.sql.Types code for a column, or -1 for a name this DAO does not know.
     */
    protected int getColumnType(String colName)
    {
        if (COLUMN_SYSTEM_ID.equals(colName))
        {
            return Types.DECIMAL;
        }
        else if (COLUMN_NAME.equals(colName))
        {
            return Types.VARCHAR;
        }
        else if (COLUMN_DESCRIPTION.equals(colName))
        {
            return Types.CLOB;
        }
        else if (COLUMN_ARCHIVED.equals(colName))
        {
            return Types.TIMESTAMP;
        }
        else if (COLUMN_VERSION.equals(colName))
        {
            return Types.DECIMAL;
        }
        else if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
        {
            return Types.DECIMAL;
        }
        else if (COLUMN_LAST_MODIFIED.equals(colName))
        {
            return Types.TIMESTAMP;
        }
        else
        {
            return -1;
        }
    }

    /**
     * SYSTEM_ID is not listed, because the key column is given by getIdColumnName. addColumnValues
     * appends values in this same order, position by position, so the two methods must change
     * together.
     */
    protected void addColumnNames(List<String> columnNames)
    {
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_DESCRIPTION);
        columnNames.add(COLUMN_ARCHIVED);
        columnNames.add(COLUMN_VERSION);
        columnNames.add(COLUMN_LAST_MODIFIED);

        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
    }

    @Override
    protected void addColumnValues(SystemDefinition po, List<Object> values) throws AlraNoException
    {
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getArchived());
        values.add(po.getVersion());
        values.add(po.getLastModified());

        // The user reference is stored as its database value via ID.getDBValue, not as the ID
        // object.
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    }

    public void postLoad(List<SystemDefinition> pos) throws AlraNoException
    {
        
    }

    /**
     * After the base preSave, sets each object's version. A null version becomes INITIAL_VERSION,
     * and a version v becomes v + VERSION_INCREMENT.
     */
    @Override
    protected void preSave(ID<POType.User> userId, Collection<SystemDefinition> pos, List<Map> results) throws AlraNoException
    {
        super.preSave(userId, pos, results);
        
        for (SystemDefinition po : pos)
        {
            BigDecimal currentVersion = po.getVersion();
            
            po.setVersion(currentVersion == null ? INITIAL_VERSION : currentVersion.add(VERSION_INCREMENT));
        }
    }

    public String getPOName() {
        return "SystemDefinition";
    }

    /**
     * Returns null for every id; no lookup is made.
     */
    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
        return null;
    }

    public ID<POType.Perf.SystemDefinition> getIdByName(String name) throws AlraNoException {
        return null;
    }

    @Override
    public String getName(SystemDefinition po) throws AlraNoException {
        return null;
    }
}
