/*
 * Maps Priority objects to rows of the LSW_PRIORITY table for the unversioned DAO base class,
 * whose hooks it overrides. readRow fills a new Priority from one row and converts IS_DEFAULT from
 * a character to a boolean. addColumnNames and addColumnValues supply matching lists of columns
 * and values for saving, and booleanToChar does the reverse conversion. setStatementValue and
 * getColumnType give each column its JDBC binding and type, and the load and save hooks add
 * nothing to the base class.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.Priority;
import com.alvilin.client.persistence.common.DAOHelper;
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
 * Has no XML DATA column and no versioning, so the version and name lookups below return null.
 */
public class PriorityDAOAutoGen
    extends UnversionedPODAO<POType.Priority, Priority>
{
	// COLUMN NAMES
    public static final String COLUMN_PRIORITY_ID = "PRIORITY_ID";
    public static final String COLUMN_RANKING = "RANKING";
    public static final String COLUMN_IS_DEFAULT = "IS_DEFAULT";
    public static final String COLUMN_LEGACY_GUID = "LEGACY_GUID";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";

    /**
     * Takes the shared JDBC template from the Registry when the object is constructed.
     */
    public PriorityDAOAutoGen()
    {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public PriorityDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    public POType.Priority getPOType()
    {
        return POType.Priority;
    }

    protected String getTableName()
    {
        return "LSW_PRIORITY";
    }

    protected String getIdColumnName()
    {
        return "PRIORITY_ID";
    }

    protected Priority createNewPOInstance()
    {
        return new Priority();
    }

    protected void readRow(Priority po, ResultSet rs) throws SQLException, AlraNoException
    {
        po.setRanking(rs.getBigDecimal("RANKING"));
        po.setLegacyGuid(rs.getString("LEGACY_GUID"));
        po.setName(rs.getString("NAME"));
        po.setDescription(rs.getString("DESCRIPTION"));
        // The ID is read as a decimal and wrapped into a typed Priority ID.
        po.setPriorityId(ID.get(POType.Priority, rs.getBigDecimal("PRIORITY_ID")));
        // charToBoolean reverses the booleanToChar conversion that addColumnValues applies when
        // saving.
        po.setIsDefault(DAOHelper.charToBoolean(rs.getString("IS_DEFAULT")));
    }

    /**
     * At most one branch matches, since the constants are distinct; an unknown column name binds
     * nothing.
     */
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
    {
        if (COLUMN_PRIORITY_ID.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_RANKING.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if (COLUMN_IS_DEFAULT.equals(colName))
        {
            ps.setString(index, (String)value);
        }
        if (COLUMN_LEGACY_GUID.equals(colName))
        {
            ps.setString(index, (String)value);
        }
        if (COLUMN_NAME.equals(colName))
        {
            ps.setString(index, (String)value);
        }
        if (COLUMN_DESCRIPTION.equals(colName))
        {
            // DESCRIPTION is bound as a CLOB through setObject, to match getColumnType, while
            // readRow reads it back with getString.
            ps.setObject(index, value, Types.CLOB);
        }
    }

    protected int getColumnType(String colName)
    {
        if (COLUMN_PRIORITY_ID.equals(colName))
        {
            return Types.DECIMAL;
        }
        if (COLUMN_RANKING.equals(colName))
        {
            return Types.DECIMAL;
        }
        if (COLUMN_IS_DEFAULT.equals(colName))
        {
            return Types.CHAR;
        }
        if (COLUMN_LEGACY_GUID.equals(colName))
        {
            return Types.VARCHAR;
        }
        if (COLUMN_NAME.equals(colName))
        {
            return Types.VARCHAR;
        }
        if (COLUMN_DESCRIPTION.equals(colName))
        {
            return Types.CLOB;
        }
        // -1 marks a name that is not a column of this table.
        return -1;
    }

    /**
     * Positions must line up with addColumnValues, with IS_DEFAULT fifth and last in both;
     * PRIORITY_ID is not listed.
     */
    protected void addColumnNames(List<String> columnNames)
    {
        columnNames.add(COLUMN_RANKING);
        columnNames.add(COLUMN_LEGACY_GUID);
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_DESCRIPTION);
        columnNames.add(COLUMN_IS_DEFAULT);
    }

    protected void addColumnValues(Priority po, List<Object> values) throws com.alvilin.core.AlraNoException
    {
        values.add(po.getRanking());
        values.add(po.getLegacyGuid());
        values.add(po.getName());
        values.add(po.getDescription());
        // The flag is stored as a character, the reverse of charToBoolean in readRow.
        values.add(DAOHelper.booleanToChar(po.getIsDefault()));
    }

    /**
     * Left empty because no loaded column needs parsing after readRow.
     */
    public void postLoad(List<Priority> pos) throws AlraNoException
    {
    }

    protected void preSave(ID<POType.User> userId, Collection<Priority> pos, List<Map> results) throws AlraNoException
    {
        // Only delegates, since a Priority has no serialized data to prepare.
        super.preSave(userId, pos, results);
    }

    @Override
    public String getPOName()
    {
        // Fixed text, not looked up in the message cache as the Participant DAO does.
        return "Priority";
    }

    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException
    {
        // Priorities are unversioned, so this always returns null, whatever the id.
        return null;
    }

    @Override
    public ID<POType.Priority> getIdByName(String name) throws AlraNoException
    {
        // Always null, so no Priority is ever found by name.
        return null;
    }

    @Override
    public String getName(Priority po) throws AlraNoException
    {
        // Always null, even though readRow fills in the name.
        return null;
    }
}
