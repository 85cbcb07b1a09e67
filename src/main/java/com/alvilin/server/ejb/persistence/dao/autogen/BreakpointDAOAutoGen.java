package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.Breakpoint;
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
 * AUTO-GENERATED: DO NOT MODIFY!
 *
 */
public class BreakpointDAOAutoGen extends UnversionedPODAO<POType.Breakpoint, Breakpoint> {


    /**
     * Column names used both to read rows and to bind statement parameters; the ID column is not
     * written by addColumnNames, so the base class must handle it separately.
     */
    public static final String COLUMN_BREAKPOINT_ID = "BREAKPOINT_ID";
    public static final String COLUMN_USER_ID = "USER_ID";
    public static final String COLUMN_PROCESS_ID = "PROCESS_ID";
    public static final String COLUMN_PROCESS_ITEM_ID = "PROCESS_ITEM_ID";
    public static final String COLUMN_IS_CONDITION_IN_USE = "IS_CONDITION_IN_USE";
    public static final String COLUMN_PROCESS_ITEM_NAME = "PROCESS_ITEM_NAME";
    public static final String COLUMN_CONDITION = "CONDITION";

    public BreakpointDAOAutoGen() {
        // Pulls the shared JDBC template from the registry; the cast fails if the registry holds a
        // different type under that key.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public BreakpointDAOAutoGen (SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    @Override
    public POType.Breakpoint getPOType() {
        return POType.Breakpoint;
    }

    protected String getTableName() {
        return "LSW_BREAKPOINT";
    }

    protected String getIdColumnName() {
        return COLUMN_BREAKPOINT_ID;
    }

    @Override
    protected Breakpoint createNewPOInstance() {
        return new Breakpoint();
    }

    @Override
    protected void readRow(Breakpoint po, ResultSet rs) throws SQLException, AlraNoException {
        po.setUserId(rs.getBigDecimal(COLUMN_USER_ID));
        po.setProcessItemName(rs.getString(COLUMN_PROCESS_ITEM_NAME));
        po.setCondition(rs.getString(COLUMN_CONDITION));
        po.setBreakpointId(ID.get((POType.WithUUID)POType.Breakpoint, rs.getString(COLUMN_BREAKPOINT_ID)));
        po.setProcessId(ID.get((POType.WithUUID)POType.TWProcess, rs.getString(COLUMN_PROCESS_ID)));
        po.setProcessItemId(ID.get((POType.WithUUID)POType.ProcessItem, rs.getString(COLUMN_PROCESS_ITEM_ID)));
        // The stored value is a single-character flag, turned into a boolean by DAOHelper.
        po.setIsConditionInUse(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_CONDITION_IN_USE)));
    }

    /**
     * Each column matches at most one branch, so only one parameter is bound. A column name that
     * matches no branch binds nothing and leaves that parameter unset.
     */
    protected void setStatementValue(PreparedStatement ps, Object obj, String colName, int colIndex) throws SQLException {
        if (COLUMN_BREAKPOINT_ID.equals(colName)) ps.setString(colIndex, (String)obj);
        // User ID is bound as DECIMAL through setObject, so a null value passes through as an SQL
        // null instead of failing on unboxing.
        if (COLUMN_USER_ID.equals(colName)) ps.setObject(colIndex, obj, Types.DECIMAL);
        if (COLUMN_PROCESS_ID.equals(colName)) ps.setString(colIndex, (String)obj);
        if (COLUMN_PROCESS_ITEM_ID.equals(colName)) ps.setString(colIndex, (String)obj);
        if (COLUMN_IS_CONDITION_IN_USE.equals(colName)) ps.setString(colIndex, (String)obj);
        if (COLUMN_PROCESS_ITEM_NAME.equals(colName)) ps.setString(colIndex, (String)obj);
        if (COLUMN_CONDITION.equals(colName)) ps.setString(colIndex, (String)obj);
    }

    /**
     * Returns -1 for any name not listed, which the caller must treat as unknown.
     */
    protected int getColumnType(String colName) {
        if (COLUMN_BREAKPOINT_ID.equals(colName)) return Types.CHAR;
        if (COLUMN_USER_ID.equals(colName)) return Types.DECIMAL;
        if (COLUMN_PROCESS_ID.equals(colName)) return Types.CHAR;
        if (COLUMN_PROCESS_ITEM_ID.equals(colName)) return Types.CHAR;
        if (COLUMN_IS_CONDITION_IN_USE.equals(colName)) return Types.CHAR;
        if (COLUMN_PROCESS_ITEM_NAME.equals(colName)) return Types.VARCHAR;
        if (COLUMN_CONDITION.equals(colName)) return Types.VARCHAR;
        return -1;
    }

    /**
     * Columns names that can be directly set from the contents of the associated PO object.  Columns that required "special"
     * processing need not be included here. All FK fields must use the ID form, not the actual value (the DAOHelper.booleanToChar()
     * etc functions can be used to convert no-database types to their database equivalents).
     *
     * @param names String list of column names
     */
    protected void addColumnNames(List<String> names) {
        // This order must match addColumnValues one for one, because values are paired with names
        // by position.
        names.add(COLUMN_USER_ID);
        names.add(COLUMN_PROCESS_ITEM_NAME);
        names.add(COLUMN_CONDITION);
        names.add(COLUMN_PROCESS_ID);
        names.add(COLUMN_PROCESS_ITEM_ID);
        names.add(COLUMN_IS_CONDITION_IN_USE);
    }

    /**
     * Column values that can be directly set from the contents of the associated PO object. Columns that required "special"
     * processing need not be included here.  All FK fields must use the ID form, not the actual value (the DAOHelper.booleanToChar()
     * etc functions can be used to convert no-database types to their database equivalents).
     *
     * @param po     the PO object that has the values
     * @param values list of column values, in the order of addColumnNames
     */
    @Override
    protected void addColumnValues(Breakpoint po, List<Object> values) throws AlraNoException {
        // Process and process item IDs go in through ID.getDBValue as their database form. The
        // boolean is converted to its character form, the counterpart of charToBoolean in readRow.
        values.add(po.getUserId());
        values.add(po.getProcessItemName());
        values.add(po.getCondition());
        values.add(ID.getDBValue(po.getProcessId()));
        values.add(ID.getDBValue(po.getProcessItemId()));
        values.add(DAOHelper.booleanToChar(po.getIsConditionInUse()));
    }

    /**
     * Perform any "special" processing after the initial load. This will only be called  if the load succeeds.
     *
     */
    public void postLoad(List<Breakpoint> pos) throws AlraNoException {
    }


    /**
     *     Pre-save processing of objects to be saved or deleted. Override  in subclass if necessary which should invoke the parent
     *     method at the end. Only perform "String"-like preparation of objects. Save related operations can block until later.
     *
     * @param userId        user doing the save
     * @param deepPOs       Collection of PO objects to be saved or deleted.
     * @param options       List of save options (may be empty)
     */
    @Override
    protected void preSave(ID<POType.User> userId, Collection<Breakpoint> deepPOs, List<Map> options) throws AlraNoException {
        // Only delegates; subclasses that override preSave are expected to call the parent at the
        // end.
        super.preSave(userId, deepPOs, options);
    }

    public String getPOName() {
        return "Breakpoint";
    }

	/**
	 * getVersionNumber
	 *
	 * Breakpoints are not versioned, so no version number is available.
	 *
	 * @param id row id
	 * @return always null
	 */
	public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
		// The parameter is a BigDecimal rather than a typed ID, since this unversioned type has no
		// version lookup.
		return null;
	}

	/**
	 * getIdByName
	 *
	 * Lookup by name is not supported for this PO type.
	 *
	 * @param name object name
	 * @return always null
	 */
	public ID<POType.Breakpoint> getIdByName(String name) throws AlraNoException {
		return null;
	}

	/**
	 * getName
	 *
	 * Breakpoints have no name.
	 *
	 * @param po the PO object
	 * @return  always null
	 */
	@Override
	public String getName(Breakpoint po) throws AlraNoException {
		return null;
	}

}
