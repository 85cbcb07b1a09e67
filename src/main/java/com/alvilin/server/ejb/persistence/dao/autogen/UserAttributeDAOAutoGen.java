/*
 * Maps rows of the LSW_USR_ATTR table to UserAttribute objects and back for an unversioned
 * persistence base class. Each row holds a text value and a numeric value, plus references to a
 * user, a UserAttributeDefinition and a UserAttributeDefinitionValue. readRow wraps the key
 * columns as typed IDs, and addColumnNames and addColumnValues list the written columns and their
 * values in matching order. setStatementValue and getColumnType give each column's JDBC binding
 * and SQL type.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.UserAttribute;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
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

public class UserAttributeDAOAutoGen extends UnversionedPODAO<POType.UserAttribute, UserAttribute> {

    // VARIABLES
    public static final String COLUMN_USER_ATTR_ID = "USER_ATTR_ID";
    public static final String COLUMN_USER_ID = "USER_ID";
    public static final String COLUMN_ATTR_VALUE = "ATTR_VALUE";
    public static final String COLUMN_ATTR_NUMBER_VALUE = "ATTR_NUMBER_VALUE";
    public static final String COLUMN_USER_ATTR_DEF_VALUE_ID = "USER_ATTR_DEF_VALUE_ID";
    public static final String COLUMN_USER_ATTR_DEF_ID = "USER_ATTR_DEF_ID";

    // CONSTRUCTORS
    public UserAttributeDAOAutoGen() {
        // Fetches the SimpleJdbcTemplate stored in the Registry under
        // RegistryConstants.JDBC_TEMPLATE.
        this(com.alvilin.core.Registry.getInstance().getObject( RegistryConstants.JDBC_TEMPLATE ));
    }

    public UserAttributeDAOAutoGen(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    // METHODS
    public String getPOName() {
        return "UserAttribute";
    }

    /**
     * Retrieve the POType ref corresponding to the concrete type of this DAO
     */
    public POType.UserAttribute getPOType() {
        return POType.UserAttribute;
    }

    protected String getTableName() {
        return "LSW_USR_ATTR";
    }

    protected String getIdColumnName() {
        return "USER_ATTR_ID";
    }

    protected UserAttribute createNewPOInstance() {
        return new UserAttribute();
    }

    protected void readRow(UserAttribute po, ResultSet rs) throws SQLException, AlraNoException {
        // ATTR_VALUE and ATTR_NUMBER_VALUE are separate columns, read as String and BigDecimal.
        // USER_ATTR_ID and USER_ID are read as BigDecimal, while the two definition references are
        // read as strings; each is wrapped with ID.get under its own POType.
        po.setAttrValue(rs.getString(COLUMN_ATTR_VALUE));
        po.setAttrNumberValue(rs.getBigDecimal(COLUMN_ATTR_NUMBER_VALUE));
        po.setUserAttrId(com.alvilin.client.persistence.common.ID.get(
                POType.UserAttribute, rs.getBigDecimal(COLUMN_USER_ATTR_ID)));
        po.setUserId(com.alvilin.client.persistence.common.ID.get(
                POType.User, rs.getBigDecimal(COLUMN_USER_ID)));
        po.setUserAttrDefValueId(com.alvilin.client.persistence.common.ID.get(
                POType.UserAttributeDefinitionValue, rs.getString(COLUMN_USER_ATTR_DEF_VALUE_ID)));
        po.setUserAttrDefId(com.alvilin.client.persistence.common.ID.get(
                POType.UserAttributeDefinition, rs.getString(COLUMN_USER_ATTR_DEF_ID)));
    }

    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int paramNumber) throws SQLException {
        // Numeric keys and ATTR_NUMBER_VALUE bind via setObject with Types.DECIMAL, and the text
        // value and both definition ids bind via setString. Only one branch matches a given name,
        // and an unknown name binds nothing.
        if (COLUMN_USER_ATTR_ID.equals(colName)) {
            ps.setObject(paramNumber, value, Types.DECIMAL);
        }
        if (COLUMN_USER_ID.equals(colName)) {
            ps.setObject(paramNumber, value, Types.DECIMAL);
        }
        if (COLUMN_ATTR_VALUE.equals(colName)) {
            ps.setString(paramNumber, (String) value);
        }
        if (COLUMN_ATTR_NUMBER_VALUE.equals(colName)) {
            ps.setObject(paramNumber, value, Types.DECIMAL);
        }
        if (COLUMN_USER_ATTR_DEF_VALUE_ID.equals(colName)) {
            ps.setString(paramNumber, (String) value);
        }
        if (COLUMN_USER_ATTR_DEF_ID.equals(colName)) {
            ps.setString(paramNumber, (String) value);
        }
    }

    /**
     * These codes agree with the binding above: DECIMAL for the numeric ids and ATTR_NUMBER_VALUE,
     * CHAR for the definition ids and VARCHAR for ATTR_VALUE. Any other name gives -1.
     */
    protected int getColumnType(String colName) {
        if (COLUMN_USER_ATTR_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_USER_ID.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_ATTR_VALUE.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_ATTR_NUMBER_VALUE.equals(colName)) {
            return Types.DECIMAL;
        }
        if (COLUMN_USER_ATTR_DEF_VALUE_ID.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_USER_ATTR_DEF_ID.equals(colName)) {
            return Types.CHAR;
        }
        return -1;
    }
    /**
     * Create a list of column names of the table.
     */
    protected void addColumnNames(List<String> columnNames) {
        // USER_ATTR_ID is left out; the remaining columns appear in the same order in which
        // addColumnValues adds their values.
        columnNames.add(COLUMN_ATTR_VALUE);
        columnNames.add(COLUMN_ATTR_NUMBER_VALUE);

        columnNames.add(COLUMN_USER_ID);
        columnNames.add(COLUMN_USER_ATTR_DEF_VALUE_ID);
        columnNames.add(COLUMN_USER_ATTR_DEF_ID);
    }

    /**
     * Create a list of column values.
     */
    protected void addColumnValues(UserAttribute po, List<Object> objectList) throws AlraNoException {
        // The plain values come first, then the three ids converted by ID.getDBValue. This gives
        // ATTR_VALUE, ATTR_NUMBER_VALUE, USER_ID, USER_ATTR_DEF_VALUE_ID and USER_ATTR_DEF_ID, as
        // in addColumnNames.
        objectList.add(po.getAttrValue());
        objectList.add(po.getAttrNumberValue());

        objectList.add(com.alvilin.client.persistence.common.ID.getDBValue(po.getUserId()));
        objectList.add(com.alvilin.client.persistence.common.ID.getDBValue(po.getUserAttrDefValueId()));
        objectList.add(com.alvilin.client.persistence.common.ID.getDBValue(po.getUserAttrDefId()));
    }

    /**
     * This set of postLoad methods will allow any additional loading you need to do on each PO
     */
    public void postLoad(List<UserAttribute> ploList) throws AlraNoException {
    }

    protected void preSave(ID<POType.User> userId, Collection<UserAttribute> pos, List<Map> targets) throws AlraNoException {
        // Only delegates to the base preSave; no ids are copied here.
        super.preSave(userId, pos, targets);
    }

    /**
     * Returns null without running a query.
     */
    public BigDecimal getVersionNumber( BigDecimal id ) throws AlraNoException {
        return null;
    }

	public ID<POType.UserAttribute> getIdByName(String name)
			throws AlraNoException {
		return null;
	}

	public String getName(UserAttribute po) throws AlraNoException {
		return null;
	}
}
