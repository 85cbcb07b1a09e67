/*
 * Maps the ParameterMapping persistent object onto the LSW_PARAMETER_MAPPING table for the
 * versioned DAO base class. readRow rebuilds an object from a row: it wraps ID strings in typed
 * IDs, turns char flags into booleans, turns VALUE bytes into a string and resolves CLASS_REF
 * through the thread's snapshot context. On save, preSave first copies each object's parent ID
 * into its parent-id field. addColumnNames and addColumnValues then produce two lists that match
 * index for index, and setStatementValue and getColumnType bind and type one value by column name.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.VersionedPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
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

@SuppressWarnings({"ThrowableInstanceNeverThrown"})
public abstract class ParameterMappingDAOAutoGen extends VersionedPODAO<POType.ParameterMapping, ParameterMapping>
{
	// Column names of LSW_PARAMETER_MAPPING. Every mapping method in this class matches on these
	// exact strings.
	public static final String COLUMN_PARAMETER_MAPPING_ID= "PARAMETER_MAPPING_ID";
	public static final String COLUMN_PROCESS_PARAMETER_ID= "PROCESS_PARAMETER_ID";
	public static final String COLUMN_PARENT_ID= "PARENT_ID";
	public static final String COLUMN_PARENT_TYPE= "PARENT_TYPE";
	public static final String COLUMN_USE_DEFAULT= "USE_DEFAULT";
	public static final String COLUMN_VALUE= "VALUE";
	public static final String COLUMN_CLASS_REF= "CLASS_REF";
	public static final String COLUMN_IS_LIST= "IS_LIST";
	public static final String COLUMN_IS_INPUT= "IS_INPUT";
	public static final String COLUMN_GUID= "GUID";

	// Fields from Versioned interface
	public static final String COLUMN_VERSION_ID= "VERSION_ID";
	public static final String COLUMN_NAME= "NAME";
	public static final String COLUMN_DESCRIPTION= "DESCRIPTION";
	public static final String COLUMN_LAST_MODIFIED= "LAST_MODIFIED";
	public static final String COLUMN_LAST_MODIFIED_BY_USER_ID= "LAST_MODIFIED_BY_USER_ID";

    public ParameterMappingDAOAutoGen()
    {
        // Fetches the shared SimpleJdbcTemplate from the Registry under
        // RegistryConstants.JDBC_TEMPLATE, so the registry must hold it before this constructor
        // runs.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public ParameterMappingDAOAutoGen(SimpleJdbcTemplate temp)
    {
        super(temp);
    }

    /**
     * @see com.alvilin.server.ejb.persistence.dao.PODAO#getPOType()
     */
    public POType.ParameterMapping getPOType()
    {
        return POType.ParameterMapping;
    }

    /**
     * @see com.alvilin.server.ejb.persistence.dao.BasePODAO#getTableName()
     */
    protected String getTableName()
    {
        return "LSW_PARAMETER_MAPPING";
    }

    /**
     * @see com.alvilin.server.ejb.persistence.dao.BasePODAO#getIdColumnName()
     */
    protected String getIdColumnName()
    {
        return COLUMN_PARAMETER_MAPPING_ID;
    }

    /**
     * @see com.alvilin.server.ejb.persistence.dao.BasePODAO#createNewPOInstance()
     */
    protected ParameterMapping createNewPOInstance()
    {
        return new ParameterMapping();
    }

    /**
     * @see com.alvilin.server.ejb.persistence.dao.BasePODAO#readRow(BasePOWeb,java.sql.ResultSet)
     */
    protected void readRow(ParameterMapping po, ResultSet rs) throws SQLException, AlraNoException
    {
    	// PARENT_TYPE is read as a BigDecimal, matching the DECIMAL binding in setStatementValue.
    	po.setParentType(rs.getBigDecimal(COLUMN_PARENT_TYPE));
		po.setGuid(rs.getString(COLUMN_GUID));
		po.setName(rs.getString(COLUMN_NAME));
		po.setDescription(rs.getString(COLUMN_DESCRIPTION));
		po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
		po.setParameterMappingId(ID.get(POType.ParameterMapping, rs.getString(COLUMN_PARAMETER_MAPPING_ID)));
		po.setProcessParameterId(ID.get(POType.ProcessParameter, rs.getString(COLUMN_PROCESS_PARAMETER_ID)));
		// PARENT_ID becomes a ParameterMappingParent ID. preSave sets the same field from
		// getParent() before writing.
		po.setParameterMappingParentId(ID.get(POType.ParameterMappingParent, rs.getString(COLUMN_PARENT_ID)));
		po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
		// CLASS_REF holds a UUID string. It is parsed with TWUUID.fromString and resolved to a
		// TWClass reference in the current thread's snapshot context, so a context must be bound
		// to the thread while rows are read.
		po.setClassRef(VersionedAccess.get().getThreadSnapshotContext().getReference(POType.TWClass, TWUUID.fromString(rs.getString(COLUMN_CLASS_REF))));
		po.setValue(DAOHelper.byteArrayToString(rs.getBytes(COLUMN_VALUE)));
		// The three flag columns are stored as characters and become booleans through
		// DAOHelper.charToBoolean. addColumnValues reverses this with booleanToChar.
		po.setUseDefault(DAOHelper.charToBoolean(rs.getString(COLUMN_USE_DEFAULT)));
		po.setIsList(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_LIST)));
		po.setIsInput(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_INPUT)));
    }

    /**
     * @see com.alvilin.server.ejb.persistence.dao.BasePODAO#setStatementValue(java.sql.PreparedStatement,Object,String,int)
     */
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int i)
        throws SQLException
    {
		// Each column name is tested in turn. The constants are distinct strings, so at most one
		// branch binds, and an unknown name leaves parameter i unset.
		if (COLUMN_PARAMETER_MAPPING_ID.equals(colName))
			ps.setString(i, (String) value);

		if (COLUMN_PROCESS_PARAMETER_ID.equals(colName))
			ps.setString(i, (String) value);

		if (COLUMN_PARENT_ID.equals(colName))
			ps.setString(i, (String) value);

		if (COLUMN_PARENT_TYPE.equals(colName))
			ps.setObject(i, value, Types.DECIMAL);

		if (COLUMN_USE_DEFAULT.equals(colName))
			ps.setString(i, (String) value);

		// VALUE holds bytes and is bound through QueryUtil.setBytes, so the value must already be
		// a byte[].
		if (COLUMN_VALUE.equals(colName))
			QueryUtil.setBytes(i, ps, (byte[]) value);

		if (COLUMN_CLASS_REF.equals(colName))
			ps.setString(i, (String) value);

		if (COLUMN_IS_LIST.equals(colName))
			ps.setString(i, (String) value);

		if (COLUMN_IS_INPUT.equals(colName))
			ps.setString(i, (String) value);

		if (COLUMN_GUID.equals(colName))
			ps.setString(i, (String) value);

		// Fields from Versioned interface
		if (COLUMN_VERSION_ID.equals(colName))
			ps.setString(i, (String) value);
		if (COLUMN_NAME.equals(colName))
			ps.setString(i, (String) value);
		if (COLUMN_DESCRIPTION.equals(colName))
			ps.setString(i, (String) value);
		if (COLUMN_LAST_MODIFIED.equals(colName))
			ps.setTimestamp(i, (Timestamp) value);
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
			ps.setString(i, (String) value);
    }

    /**
     * @see com.alvilin.server.ejb.persistence.dao.BasePODAO#getColumnType(String)
     */
    protected int getColumnType(String colName)
    {
        if (COLUMN_PARAMETER_MAPPING_ID.equals(colName))
            return Types.CHAR;

        if (COLUMN_PROCESS_PARAMETER_ID.equals(colName))
            return Types.CHAR;

		if (COLUMN_PARENT_ID.equals(colName))
			return Types.CHAR;

		if (COLUMN_PARENT_TYPE.equals(colName))
			return Types.DECIMAL;

		if (COLUMN_USE_DEFAULT.equals(colName))
			return Types.CHAR;

		if (COLUMN_VALUE.equals(colName))
			return Types.BLOB;

		if (COLUMN_CLASS_REF.equals(colName))
			return Types.CHAR;

		if (COLUMN_IS_LIST.equals(colName))
			return Types.CHAR;

		if (COLUMN_IS_INPUT.equals(colName))
			return Types.CHAR;

		if (COLUMN_GUID.equals(colName))
			return Types.VARCHAR;

		// Fields from Versioned interface
		if (COLUMN_VERSION_ID.equals(colName))
			return Types.VARCHAR;
		if (COLUMN_NAME.equals(colName))
			return Types.VARCHAR;
		if (COLUMN_DESCRIPTION.equals(colName))
			return Types.VARCHAR;
		if (COLUMN_LAST_MODIFIED.equals(colName))
			return Types.TIMESTAMP;
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
			return Types.CHAR;
        // -1 is the answer for any column name this DAO does not list.
        return -1;
    }

    /**
     * @see com.alvilin.server.ejb.persistence.dao.BasePODAO#addColumnNames(List)
     */
    protected void addColumnNames(List<String> cols)
    {
		// Thirteen written columns, in the same order as the thirteen values from addColumnValues;
		// reordering one list without the other pairs values with the wrong columns.
		// PARAMETER_MAPPING_ID and VERSION_ID are not in this list.
		cols.add(COLUMN_PARENT_TYPE);
		cols.add(COLUMN_GUID);

		cols.add(COLUMN_NAME);
		cols.add(COLUMN_DESCRIPTION);
		cols.add(COLUMN_LAST_MODIFIED);
		cols.add(COLUMN_PROCESS_PARAMETER_ID);
		cols.add(COLUMN_PARENT_ID);
		cols.add(COLUMN_LAST_MODIFIED_BY_USER_ID);

		cols.add(COLUMN_CLASS_REF);
		cols.add(COLUMN_VALUE);
		cols.add(COLUMN_USE_DEFAULT);
		cols.add(COLUMN_IS_LIST);
		cols.add(COLUMN_IS_INPUT);
    }

    /**
     * @see com.alvilin.server.ejb.persistence.dao.BasePODAO#addColumnValues(BasePO,List)
     */
    protected void addColumnValues(ParameterMapping po, List<Object> values) throws AlraNoException
    {
        // Each value here sits at the same index as its column name in addColumnNames, for example
        // PARENT_TYPE first and IS_INPUT last.
        values.add(po.getParentType());
		values.add(po.getGuid());

		values.add(po.getName());
		values.add(po.getDescription());
    	values.add(po.getLastModified());
    	// IDs are added in their database form from ID.getDBValue. The parent ID added next is the
    	// one preSave copied from getParent().
    	values.add(ID.getDBValue(po.getProcessParameterId()));
		values.add(ID.getDBValue(po.getParameterMappingParentId()));
    	values.add(ID.getDBValue(po.getLastModifiedByUserId()));

		// The class reference goes through the mutable snapshot context of the current thread,
		// whereas readRow resolves it through the read-only context.
		values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getClassRef()));
        // The value string is converted to bytes to suit the byte[] cast in setStatementValue.
        byte[] value = DAOHelper.stringToByteArray(po.getValue());
		values.add(value);
		// Booleans become the character form that readRow reads back with charToBoolean.
		values.add(DAOHelper.booleanToChar(po.getUseDefault()));
		values.add(DAOHelper.booleanToChar(po.getIsList()));
		values.add(DAOHelper.booleanToChar(po.getIsInput()));
    }

    public void postLoad(List<ParameterMapping> pos) throws AlraNoException
    {
    	//Override to provide additional loading logic


    }

    protected void preSave(ID<POType.User> userId, Collection<ParameterMapping> pos, List<Map> dbVersions) throws AlraNoException
    {
    	// The base class runs first, then the parent-id copy below.
    	super.preSave(userId, pos, dbVersions);

    	// Copy the parent's id into the parent id column
    	for(ParameterMapping po : pos)
    	{
			// An object with no parent gets a null parent ID, so its PARENT_ID is written as the
			// database form of null.
			ID<POType.ParameterMappingParent> parentId = po.getParent() == null ? null : po.getParent().getId();
			po.setParameterMappingParentId(parentId);
    	}

    	//Override to provide additional logic for saving
    }

    /**
     * Returns the plural object name to display, localized.
     * @return the plural object name to display, localized
     */
    public String getPOName()
    {
        // The display name comes from the message cache under this key, so it follows the cache's
        // localization.
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.ParameterMappingDAO.po_name");
    }

	public BigDecimal getVersionNumber(ID<POType.ParameterMapping> id) throws AlraNoException {
		VersionedAccess access = VersionedAccess.get();
		// Reads this ID's version summary from the current thread's snapshot context.
		SnapshotContext sc = access.getThreadSnapshotContext();
		POVersionSummary snapshot = sc.getPOVersionSummary(id);
		if (snapshot == null) {
			// With no summary for the ID, the result is null and no query runs.
			return null;
		}
		String versionId = snapshot.getVersionId().toString();
		// Selects VERSION for the row whose VERSION_ID equals the summary's version id as a
		// string, and reads column 1 as a BigDecimal. SimpleJdbcTemplate.queryForObject expects
		// exactly one row.
		return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
	}

	@Override
	public ID<POType.ParameterMapping> getIdByName(final String name) throws AlraNoException {
	   return null;
	}

	@Override
	public String getName(final ParameterMapping po) throws AlraNoException {
	   // The name is read from the object itself, with no database access.
	   return po.getName();
	}


}
