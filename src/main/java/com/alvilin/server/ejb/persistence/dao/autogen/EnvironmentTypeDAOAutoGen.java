package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.EnvironmentType;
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
 * Description:  AUTO-GENERATED: DO NOT MODIFY!
 * <p/>
 */
public class EnvironmentTypeDAOAutoGen extends UnversionedPODAO<POType.EnvironmentType, EnvironmentType> {


    /**
     * The key here is numeric, unlike the UUID keys of the other DAOs, and is not among the
     * written columns.
     */
    public static final String COLUMN_ENV_TYPE_ID = "ENV_TYPE_ID";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";

    public EnvironmentTypeDAOAutoGen() {
        // Pulls the shared JDBC template from the registry; the cast fails if the registry holds a
        // different type under that key.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public EnvironmentTypeDAOAutoGen (SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    @Override
    public POType.EnvironmentType getPOType() {
        return POType.EnvironmentType;
    }

    protected String getTableName() {
        return "LSW_ENV_TYPE";
    }

    protected String getIdColumnName() {
        return COLUMN_ENV_TYPE_ID;
    }

    @Override
    protected EnvironmentType createNewPOInstance() {
        return new EnvironmentType();
    }

    @Override
    protected void readRow(EnvironmentType po, ResultSet rs) throws SQLException, AlraNoException {
        po.setName(rs.getString(COLUMN_NAME));
        po.setDescription(rs.getString(COLUMN_DESCRIPTION));
        po.setEnvTypeId(ID.get((POType.WithNumericID)POType.EnvironmentType, rs.getBigDecimal(COLUMN_ENV_TYPE_ID)));
    }

    /**
     * Each column matches at most one branch. The description is bound as CLOB through setObject,
     * matching getColumnType.
     */
    protected void setStatementValue(PreparedStatement ps, Object obj, String colName, int colIndex) throws SQLException {
        if (COLUMN_ENV_TYPE_ID.equals(colName)) ps.setObject(colIndex, obj, Types.DECIMAL);
        if (COLUMN_NAME.equals(colName)) ps.setString(colIndex, (String)obj);
        if (COLUMN_DESCRIPTION.equals(colName)) ps.setObject(colIndex, obj, Types.CLOB);
    }

    /**
     * Returns -1 for any name not listed.
     */
    protected int getColumnType(String colName) {
        if (COLUMN_ENV_TYPE_ID.equals(colName)) return Types.DECIMAL;
        if (COLUMN_NAME.equals(colName)) return Types.VARCHAR;
        if (COLUMN_DESCRIPTION.equals(colName)) return Types.CLOB;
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
        // Only name and description are written, in the same order as addColumnValues, because
        // values are paired by position.
        names.add(COLUMN_NAME);
        names.add(COLUMN_DESCRIPTION);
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
    protected void addColumnValues(EnvironmentType po, List<Object> values) throws AlraNoException {
        // The two values line up with the two names in addColumnNames; the description goes in
        // unconverted for CLOB binding.
        values.add(po.getName());
        values.add(po.getDescription());
    }

    /**
     * Perform any "special" processing after the initial load. This will only be called  if the load succeeds.
     *
     */
    public void postLoad(List<EnvironmentType> pos) throws AlraNoException {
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
    protected void preSave(ID<POType.User> userId, Collection<EnvironmentType> deepPOs, List<Map> options) throws AlraNoException {
        super.preSave(userId, deepPOs, options);
    }

    public String getPOName() {
        return "EnvironmentType";
    }

	/**
	 * getVersionNumber
	 *
	 * Environment types are not versioned, so no version number is available.
	 *
	 * @param id row id
	 * @return always null
	 */
	public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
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
	public ID<POType.EnvironmentType> getIdByName(String name) throws AlraNoException {
		return null;
	}

	/**
	 * getName
	 *
	 * Not provided for this PO type.
	 *
	 * @param po the PO object
	 * @return  always null
	 */
	@Override
	public String getName(EnvironmentType po) throws AlraNoException {
		return null;
	}

}
