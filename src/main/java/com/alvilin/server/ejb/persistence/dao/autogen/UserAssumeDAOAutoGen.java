/*
 * Maps rows of the LSW_USR_ASSUME table to UserAssume objects and back for an unversioned
 * persistence base class. readRow builds a PO from a ResultSet, wrapping the three numeric key
 * columns as typed IDs. addColumnNames and addColumnValues give the written columns and their
 * values in matching order. setStatementValue and getColumnType supply the JDBC binding and SQL
 * type for each column name.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.UserAssume;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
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

public class UserAssumeDAOAutoGen extends UnversionedPODAO<POType.UserAssume, UserAssume> {

    // VARIABLES
    public static final String COLUMN_USR_ASSUME_ID = "USR_ASSUME_ID";
    public static final String COLUMN_USER_ID = "USER_ID";
    public static final String COLUMN_ASSUMED_USER_ID = "ASSUMED_USER_ID";
    public static final String COLUMN_START_DATETIME = "START_DATETIME";
    public static final String COLUMN_END_DATETIME = "END_DATETIME";

    // CONSTRUCTORS
    public UserAssumeDAOAutoGen() {
        // Fetches the SimpleJdbcTemplate stored in the Registry under
        // RegistryConstants.JDBC_TEMPLATE.
        this(com.alvilin.core.Registry.getInstance().getObject( RegistryConstants.JDBC_TEMPLATE ));
    }

    public UserAssumeDAOAutoGen(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    // METHODS
    public String getPOName() {
        return "UserAssume";
    }

    /**
     * Retrieve the POType ref corresponding to the concrete type of this DAO
     */
    public POType.UserAssume getPOType() {
        return POType.UserAssume;
    }

    protected String getTableName() {
        return "LSW_USR_ASSUME";
    }

    protected String getIdColumnName() {
        return "USR_ASSUME_ID";
    }

    protected UserAssume createNewPOInstance() {
        return new UserAssume();
    }

    protected void readRow(UserAssume po, ResultSet rs) throws SQLException, AlraNoException {
        // Start and end come back as Timestamps. The three key columns are read as BigDecimal and
        // wrapped with ID.get; both the user and the assumed user become User ids.
        po.setStartDatetime(rs.getTimestamp(COLUMN_START_DATETIME));
        po.setEndDatetime(rs.getTimestamp(COLUMN_END_DATETIME));
        po.setUsrAssumeId(com.alvilin.client.persistence.common.ID.get(
                POType.UserAssume, rs.getBigDecimal(COLUMN_USR_ASSUME_ID)));
        po.setUserId(com.alvilin.client.persistence.common.ID.get(
                POType.User, rs.getBigDecimal(COLUMN_USER_ID)));
        po.setAssumedUserId(com.alvilin.client.persistence.common.ID.get(
                POType.User, rs.getBigDecimal(COLUMN_ASSUMED_USER_ID)));
    }

    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int paramNumber) throws SQLException {
        // All three id columns bind through setObject with Types.DECIMAL, which matches readRow
        // reading them as BigDecimal. Only the branch matching the name runs, and an unknown name
        // binds nothing.
        if (COLUMN_USR_ASSUME_ID.equals(colName)) {
            ps.setObject(paramNumber, value, Types.DECIMAL);
        }
        if (COLUMN_USER_ID.equals(colName)) {
            ps.setObject(paramNumber, value, Types.DECIMAL);
        }
        if (COLUMN_ASSUMED_USER_ID.equals(colName)) {
            ps.setObject(paramNumber, value, Types.DECIMAL);
        }
        if (COLUMN_START_DATETIME.equals(colName)) {
            ps.setTimestamp(paramNumber, (Timestamp)value);
        }
        if (COLUMN_END_DATETIME.equals(colName)) {
            ps.setTimestamp(paramNumber, (Timestamp)value);
        }
    }

    protected int getColumnType(String colName) {
        // Returns -1 for a column name not listed below.
        if (COLUMN_USR_ASSUME_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_USER_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_ASSUMED_USER_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_START_DATETIME.equals(colName)) {
            return Types.TIMESTAMP;
        }
        if (COLUMN_END_DATETIME.equals(colName)) {
            return Types.TIMESTAMP;
        }
        return -1;
    }
    /**
     * Create a list of column names of the table.
     */
    protected void addColumnNames(List<String> columnNames) {
        // USR_ASSUME_ID is left out of the written columns; the other four appear in the same
        // order in which addColumnValues adds their values.
        columnNames.add(COLUMN_START_DATETIME);
        columnNames.add(COLUMN_END_DATETIME);

        columnNames.add(COLUMN_USER_ID);
        columnNames.add(COLUMN_ASSUMED_USER_ID);
    }

    /**
     * Create a list of column values.
     */
    protected void addColumnValues(UserAssume po, List<Object> objectList) throws AlraNoException {
        objectList.add(po.getStartDatetime());
        objectList.add(po.getEndDatetime());

        // ID.getDBValue turns the typed user ids back into column values, in the positions that
        // USER_ID and ASSUMED_USER_ID hold in addColumnNames.
        objectList.add(com.alvilin.client.persistence.common.ID.getDBValue(po.getUserId()));
        objectList.add(com.alvilin.client.persistence.common.ID.getDBValue(po.getAssumedUserId()));
    }

    /**
     * This set of postLoad methods will allow any additional loading you need to do on each PO
     */
    public void postLoad(List<UserAssume> ploList) throws AlraNoException {
    }

    protected void preSave(ID<POType.User> userId, Collection<UserAssume> pos, List<Map> targets) throws AlraNoException {
        // Adds nothing to the base preSave; unlike the UCA parameter DAO, it copies no parent id.
        super.preSave(userId, pos, targets);
    }

    /**
     * Takes a plain BigDecimal id and returns null without running a query.
     */
    public BigDecimal getVersionNumber( BigDecimal id ) throws AlraNoException {
        return null;
    }

	public ID<POType.UserAssume> getIdByName(String name)
			throws AlraNoException {
		return null;
	}

	public String getName(UserAssume po) throws AlraNoException {
		return null;
	}
}
