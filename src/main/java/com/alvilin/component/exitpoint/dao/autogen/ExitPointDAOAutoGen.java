/*
 * Maps exit points to rows of the LSW_EXIT_POINT table for the versioned base DAO, which drives
 * loading and saving through the hooks here. Reads use createNewPOInstance and readRow to turn
 * each result row into a filled ExitPoint. Writes use addColumnNames and addColumnValues, two
 * lists kept in the same column order, and setStatementValue and getColumnType bind each value by
 * column name. The halt flag is stored as a character column and converted to and from a boolean
 * through DAOHelper.
 */
package com.alvilin.component.exitpoint.dao.autogen;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.exitpoint.persistence.ExitPoint;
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

public abstract class ExitPointDAOAutoGen extends VersionedPODAO<POType.Component.ExitPoint,ExitPoint>
{

	public POType.Component.ExitPoint getPOType()
	{
		return POType.Component.ExitPoint;
	}


	protected String getTableName()
	{
		return "LSW_EXIT_POINT";
	}

	protected String getIdColumnName()
	{
		return "EXIT_POINT_ID";
	}

	protected ExitPoint createNewPOInstance()
	{
		return new ExitPoint();
	}

	/**
	 * Fills a fresh exit point from the current result row; ids are wrapped with ID.get so each
	 * carries its type, and the HALT_PROCESS character is turned into a boolean by
	 * DAOHelper.charToBoolean.
	 */
	protected void readRow( ExitPoint po, ResultSet rs ) throws SQLException, AlraNoException
	{
		po.setGuid( rs.getString( COLUMN_GUID ) );
		po.setLastModified( rs.getTimestamp( COLUMN_LAST_MODIFIED ) );
		po.setExitPointId( ID.get( POType.Component.ExitPoint, rs.getString( COLUMN_EXIT_POINT_ID ) ) );
		po.setLastModifiedByUserId( ID.get( POType.User, rs.getBigDecimal( COLUMN_LAST_MODIFIED_BY_USER_ID ) ) );
		po.setHaltProcess( DAOHelper.charToBoolean( rs.getString( COLUMN_HALT_PROCESS ) ) );
	}

	/**
	 * Binds one value by column name; the names differ, so at most one branch runs, and an unknown
	 * name leaves the parameter unbound. The value must be a String, or a Timestamp for
	 * LAST_MODIFIED, or the cast throws ClassCastException.
	 */
	protected void setStatementValue( PreparedStatement ps, Object value, String colName, int pos )
			throws SQLException
	{
		if (COLUMN_EXIT_POINT_ID.equals( colName ) )
			ps.setString( pos, (String)value );
		if (COLUMN_HALT_PROCESS.equals( colName ) )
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
	 * Gives the java.sql.Types code for a column; HALT_PROCESS is a CHAR, and any name not listed
	 * yields -1.
	 */
	protected int getColumnType( String colName )
	{
		if ( COLUMN_EXIT_POINT_ID.equals(colName) )
			return java.sql.Types.CHAR;
		if ( COLUMN_HALT_PROCESS.equals(colName) )
			return java.sql.Types.CHAR;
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
		columnNames.add( COLUMN_GUID );
		columnNames.add( COLUMN_LAST_MODIFIED );
		columnNames.add( COLUMN_LAST_MODIFIED_BY_USER_ID );
		columnNames.add( COLUMN_HALT_PROCESS );
	}

	/**
	 * Appends one value per column in the order of addColumnNames, with the user id in its
	 * database form and the halt flag turned back into a character by DAOHelper.booleanToChar.
	 */
	protected void addColumnValues( ExitPoint po, java.util.List<Object> columnValues ) throws AlraNoException
	{
		columnValues.add( po.getGuid() );
		columnValues.add( po.getLastModified() );
		columnValues.add( ID.getDBValue( po.getLastModifiedByUserId() ) );
		columnValues.add( DAOHelper.booleanToChar( po.getHaltProcess() ) );
	}

	/**
	 * Does no extra work on loaded exit points.
	 */
	public void postLoad( java.util.List<ExitPoint> objectsLoaded ) throws AlraNoException
	{
	}

	protected void preSave( ID<POType.User> userId, java.util.Collection<ExitPoint> objectsToSave, java.util.List<java.util.Map> batchInsertValues ) throws AlraNoException
	{
		super.preSave( userId, objectsToSave, batchInsertValues );
	}

	public String getPOName()
	{
		return MessageCache.getInstance().getMessage( "server.ejb.persistence.dao.ExitPointDAO.po_name" );
	}

	/**
	 * Returns null when the thread's snapshot context holds no summary for this id; otherwise it
	 * reads the version column of the row whose version id matches the summary's, as in select
	 * version from LSW_EXIT_POINT where version_id = ?. Spring's queryForObject throws if that
	 * finds no row or several.
	 */
	public java.math.BigDecimal getVersionNumber( ID<POType.Component.ExitPoint> id) throws AlraNoException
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
	 * Exit points are not looked up by name: this returns null for any name, and getName below
	 * returns null for any exit point.
	 */
	@Override
	public ID<POType.Component.ExitPoint> getIdByName(java.lang.String name) throws AlraNoException {
		return null;
	}

	@Override
	public java.lang.String getName(ExitPoint po) throws AlraNoException {
		return null;
	}

	
	/**
	 * Takes the JDBC template registered under RegistryConstants.JDBC_TEMPLATE, so the registry
	 * must hold it before this constructor runs.
	 */
	public ExitPointDAOAutoGen()
	{
		this( Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE) );
	}

	public ExitPointDAOAutoGen( SimpleJdbcTemplate jdbcTemplate )
	{
		super( jdbcTemplate );
	}


	/**
	 *  EXIT_POINT_ID
	 */
	public static final String COLUMN_EXIT_POINT_ID = "EXIT_POINT_ID";
	/**
	 * Character column read and written through DAOHelper's boolean conversions.
	 */
	public static final String COLUMN_HALT_PROCESS = "HALT_PROCESS";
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
