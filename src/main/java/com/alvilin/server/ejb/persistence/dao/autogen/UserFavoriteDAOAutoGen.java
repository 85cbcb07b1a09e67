/*
 * Maps UserFavorite objects to the LSW_USER_FAVORITE table, where each row links a string
 * FAVORITE_ID key to the numeric USER_ID of a User. The UnversionedPODAO base class calls readRow
 * to fill new instances. When saving, it pairs addColumnNames with addColumnValues by position and
 * binds each value through setStatementValue. Only USER_ID is written as a data column.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.UserFavorite;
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

public class UserFavoriteDAOAutoGen extends UnversionedPODAO<POType.UserFavorite, UserFavorite>
{
    public UserFavoriteDAOAutoGen()
    {
        // Requires a SimpleJdbcTemplate registered under RegistryConstants.JDBC_TEMPLATE before
        // the object is built.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public UserFavoriteDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    public POType.UserFavorite getPOType()
    {
        return POType.UserFavorite;
    }

    protected String getTableName()
    {
        return "LSW_USER_FAVORITE";
    }    @Override
    protected UserFavorite createNewPOInstance()
    {
        return new UserFavorite();
    }

    @Override
    protected void readRow(UserFavorite po, ResultSet rs) throws SQLException, AlraNoException
    {
        // The key is read as a string and the owner as a BigDecimal, which gives two IDs of
        // different types: POType.UserFavorite for the favorite and POType.User for its user.
        po.setFavoriteId(ID.get(POType.UserFavorite, rs.getString(COLUMN_FAVORITE_ID)));
        po.setUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_USER_ID)));
    }    protected String getIdColumnName()
    {
        // FAVORITE_ID is the key column, and it is left out of addColumnNames and addColumnValues.
        return COLUMN_FAVORITE_ID;
    }

    /**
     * Does nothing, so each favorite holds only the two IDs set by readRow.
     */
    public void postLoad(List<UserFavorite> pos) throws AlraNoException {
    }

    @Override
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException { 
        // FAVORITE_ID is bound as a string and USER_ID with DECIMAL as the target type, matching
        // getColumnType. A non-String key value makes the cast throw ClassCastException, and an
        // unknown column binds nothing.
        if (COLUMN_FAVORITE_ID.equals(colName)) {
            ps.setString(index, (String) value);

        }
        if (COLUMN_USER_ID.equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);

        }
    }

    @Override
    protected int getColumnType(String colName) { 
        if (COLUMN_FAVORITE_ID.equals(colName)) {
            // Example: "FAVORITE_ID" gives Types.CHAR, "USER_ID" gives Types.DECIMAL, and any
            // other name reaches the final else and gives -1.
            return Types.CHAR;
        } 
        if (COLUMN_USER_ID.equals(colName)) {
            return Types.DECIMAL;
        } 
        // Columns not backed by this PO
        else {
            return -1;
        } 
    }

    @Override
    protected void addColumnNames(List<String> columnNames) { 
        columnNames.add(COLUMN_USER_ID);
    }

    @Override
    protected void addColumnValues(UserFavorite po, List<Object> values) throws AlraNoException { 
        // The typed user ID is passed through ID.getDBValue before it is queued. This one value
        // lines up with the one name listed in addColumnNames.
        values.add(ID.getDBValue(po.getUserId()));
    }

    protected void preSave(ID<POType.User> userId, Collection<UserFavorite> pos, List<Map> results) 
        throws AlraNoException { 
        super.preSave(userId, pos, results);
    } 


    //////////////////////////////////////////////////////////////////
    /////////// Constants representing column names. /////////////////
    //////////////////////////////////////////////////////////////////

    public static final String COLUMN_FAVORITE_ID = "FAVORITE_ID";
    public static final String COLUMN_USER_ID = "USER_ID";
    /////////////////////////////////////////////////////////////////
    /////////////// End column names constants //////////////////////
    /////////////////////////////////////////////////////////////////

    public String getPOName()
    {
        return "UserFavorite";
    }

    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException
    {
        // Answers null for any id, as do getIdByName and getName below.
        return null;
    }

    public ID<POType.UserFavorite> getIdByName(String name) throws AlraNoException
    {
        return null;
    }

    public String getName(UserFavorite po) throws AlraNoException
    {
        return null;
    }

}
