/*
 * Maps exception components to rows of the LSW_EXCEPTION table for the versioned base DAO, which
 * drives loading and saving through the hooks here. Reads use createNewPOInstance and readRow to
 * turn each result row into a filled ExceptionComponent. Writes use addColumnNames and
 * addColumnValues, two lists kept in the same column order, and setStatementValue and
 * getColumnType bind each value by column name. getVersionNumber ties a component to the version
 * held in the current thread's snapshot context.
 */
package com.alvilin.component.exception.dao.autogen;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.exception.persistence.ExceptionComponent;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.VersionedPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class ExceptionComponentDAOAutoGen extends VersionedPODAO<POType.Component.Exception,ExceptionComponent>
{

	public POType.Component.Exception getPOType()
	{
		return POType.Component.Exception;
	}


	protected String getTableName()
	{
		return "LSW_EXCEPTION";
	}

	protected String getIdColumnName()
	{
		return "EXCEPTION_ID";
	}

	protected ExceptionComponent createNewPOInstance()
	{
		return new ExceptionComponent();
	}

	/**
	 * Fills a fresh component from the current result row; both ids are wrapped with ID.get so
	 * each carries its type, the exception id from its string column and the last-modifying user
	 * id from its numeric column.
	 */
	protected void readRow( ExceptionComponent po, ResultSet rs ) throws SQLException, AlraNoException
	{
		po.setMessage( rs.getString( COLUMN_MESSAGE ) );
		po.setGuid( rs.getString( COLUMN_GUID ) );
		po.setLastModified( rs.getTimestamp( COLUMN_LAST_MODIFIED ) );
		po.setExceptionId( ID.get( POType.Component.Exception, rs.getString( COLUMN_EXCEPTION_ID ) ) );
		po.setLastModifiedByUserId( ID.get( POType.User, rs.getBigDecimal( COLUMN_LAST_MODIFIED_BY_USER_ID ) ) );
	}

	/**
	 * Binds one value by column name; the names differ, so at most one branch runs, and an unknown
	 * name leaves the parameter unbound. The value must be a String, or a Timestamp for
	 * LAST_MODIFIED, or the cast throws ClassCastException.
	 */
	protected void setStatementValue( PreparedStatement ps, Object value, String colName, int pos )
			throws SQLException
	{
		if (COLUMN_EXCEPTION_ID.equals( colName ) )
			ps.setString( pos, (String)value );
		if (COLUMN_MESSAGE.equals( colName ) )
			ps.setString( pos, (String)value );
		if (COLUMN_GUID.equals( colName ) )
			ps.setString( pos, (String)value );
		if (COLUMN_VERSION_ID.equals( colName ) )
			ps.setString( pos, (String)value );
		if (COLUMN_LAST_MODIFIED.equals( colName ) )
			ps.setTimestamp( pos, (Timestamp)value );
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals( colName ) )
			ps.setString( pos, (String)value );
	}

	/**
	 * Gives the java.sql.Types code for a column; any name not listed here yields -1.
	 */
	protected int getColumnType( String colName )
	{
		if ( COLUMN_EXCEPTION_ID.equals(colName) )
			return java.sql.Types.CHAR;
		if ( COLUMN_MESSAGE.equals(colName) )
			return java.sql.Types.VARCHAR;
		if ( COLUMN_GUID.equals(colName) )
			return java.sql.Types.VARCHAR;
		if ( COLUMN_VERSION_ID.equals(colName) )
			return java.sql.Types.VARCHAR;
		if ( COLUMN_LAST_MODIFIED.equals(colName) )
			return java.sql.Types.TIMESTAMP;
		if ( COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName) )
			return java.sql.Types.CHAR;
		return -1;
	}

	/**
	 * Lists the columns written on save, leaving out the id and version id columns; this order
	 * must match the values appended in addColumnValues.
	 */
	protected void addColumnNames( java.util.List<String> columnNames )
	{
		columnNames.add( COLUMN_MESSAGE );
		columnNames.add( COLUMN_GUID );
		columnNames.add( COLUMN_LAST_MODIFIED );
		columnNames.add( COLUMN_LAST_MODIFIED_BY_USER_ID );
	}

	/**
	 * Appends one value per column in the order of addColumnNames, with the user id turned into
	 * its database form by ID.getDBValue.
	 */
	protected void addColumnValues( ExceptionComponent po, java.util.List<Object> columnValues ) throws AlraNoException
	{
		columnValues.add( po.getMessage() );
		columnValues.add( po.getGuid() );
		columnValues.add( po.getLastModified() );
		columnValues.add( ID.getDBValue( po.getLastModifiedByUserId() ) );
	}

	/**
	 * Does no extra work on loaded components.
	 */
	public void postLoad( java.util.List<ExceptionComponent> objectsLoaded ) throws AlraNoException
	{
	}

	protected void preSave( ID<POType.User> userId, java.util.Collection<ExceptionComponent> objectsToSave, java.util.List<java.util.Map> batchInsertValues ) throws AlraNoException
	{
		super.preSave( userId, objectsToSave, batchInsertValues );
	}

	public String getPOName()
	{
		return MessageCache.getInstance().getMessage( "server.ejb.persistence.dao.ExceptionComponentDAO.po_name" );
	}

	/**
	 * Returns null when the thread's snapshot context holds no summary for this id; otherwise it
	 * reads the version column of the row whose version id matches the summary's, as in select
	 * version from LSW_EXCEPTION where version_id = ?. Spring's queryForObject throws if that
	 * finds no row or several.
	 */
	public java.math.BigDecimal getVersionNumber( ID<POType.Component.Exception> id) throws AlraNoException
	{
		SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
		POVersionSummary snapshot = sc.getPOVersionSummary( id );
		if (snapshot == null)
		{
			return null;
		}
		String versionId = snapshot.getVersionId().toString();
			final String checkVersionIdStmt = "select version from " + getTableName() + " where version_id = ?";
		return jdbc.queryForObject( checkVersionIdStmt, RowMappers.bigDecimalExtractor(1), versionId );
	}

	/**
	 * Exception components are not looked up by name: this returns null for any name, and getName
	 * below returns null for any component.
	 */
	@Override
	public ID<POType.Component.Exception> getIdByName(java.lang.String name) throws AlraNoException {
		return null;
	}

	@Override
	public java.lang.String getName(ExceptionComponent po) throws AlraNoException {
		return null;
	}

	
	/**
	 * Takes the JDBC template registered under RegistryConstants.JDBC_TEMPLATE, so the registry
	 * must hold it before this constructor runs.
	 */
	public ExceptionComponentDAOAutoGen()
	{
		this( Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE) );
	}

	public ExceptionComponentDAOAutoGen( SimpleJdbcTemplate jdbcTemplate )
	{
		super( jdbcTemplate );
	}


	/**
	 *  EXCEPTION_ID
	 */
	public static final String COLUMN_EXCEPTION_ID = "EXCEPTION_ID";
	/**
	 * Column holding the component's message text.
	 */
	public static final String COLUMN_MESSAGE = "MESSAGE";
	/**
	 *  GUID
	 */
	public static final String COLUMN_GUID = "GUID";
	/**
	 *  VERSION_ID
	 */
	public static final String COLUMN_VERSION_ID = "VERSION_ID";
	/**
	 *  LAST_MODIFIED
	 */
	public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
	/**
	 *  LAST_MODIFIED_BY_USER_ID
	 */
	public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
	
	
}
