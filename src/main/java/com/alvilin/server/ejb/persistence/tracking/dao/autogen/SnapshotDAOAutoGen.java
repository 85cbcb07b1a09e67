package com.alvilin.server.ejb.persistence.tracking.dao.autogen;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.Snapshot;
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

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Auto-generatable DAO class for Snapshot.
 */
public class SnapshotDAOAutoGen extends UnversionedPODAO<POType.Perf.Snapshot, Snapshot>
{
    
    public static final String COLUMN_SNAPSHOT_ID = "SNAPSHOT_ID";

    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_SHORT_NAME = "SHORT_NAME";
    public static final String COLUMN_ARCHIVED = "ARCHIVED";

    
    public SnapshotDAOAutoGen()
    {
        // The no-argument form pulls the shared JDBC template from the Registry, so that template
        // must be registered before this DAO is built.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }
    
    public SnapshotDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    @Override
    public POType.Perf.Snapshot getPOType()
    {
        return POType.Perf.Snapshot;
    }
    
    protected String getTableName()
    {
        return "LSW_SNAPSHOT";
    }
    
    protected String getIdColumnName()
    {
        return COLUMN_SNAPSHOT_ID;
    }

    protected Snapshot createNewPOInstance()
    {
        return new Snapshot();
    }
    
    @Override
    protected void readRow(Snapshot po, ResultSet rs)
        throws SQLException, AlraNoException
    {
        po.setName(rs.getString(COLUMN_NAME));
        po.setDescription(rs.getString(COLUMN_DESCRIPTION));
        po.setShortName(rs.getString(COLUMN_SHORT_NAME));
        po.setArchived(rs.getTimestamp(COLUMN_ARCHIVED));
        // Unlike the other tables, SNAPSHOT_ID is read as a String, matching the CHAR type
        // reported by getColumnType.
        po.setSnapshotId(ID.get(POType.Perf.Snapshot, rs.getString(COLUMN_SNAPSHOT_ID)));
    }
    
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index)
        throws SQLException
    {
        if (COLUMN_SNAPSHOT_ID.equals(colName))
        {
            // The snapshot id is bound as a string; the value must be a String or null, or the
            // cast fails.
            ps.setString(index, (String) value);
        }
        if (COLUMN_NAME.equals(colName))
        {
            ps.setString(index, (String) value);
        }
        if (COLUMN_DESCRIPTION.equals(colName))
        {
            // DESCRIPTION is bound as a CLOB through setObject, so long text is not limited to
            // VARCHAR size.
            ps.setObject(index, value, Types.CLOB);
        }
        if (COLUMN_SHORT_NAME.equals(colName))
        {
            ps.setString(index, (String) value);
        }
        if (COLUMN_ARCHIVED.equals(colName))
        {
            ps.setTimestamp(index, (java.sql.Timestamp) value);
        }
    }
    
    /**
     * Returns -1 for any column name this table does not have.
     */
    protected int getColumnType(String colName)
    {
        if (COLUMN_SNAPSHOT_ID.equals(colName))
        {
            // The key is character data here, not DECIMAL as in the numeric-id tables.
            return Types.CHAR;
        }
        if (COLUMN_NAME.equals(colName))
        {
            return Types.VARCHAR;
        }
        if (COLUMN_DESCRIPTION.equals(colName))
        {
            return Types.CLOB;
        }
        if (COLUMN_SHORT_NAME.equals(colName))
        {
            return Types.VARCHAR;
        }
        if (COLUMN_ARCHIVED.equals(colName))
        {
            return Types.TIMESTAMP;
        }
        return -1;
    }

    /**
     * Inserts the column names in the given list that will be included in a table
     * insert for the given parameters.
     */
    protected void addColumnNames(List<String> columnNames)
    {
        // Must keep the same order as addColumnValues. SNAPSHOT_ID is not listed, so the key is
        // supplied elsewhere.
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_DESCRIPTION);
        columnNames.add(COLUMN_SHORT_NAME);
        columnNames.add(COLUMN_ARCHIVED);

    }
    
    /**
     * Inserts the column values in the given list that will be included in a table
     * insert for the given parameters.
     */
    @Override
    protected void addColumnValues(Snapshot po, List<Object> values)
        throws AlraNoException
    {
        // Four values, matching addColumnNames position by position.
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getShortName());
        values.add(po.getArchived());
    }
    
    /**
     * Populates column data after rows are loaded. E.g., retrieve aggregations.
     */
    public void postLoad(List<Snapshot> pos)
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
    protected void preSave(ID<POType.User> userId, Collection<Snapshot> pos, List<java.util.Map> results)
        throws AlraNoException
    {
        // No extra work is done before saving; only the superclass preprocessing runs.
        super.preSave(userId, pos, results);
        
    }
    
    /**
     * Retrieves the name of the POType.
     */
    public String getPOName()
    {
        return "Snapshot";
    }

    public BigDecimal getVersionNumber(BigDecimal id)
        throws AlraNoException
    {
        // Unversioned records have no version number, so null is returned for every id.
        return null;
    }

    public ID<POType.Perf.Snapshot> getIdByName(String name)
        throws AlraNoException
    {
        // Lookup by name is not supported even though snapshots have a NAME column; every name
        // yields null.
        return null;
    }
    
    /**
     * Gets a String representing a human-readable name of the data object.
     */
    @Override
    public String getName(Snapshot po)
        throws AlraNoException
    {
        // No display name is derived; null is returned even when the snapshot has a name.
        return null;
    }
    
}
