/*
 * Maps environment variable default values to rows of LSW_ENV_VAR_DEFAULT. These rows are the leaf
 * of the environment variable tree, so postLoad loads nothing further and no child delete or child
 * save is done here. The environment variable DAO reaches these rows through ENV_VAR_ID, and
 * preSave fills that column from each object's parent before its values are gathered for writing.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.EnvironmentVariableDefault;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.VersionedPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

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

public abstract class EnvironmentVariableDefaultDAOAutoGen extends VersionedPODAO<POType.EnvironmentVariableDefault, EnvironmentVariableDefault>
{
	/**
	 * Column names shared with the environment variable DAO, which filters child queries by
	 * COLUMN_ENV_VAR_ID and orders them by COLUMN_ENV_TYPE_ID.
	 */
	public static final String COLUMN_ENV_VAR_DEFAULT_ID = "ENV_VAR_DEFAULT_ID";
	public static final String COLUMN_ENV_TYPE_ID = "ENV_TYPE_ID";
	public static final String COLUMN_ENV_VAR_ID = "ENV_VAR_ID";
	public static final String COLUMN_VALUE = "VALUE";
	public static final String COLUMN_GUID = "GUID";
	public static final String COLUMN_VERSION_ID = "VERSION_ID";
	public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
	public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

	/**
	 * Takes the JDBC template from the Registry singleton.
	 */
	public EnvironmentVariableDefaultDAOAutoGen()
	{
		this( Registry.getInstance().getObject( RegistryConstants.JDBC_TEMPLATE ) );
	}

	public EnvironmentVariableDefaultDAOAutoGen( SimpleJdbcTemplate jdbc )
	{
		super( jdbc );
	}

	public POType.EnvironmentVariableDefault getPOType()
	{
		return POType.EnvironmentVariableDefault;
	}

	protected String getTableName()
	{
		return "LSW_ENV_VAR_DEFAULT";
	}

	protected String getIdColumnName()
	{
		return "ENV_VAR_DEFAULT_ID";
	}

	protected EnvironmentVariableDefault createNewPOInstance()
	{
		return new EnvironmentVariableDefault();
	}

	/**
	 * ENV_TYPE_ID and the user id are read as BigDecimal, the other ids as strings, and each is
	 * wrapped with ID.get under its own POType.
	 */
	protected void readRow( EnvironmentVariableDefault po, ResultSet rs ) throws SQLException, AlraNoException
	{
		po.setValue(  rs.getString("VALUE")  );
		po.setGuid(  rs.getString("GUID")  );
		po.setLastModified(  rs.getTimestamp("LAST_MODIFIED")  );
		po.setEnvVarDefaultId(  ID.get(POType.EnvironmentVariableDefault, rs.getString("ENV_VAR_DEFAULT_ID"))  );
		po.setEnvTypeId(  ID.get(POType.EnvironmentType, rs.getBigDecimal("ENV_TYPE_ID"))  );
		po.setEnvVarId(  ID.get(POType.EnvironmentVariable, rs.getString("ENV_VAR_ID"))  );
		po.setLastModifiedByUserId(  ID.get(POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID"))  );
	}

	/**
	 * Binds value at index by column name through independent ifs, so a name not listed binds
	 * nothing; VALUE goes through setObject with Types.CLOB.
	 */
	protected void setStatementValue( PreparedStatement ps, Object value, String colName, int index ) throws SQLException
	{
		if (COLUMN_ENV_VAR_DEFAULT_ID.equals(colName)) ps.setString( index, (String) value);
		if (COLUMN_ENV_TYPE_ID.equals(colName)) ps.setString( index, (String) value);
		if (COLUMN_ENV_VAR_ID.equals(colName)) ps.setString( index, (String) value);
		if (COLUMN_VALUE.equals(colName)) ps.setObject( index, value, Types.CLOB);
		if (COLUMN_GUID.equals(colName)) ps.setString( index, (String) value);
		if (COLUMN_VERSION_ID.equals(colName)) ps.setString( index, (String) value);
		if (COLUMN_LAST_MODIFIED.equals(colName)) ps.setTimestamp( index, (java.sql.Timestamp) value);
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) ps.setString( index, (String) value);
	}

	/**
	 * Returns the java.sql.Types code for a column, or -1 for a name not listed.
	 */
	protected int getColumnType( String colName )
	{
		if (COLUMN_ENV_VAR_DEFAULT_ID.equals(colName)) return Types.CHAR;
		if (COLUMN_ENV_TYPE_ID.equals(colName)) return Types.CHAR;
		if (COLUMN_ENV_VAR_ID.equals(colName)) return Types.CHAR;
		if (COLUMN_VALUE.equals(colName)) return Types.CLOB;
		if (COLUMN_GUID.equals(colName)) return Types.VARCHAR;
		if (COLUMN_VERSION_ID.equals(colName)) return Types.CHAR;
		if (COLUMN_LAST_MODIFIED.equals(colName)) return Types.TIMESTAMP;
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) return Types.CHAR;
		return -1;
	}

	/**
	 * Order must match addColumnValues, with six entries each paired by position; the id and
	 * VERSION_ID columns are not listed.
	 */
	protected void addColumnNames( List<String> columnNames )
	{
		columnNames.add( COLUMN_VALUE );
		columnNames.add( COLUMN_GUID );
		columnNames.add( COLUMN_LAST_MODIFIED );
		columnNames.add( COLUMN_ENV_TYPE_ID );
		columnNames.add( COLUMN_ENV_VAR_ID );
		columnNames.add( COLUMN_LAST_MODIFIED_BY_USER_ID );
	}

	/**
	 * ENV_VAR_ID is written from getEnvVarId, the field preSave sets from the parent, so its value
	 * is whatever preSave last set.
	 */
	protected void addColumnValues( EnvironmentVariableDefault po, List<Object> values ) throws AlraNoException
	{
		values.add(  po.getValue() );
		values.add(  po.getGuid() );
		values.add(  po.getLastModified() );
		values.add(  ID.getDBValue(po.getEnvTypeId()) );
		values.add(  ID.getDBValue(po.getEnvVarId()) );
		values.add(  ID.getDBValue(po.getLastModifiedByUserId()) );
	}

	public void postLoad( List<EnvironmentVariableDefault> pos ) throws AlraNoException
	{
		//This is a leaf of the tree, so we have no children
	}

	protected void preSave( ID<POType.User> userId, Collection<EnvironmentVariableDefault> pos, List<Map> results ) throws AlraNoException
	{
		super.preSave( userId, pos, results );
		for ( EnvironmentVariableDefault po : pos )
		{
			// After the superclass preSave, overwrites the link with the parent's id, or with null
			// when the child has no parent.
			po.setEnvVarId( po.getParent() == null ? null : po.getParent().getId() );
		}
	}

	public String getPOName()
	{
		// The display name is looked up in the message cache under a fixed key.
		return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.EnvironmentVariableDefaultDAO.po_name");
	}

	/**
	 * Looks up the current thread's snapshot summary for id; it returns null when there is none,
	 * else the version column of the row whose version_id matches the summary's version id.
	 */
	public BigDecimal getVersionNumber( ID<POType.EnvironmentVariableDefault> id ) throws AlraNoException
	{
		SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
		POVersionSummary snapshot = sc.getPOVersionSummary(id);
		if ( snapshot == null )
			return null;

		String versionId = snapshot.getVersionId().toString();
		return jdbc.queryForObject ( "select version from " + getTableName () + " where version_id = ?",
									RowMappers.bigDecimalExtractor (1), versionId);
	}

	@Override
	public ID<POType.EnvironmentVariableDefault> getIdByName(String name) throws AlraNoException
	{
		return null;
	}

	@Override
	public String getName(EnvironmentVariableDefault po) throws AlraNoException
	{
		return null;
	}

}
