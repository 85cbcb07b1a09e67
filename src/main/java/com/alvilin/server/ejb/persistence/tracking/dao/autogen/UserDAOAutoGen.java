/*
 * Maps User objects to rows of table LSW_USR_XREF, keyed by USER_ID, through the template hooks of
 * the inherited UnversionedPODAO. readRow fills a fresh User from a ResultSet. On the write side,
 * addColumnNames and addColumnValues supply the two data columns and their values in matching
 * order. setStatementValue and getColumnType give the JDBC binding and the type for each column
 * name. The lookups for version, id-by-name and name return null, and postLoad and preSave add
 * nothing to the base behavior.
 */
package com.alvilin.server.ejb.persistence.tracking.dao.autogen;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.User;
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

public class UserDAOAutoGen extends UnversionedPODAO<POType.Perf.User, User> {

    public static final String COLUMN_USER_ID = "USER_ID";
    public static final String COLUMN_USER_NAME = "USER_NAME";
    public static final String COLUMN_PROVIDER = "PROVIDER";

    public UserDAOAutoGen() {
        // Takes the shared SimpleJdbcTemplate from the Registry under
        // RegistryConstants.JDBC_TEMPLATE; the other constructor lets a caller supply its own
        // template.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public UserDAOAutoGen(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    @Override
    public POType.Perf.User getPOType() {
        return POType.Perf.User;
    }

    protected String getTableName() {
        return "LSW_USR_XREF";
    }

    protected String getIdColumnName() {
        return "USER_ID";
    }

    @Override
    protected User createNewPOInstance() {
        return new User();
    }

    @Override
    protected void readRow(User po, ResultSet rs) throws SQLException, AlraNoException {
        po.setUserName(rs.getString("USER_NAME"));
        po.setProvider(rs.getString("PROVIDER"));
        // The raw USER_ID number is wrapped as an ID typed POType.Perf.User, so callers get a
        // typed identifier rather than a BigDecimal.
        po.setUserId(ID.get(POType.Perf.User, rs.getBigDecimal("USER_ID")));
    }

    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {
        // These are separate ifs rather than else-ifs, but the names differ, so at most one branch
        // binds; an unrecognized column name binds nothing at that index.
        if ("USER_ID".equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if ("USER_NAME".equals(colName)) {
            ps.setString(index, (String) value);
        }
        if ("PROVIDER".equals(colName)) {
            ps.setString(index, (String) value);
        }
    }

    protected int getColumnType(String colName) {
        if ("USER_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        if ("USER_NAME".equals(colName)) {
            return Types.VARCHAR;
        }
        if ("PROVIDER".equals(colName)) {
            return Types.VARCHAR;
        }
        // Any column name not handled above yields -1 instead of a java.sql.Types code.
        return -1;
    }

    protected void addColumnNames(List<String> columnNames) {
        // USER_ID is not listed, and the order must match addColumnValues: entry 0 is the user
        // name and entry 1 the provider.
        columnNames.add("USER_NAME");
        columnNames.add("PROVIDER");
    }

    @Override
    protected void addColumnValues(User po, List<Object> values) throws AlraNoException {
        values.add(po.getUserName());
        values.add(po.getProvider());
    }

    public void postLoad(List<User> pos) throws AlraNoException {
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<User> pos, List<Map> results) throws AlraNoException {
        super.preSave(userId, pos, results);
    }

    public String getPOName() {
        return "User";
    }

    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
        // Always null for any id, just as getIdByName returns null for any name and getName
        // returns null for any User.
        return null;
    }

    public ID<POType.Perf.User> getIdByName(String name) throws AlraNoException {
        return null;
    }

    @Override
    public String getName(User po) throws AlraNoException {
        return null;
    }

}
