/*
 * Maps rows of the LSW_ACL_ENTRY table to TWAclEntry objects and back, filling in the
 * table-specific hooks of UnversionedPODAO. readRow copies one result-set row into an entry.
 * addColumnNames and addColumnValues build two lists whose positions must match, one of names and
 * one of values. setStatementValue and getColumnType give the JDBC binding and type for each
 * column name. ACL_ENTRY_ID is left out of the name list and is named through getIdColumnName
 * instead.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.TWAclEntry;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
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
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TWAclEntryDAOAutoGen extends UnversionedPODAO<POType.TWAclEntry, TWAclEntry>
{
    public static final String COLUMN_ACL_ENTRY_ID = "ACL_ENTRY_ID";
    public static final String COLUMN_USER_ID = "USER_ID";
    public static final String COLUMN_GROUP_ID = "GROUP_ID";
    public static final String COLUMN_PO_TYPE = "PO_TYPE";
    public static final String COLUMN_PO_ID = "PO_ID";
    public static final String COLUMN_MASK = "MASK";
    
    public TWAclEntryDAOAutoGen()
    {
        // Fetches the shared SimpleJdbcTemplate from the Registry under
        // RegistryConstants.JDBC_TEMPLATE; the other constructor takes a template directly.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public TWAclEntryDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    @Override
    public POType.TWAclEntry getPOType()
    {
        return POType.TWAclEntry;
    }

    protected String getTableName()
    {
        return "LSW_ACL_ENTRY";
    }

    protected String getIdColumnName()
    {
        return COLUMN_ACL_ENTRY_ID;
    }

    protected TWAclEntry createNewPOInstance()
    {
        return new TWAclEntry();
    }

    @Override
    protected void readRow(TWAclEntry po, ResultSet rs) throws SQLException, AlraNoException
    {
        // PO_ID is stored as a string and turned back into a TWUUID. Each numeric id is wrapped
        // with ID.get under its own POType: User for USER_ID and UserGroup for GROUP_ID.
        po.setPoType(QueryUtil.extractInteger(rs, COLUMN_PO_TYPE));
        po.setPoId(TWUUID.fromString(rs.getString(COLUMN_PO_ID)));
        // ResultSet.getLong returns 0 for an SQL NULL, so a null MASK loads as mask 0.
        po.setMask(rs.getLong(COLUMN_MASK));
        po.setAclEntryId(ID.get(POType.TWAclEntry, rs.getBigDecimal(COLUMN_ACL_ENTRY_ID)));
        po.setUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_USER_ID)));
        po.setGroupId(ID.get(POType.UserGroup, rs.getBigDecimal(COLUMN_GROUP_ID)));
    }

    protected void setStatementValue(PreparedStatement statement, Object o, String columnName, int index) throws SQLException
    {
        // The checks are independent ifs and the names are distinct, so at most one branch runs;
        // an unknown column name binds nothing. Every column except PO_ID is bound as DECIMAL.
        if (COLUMN_ACL_ENTRY_ID.equals(columnName))
	    {
            statement.setObject(index, o, Types.DECIMAL);
        }
        if (COLUMN_USER_ID.equals(columnName))
	    {
            statement.setObject(index, o, Types.DECIMAL);
        }
        if (COLUMN_GROUP_ID.equals(columnName))
	    {
            statement.setObject(index, o, Types.DECIMAL);
        }
        if (COLUMN_PO_TYPE.equals(columnName))
	    {
            statement.setObject(index, o, Types.DECIMAL);
        }
        if (COLUMN_PO_ID.equals(columnName))
	    {
            // The value is cast to String, so any other type makes this throw ClassCastException.
            statement.setString(index, (String) o);
        }
        if (COLUMN_MASK.equals(columnName))
	    {
            statement.setObject(index, o, Types.DECIMAL);
        }
    }

    protected int getColumnType(String columnName)
    {
        if (COLUMN_ACL_ENTRY_ID.equals(columnName))
	    {
            return Types.DECIMAL;
        }
        if (COLUMN_USER_ID.equals(columnName))
	    {
            return Types.DECIMAL;
        }
        if (COLUMN_GROUP_ID.equals(columnName))
	    {
            return Types.DECIMAL;
        }
        if (COLUMN_PO_TYPE.equals(columnName))
	    {
            return Types.DECIMAL;
        }
        if (COLUMN_PO_ID.equals(columnName))
	    {
            return Types.CHAR;
        }
        if (COLUMN_MASK.equals(columnName))
	    {
            return Types.DECIMAL;
        }
        // Every name not listed above gets -1.
        return -1;
    }

    protected void addColumnNames(List<String> names)
    {
        // The order here must match addColumnValues (PO_TYPE, PO_ID, MASK, USER_ID, GROUP_ID);
        // reordering one list without the other puts values into the wrong columns.
        names.add(COLUMN_PO_TYPE);
        names.add(COLUMN_PO_ID);
        names.add(COLUMN_MASK);
        names.add(COLUMN_USER_ID);
        names.add(COLUMN_GROUP_ID);
    }

    protected void addColumnValues(TWAclEntry po, List<Object> parameterValues) throws AlraNoException
    {
        parameterValues.add(po.getPoType());
        // The UUID and the two ids are stored in their database form through getDBValue, the
        // reverse of the conversions in readRow.
        parameterValues.add(TWUUID.getDBValue(po.getPoId()));
        parameterValues.add(po.getMask());
        parameterValues.add(ID.getDBValue(po.getUserId()));
        parameterValues.add(ID.getDBValue(po.getGroupId()));
    }

    /**
     * Entries need no further work after their rows are read, so this does nothing.
     */
    public void postLoad(List<TWAclEntry> list) throws AlraNoException
    {
    }

    protected void preSave(ID<POType.User> userID, Collection<TWAclEntry> elements, List<Map> columnsMaps) throws AlraNoException
    {
        // Only delegates; ACL entries add no pre-save step of their own.
        super.preSave(userID, elements, columnsMaps);
    }

    public String getPOName()
    {
        return "TWAclEntry";
    }

    public ID<POType.TWAclEntry> getIdByName(String name) throws AlraNoException
    {
        // Returns null for any name.
        return null;
    }

    public String getName(TWAclEntry po) throws AlraNoException
    {
        return null;
    }

    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException
    {
        // Returns null for any id.
        return null;
    }
}
