/*
 * Maps UserGroup objects to the LSW_USR_GRP_XREF table. Each group row carries a numeric GROUP_ID
 * key, a group name, a display name, a description, a group type and a PARENT_GROUP_ID that points
 * at another UserGroup. The UnversionedPODAO base class builds instances with createNewPOInstance
 * and fills them with readRow. For saves, it takes names from addColumnNames and values from
 * addColumnValues, which must list the five data columns in one shared order, and binds each one
 * through setStatementValue. getColumnType gives the JDBC type for those same columns.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.UserGroup;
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
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class UserGroupDAOAutoGen extends UnversionedPODAO<POType.UserGroup, UserGroup>
{
    public UserGroupDAOAutoGen()
    {
        // Requires a SimpleJdbcTemplate registered under RegistryConstants.JDBC_TEMPLATE before
        // construction.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public UserGroupDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    public POType.UserGroup getPOType()
    {
        return POType.UserGroup;
    }

    protected String getTableName()
    {
        return "LSW_USR_GRP_XREF";
    }    @Override
    protected UserGroup createNewPOInstance()
    {
        return new UserGroup();
    }

    @Override
    protected void readRow(UserGroup po, ResultSet rs) throws SQLException, AlraNoException
    {
        po.setGroupName(rs.getString(COLUMN_GROUP_NAME));
        po.setDisplayName(rs.getString(COLUMN_DISPLAY_NAME));
        // GROUP_TYPE goes through QueryUtil.extractInteger, while every other column here uses a
        // plain ResultSet getter.
        po.setGroupType(QueryUtil.extractInteger(rs, COLUMN_GROUP_TYPE));
        po.setDescription(rs.getString(COLUMN_DESCRIPTION));
        po.setGroupId(ID.get(POType.UserGroup, rs.getBigDecimal(COLUMN_GROUP_ID)));
        // The parent is typed as POType.UserGroup, the same type as the group's own key, so a
        // group's parent is another group of this table.
        po.setParentGroupId(ID.get(POType.UserGroup, rs.getBigDecimal(COLUMN_PARENT_GROUP_ID)));
    }    protected String getIdColumnName()
    {
        // GROUP_ID is the key column, and it is absent from the written columns in addColumnNames
        // and addColumnValues.
        return COLUMN_GROUP_ID;
    }

    /**
     * Does nothing, so parent links stay as bare IDs and no parent group object is loaded.
     */
    public void postLoad(List<UserGroup> pos) throws AlraNoException {
    }

    @Override
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException { 
        // Each column name matches at most one branch. GROUP_ID, PARENT_GROUP_ID and GROUP_TYPE
        // are bound with DECIMAL as the target SQL type. The other three are bound as strings and
        // need String values, or the cast throws ClassCastException. An unknown column binds
        // nothing.
        if (COLUMN_GROUP_ID.equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);

        }
        if (COLUMN_GROUP_NAME.equals(colName)) {
            ps.setString(index, (String) value);

        }
        if (COLUMN_DISPLAY_NAME.equals(colName)) {
            ps.setString(index, (String) value);

        }
        if (COLUMN_PARENT_GROUP_ID.equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);

        }
        if (COLUMN_GROUP_TYPE.equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);

        }
        if (COLUMN_DESCRIPTION.equals(colName)) {
            ps.setString(index, (String) value);

        }
    }

    @Override
    protected int getColumnType(String colName) { 
        // Mirrors setStatementValue with three DECIMAL and three VARCHAR columns. Example:
        // "DISPLAY_NAME" gives Types.VARCHAR, "GROUP_TYPE" gives Types.DECIMAL, and an unmapped
        // name reaches the final else and gives -1.
        if (COLUMN_GROUP_ID.equals(colName)) {
            return Types.DECIMAL;
        } 
        if (COLUMN_GROUP_NAME.equals(colName)) {
            return Types.VARCHAR;
        } 
        if (COLUMN_DISPLAY_NAME.equals(colName)) {
            return Types.VARCHAR;
        } 
        if (COLUMN_PARENT_GROUP_ID.equals(colName)) {
            return Types.DECIMAL;
        } 
        if (COLUMN_GROUP_TYPE.equals(colName)) {
            return Types.DECIMAL;
        } 
        if (COLUMN_DESCRIPTION.equals(colName)) {
            return Types.VARCHAR;
        } 
        // Columns not backed by this PO
        else {
            return -1;
        } 
    }

    @Override
    protected void addColumnNames(List<String> columnNames) { 
        // Position matters: GROUP_NAME, DISPLAY_NAME, GROUP_TYPE, DESCRIPTION and PARENT_GROUP_ID
        // line up one to one with the five values queued in addColumnValues.
        columnNames.add(COLUMN_GROUP_NAME);
        columnNames.add(COLUMN_DISPLAY_NAME);
        columnNames.add(COLUMN_GROUP_TYPE);
        columnNames.add(COLUMN_DESCRIPTION);
        columnNames.add(COLUMN_PARENT_GROUP_ID);
    }

    @Override
    protected void addColumnValues(UserGroup po, List<Object> values) throws AlraNoException { 
        values.add(po.getGroupName());
        values.add(po.getDisplayName());
        values.add(po.getGroupType());
        values.add(po.getDescription());
        // The parent ID is the only value passed through ID.getDBValue, while the other four are
        // queued as their getters return them.
        values.add(ID.getDBValue(po.getParentGroupId()));
    }

    protected void preSave(ID<POType.User> userId, Collection<UserGroup> pos, List<Map> results) 
        throws AlraNoException { 
        super.preSave(userId, pos, results);
    } 


    //////////////////////////////////////////////////////////////////
    /////////// Constants representing column names. /////////////////
    //////////////////////////////////////////////////////////////////

    public static final String COLUMN_GROUP_ID = "GROUP_ID";
    /**
     * These names are shared by readRow, setStatementValue, getColumnType and addColumnNames, so
     * renaming one changes the SQL column used in reads, binds and column lists alike.
     */
    public static final String COLUMN_GROUP_NAME = "GROUP_NAME";
    public static final String COLUMN_DISPLAY_NAME = "DISPLAY_NAME";
    public static final String COLUMN_PARENT_GROUP_ID = "PARENT_GROUP_ID";
    public static final String COLUMN_GROUP_TYPE = "GROUP_TYPE";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    /////////////////////////////////////////////////////////////////
    /////////////// End column names constants //////////////////////
    /////////////////////////////////////////////////////////////////

    public String getPOName()
    {
        return "UserGroup";
    }

    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException
    {
        // Answers null for any id, as do getIdByName and getName below.
        return null;
    }

    public ID<POType.UserGroup> getIdByName(String name) throws AlraNoException
    {
        return null;
    }

    public String getName(UserGroup po) throws AlraNoException
    {
        return null;
    }

}
