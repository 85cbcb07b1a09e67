/*
 * Maps SavedSearch objects to and from rows of LSW_SAVED_SEARCHES for the unversioned DAO base
 * class. readRow fills a PO from a row, and addColumnNames and addColumnValues supply the three
 * writable columns in matching order. Unlike the versioned DAOs, it uses no snapshot context. Its
 * SEARCH_ID and USER_ID are numeric DECIMAL columns, and getVersionNumber has no version to
 * report.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.SavedSearch;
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

public class SavedSearchDAOAutoGen extends UnversionedPODAO<POType.SavedSearch, SavedSearch> {

    public static final String COLUMN_SEARCH_ID = "SEARCH_ID";
    /**
     * The constant is named COLUMN_NAME, but the database column is SEARCH_NAME, which readRow and
     * setStatementValue also use.
     */
    public static final String COLUMN_NAME = "SEARCH_NAME";
    public static final String COLUMN_QUERY = "QUERY";
    public static final String COLUMN_USER_ID = "USER_ID";

    public SavedSearchDAOAutoGen() {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public SavedSearchDAOAutoGen(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    @Override
    public POType.SavedSearch getPOType() {
        return POType.SavedSearch;
    }

    protected String getTableName() {
        return "LSW_SAVED_SEARCHES";
    }

    protected String getIdColumnName() {
        return "SEARCH_ID";
    }

    @Override
    protected SavedSearch createNewPOInstance() {
        return new SavedSearch();
    }

    @Override
    protected void readRow(SavedSearch po, ResultSet rs) throws SQLException, AlraNoException {
        po.setName(rs.getString("SEARCH_NAME"));
        po.setQuery(rs.getString("QUERY"));
        // USER_ID stays a raw BigDecimal on the PO, unlike SEARCH_ID, which is wrapped in an ID.
        po.setUserId(rs.getBigDecimal("USER_ID"));
        po.setSearchId(ID.get(POType.SavedSearch, rs.getBigDecimal("SEARCH_ID")));
    }

    /**
     * The numeric columns bind through setObject with Types.DECIMAL, so a BigDecimal value passes
     * through unchanged; names not listed bind nothing.
     */
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {
        if ("SEARCH_ID".equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if ("SEARCH_NAME".equals(colName)) {
            ps.setString(index, (String) value);
        }
        if ("QUERY".equals(colName)) {
            ps.setString(index, (String) value);
        }
        if ("USER_ID".equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);
        }
    }

    /**
     * Returns -1 for any column not listed.
     */
    protected int getColumnType(String colName) {
        if ("SEARCH_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        if ("SEARCH_NAME".equals(colName)) {
            return Types.VARCHAR;
        }
        if ("QUERY".equals(colName)) {
            return Types.VARCHAR;
        }
        if ("USER_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        return -1;
    }

    /**
     * SEARCH_ID is left out: readRow reads it, but it is never among the written values.
     */
    protected void addColumnNames(List<String> columnNames) {
        columnNames.add("SEARCH_NAME");
        columnNames.add("QUERY");
        columnNames.add("USER_ID");
    }

    @Override
    protected void addColumnValues(SavedSearch po, List<Object> values) throws AlraNoException {
        // Values follow addColumnNames position for position: SEARCH_NAME, QUERY, USER_ID.
        values.add(po.getName());
        values.add(po.getQuery());
        values.add(po.getUserId());
    }

    public void postLoad(List<SavedSearch> pos) throws AlraNoException {
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<SavedSearch> pos, List<Map> results) throws AlraNoException {
        // Adds no steps beyond the base preSave.
        super.preSave(userId, pos, results);
    }

    public String getPOName() {
        // A fixed string, not a message looked up in MessageCache as the versioned DAOs do.
        return "SavedSearch";
    }

    /**
     * Always null, since these rows carry no version to look up.
     */
    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
        return null;
    }

    public ID<POType.SavedSearch> getIdByName(String name) throws AlraNoException {
        return null;
    }

    /**
     * Always null, even though the PO carries a name read from SEARCH_NAME.
     */
    @Override
    public String getName(SavedSearch po) throws AlraNoException {
        return null;
    }

}
