/*
 * Maps User objects to rows of the LSW_USR_XREF table through the UnversionedPODAO base class,
 * which makes the calls defined here. Reads build a User with createNewPOInstance and fill it with
 * readRow. Saves take column names from addColumnNames and values from addColumnValues, which must
 * use the same order, and bind each value with setStatementValue, chosen by column name.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.User;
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

public class UserDAOAutoGen extends UnversionedPODAO<POType.User, User>
{
    public UserDAOAutoGen()
    {
        // The no-argument form needs a SimpleJdbcTemplate registered under
        // RegistryConstants.JDBC_TEMPLATE before the object is built.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public UserDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    public POType.User getPOType()
    {
        return POType.User;
    }

    protected String getTableName()
    {
        return "LSW_USR_XREF";
    }    @Override
    protected User createNewPOInstance()
    {
        return new User();
    }

    @Override
    protected void readRow(User po, ResultSet rs) throws SQLException, AlraNoException
    {
        po.setUserName(rs.getString(COLUMN_USER_NAME));
        po.setProvider(rs.getString(COLUMN_PROVIDER));
        // The numeric USER_ID is wrapped as an ID tagged with POType.User.
        po.setUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_USER_ID)));
    }    protected String getIdColumnName()
    {
        // USER_ID is the key column, and it is absent from both addColumnNames and
        // addColumnValues.
        return COLUMN_USER_ID;
    }

    /**
     * Does nothing, so each loaded User holds only the three fields set by readRow.
     */
    public void postLoad(List<User> pos) throws AlraNoException {
    }

    @Override
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException { 
        // The ifs are independent, but the names differ, so at most one branch binds a value. An
        // unknown column binds nothing, and a string column needs a String value or the cast
        // throws ClassCastException.
        if (COLUMN_USER_ID.equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);

        }
        if (COLUMN_USER_NAME.equals(colName)) {
            ps.setString(index, (String) value);

        }
        if (COLUMN_PROVIDER.equals(colName)) {
            ps.setString(index, (String) value);

        }
    }

    @Override
    protected int getColumnType(String colName) { 
        // Example: "PROVIDER" returns Types.VARCHAR, while "FOO" fails every check and gets -1.
        if (COLUMN_USER_ID.equals(colName)) {
            return Types.DECIMAL;
        } 
        if (COLUMN_USER_NAME.equals(colName)) {
            return Types.VARCHAR;
        } 
        if (COLUMN_PROVIDER.equals(colName)) {
            return Types.VARCHAR;
        } 
        // Columns not backed by this PO
        else {
            return -1;
        } 
    }

    @Override
    protected void addColumnNames(List<String> columnNames) { 
        // Order must match addColumnValues: USER_NAME pairs with getUserName() and PROVIDER with
        // getProvider(), so a new column goes at the same position in both.
        columnNames.add(COLUMN_USER_NAME);
        columnNames.add(COLUMN_PROVIDER);
    }

    @Override
    protected void addColumnValues(User po, List<Object> values) throws AlraNoException { 
        values.add(po.getUserName());
        values.add(po.getProvider());
    }

    protected void preSave(ID<POType.User> userId, Collection<User> pos, List<Map> results) 
        throws AlraNoException { 
        super.preSave(userId, pos, results);
    } 


    //////////////////////////////////////////////////////////////////
    /////////// Constants representing column names. /////////////////
    //////////////////////////////////////////////////////////////////

    public static final String COLUMN_USER_ID = "USER_ID";
    public static final String COLUMN_USER_NAME = "USER_NAME";
    public static final String COLUMN_PROVIDER = "PROVIDER";
    /////////////////////////////////////////////////////////////////
    /////////////// End column names constants //////////////////////
    /////////////////////////////////////////////////////////////////

    public String getPOName()
    {
        return "User";
    }

    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException
    {
        // Answers null for any id, and getIdByName and getName below also answer null.
        return null;
    }

    public ID<POType.User> getIdByName(String name) throws AlraNoException
    {
        return null;
    }

    public String getName(User user) throws AlraNoException
    {
        return null;
    }

}
