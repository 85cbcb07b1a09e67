/*
 * Maps View objects to rows of LSW_VIEW keyed by VIEW_ID, plugging into UnversionedPODAO through
 * the same template hooks. readRow turns a ResultSet row into a View and converts the three
 * numeric id columns into typed IDs for the view, its SystemDefinition and its Table. On the write
 * side, addColumnNames and addColumnValues produce five parallel entries. setStatementValue and
 * getColumnType tell how each column is bound and typed in JDBC. The version, name and id-by-name
 * lookups return null, and postLoad and preSave add nothing to the base.
 */
package com.alvilin.server.ejb.persistence.tracking.dao.autogen;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.View;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;
import com.alvilin.utility.db.QueryUtil;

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

public class ViewDAOAutoGen extends UnversionedPODAO<POType.Perf.View, View> {

    public static final String COLUMN_VIEW_ID = "VIEW_ID";
    public static final String COLUMN_SYSTEM_ID = "SYSTEM_ID";
    public static final String COLUMN_TABLE_ID = "TABLE_ID";
    public static final String COLUMN_VIEW_TYPE = "VIEW_TYPE";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_CREATED_DATE = "CREATED_DATE";

    public ViewDAOAutoGen() {
        // Uses the Registry's shared SimpleJdbcTemplate; the second constructor accepts an
        // explicit template instead.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public ViewDAOAutoGen(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    @Override
    public POType.Perf.View getPOType() {
        return POType.Perf.View;
    }

    protected String getTableName() {
        return "LSW_VIEW";
    }

    protected String getIdColumnName() {
        return "VIEW_ID";
    }

    @Override
    protected View createNewPOInstance() {
        return new View();
    }

    @Override
    protected void readRow(View po, ResultSet rs) throws SQLException, AlraNoException {
        // VIEW_TYPE is read through QueryUtil.extractInteger rather than a plain getter, while
        // NAME and CREATED_DATE come straight from the ResultSet as a String and a Timestamp.
        po.setViewType(QueryUtil.extractInteger(rs, "VIEW_TYPE"));
        po.setName(rs.getString("NAME"));
        po.setCreatedDate(rs.getTimestamp("CREATED_DATE"));
        po.setViewId(ID.get(POType.Perf.View, rs.getBigDecimal("VIEW_ID")));
        // Each id column gets its own POType, so SYSTEM_ID becomes an ID of a SystemDefinition and
        // TABLE_ID an ID of a Table, not of a View.
        po.setSystemId(ID.get(POType.Perf.SystemDefinition, rs.getBigDecimal("SYSTEM_ID")));
        po.setTableId(ID.get(POType.Perf.Table, rs.getBigDecimal("TABLE_ID")));
    }

    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {
        if ("VIEW_ID".equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if ("SYSTEM_ID".equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if ("TABLE_ID".equals(colName)) {
            ps.setObject(index, value, Types.DECIMAL);
        }
        if ("VIEW_TYPE".equals(colName)) {
            // VIEW_TYPE is read as an integer but bound with setObject as DECIMAL, matching the
            // DECIMAL type that getColumnType reports for it.
            ps.setObject(index, value, Types.DECIMAL);
        }
        if ("NAME".equals(colName)) {
            ps.setString(index, (String) value);
        }
        if ("CREATED_DATE".equals(colName)) {
            // The cast needs a Timestamp or null; any other object in this slot throws
            // ClassCastException.
            ps.setTimestamp(index, (Timestamp) value);
        }
    }

    protected int getColumnType(String colName) {
        if ("VIEW_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        if ("SYSTEM_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        if ("TABLE_ID".equals(colName)) {
            return Types.DECIMAL;
        }
        if ("VIEW_TYPE".equals(colName)) {
            return Types.DECIMAL;
        }
        if ("NAME".equals(colName)) {
            return Types.VARCHAR;
        }
        if ("CREATED_DATE".equals(colName)) {
            return Types.TIMESTAMP;
        }
        return -1;
    }

    protected void addColumnNames(List<String> columnNames) {
        // The positions pair with addColumnValues: 0 VIEW_TYPE, 1 NAME, 2 CREATED_DATE, 3
        // SYSTEM_ID, 4 TABLE_ID. VIEW_ID is not among them, and reordering one list without the
        // other would put values under the wrong columns.
        columnNames.add("VIEW_TYPE");
        columnNames.add("NAME");
        columnNames.add("CREATED_DATE");
        columnNames.add("SYSTEM_ID");
        columnNames.add("TABLE_ID");
    }

    @Override
    protected void addColumnValues(View po, List<Object> values) throws AlraNoException {
        values.add(po.getViewType());
        values.add(po.getName());
        values.add(po.getCreatedDate());
        // The typed system and table IDs are reduced to their database values with ID.getDBValue,
        // so the list holds raw values rather than ID objects.
        values.add(ID.getDBValue(po.getSystemId()));
        values.add(ID.getDBValue(po.getTableId()));
    }

    public void postLoad(List<View> pos) throws AlraNoException {
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<View> pos, List<Map> results) throws AlraNoException {
        super.preSave(userId, pos, results);
    }

    public String getPOName() {
        return "View";
    }

    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
        // Returns null for any id; getIdByName and getName likewise return null for every input.
        return null;
    }

    public ID<POType.Perf.View> getIdByName(String name) throws AlraNoException {
        return null;
    }

    @Override
    public String getName(View po) throws AlraNoException {
        return null;
    }

}
