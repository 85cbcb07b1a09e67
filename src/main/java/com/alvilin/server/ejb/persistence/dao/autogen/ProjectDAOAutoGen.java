/*
 * Maps Project objects to and from rows of the LSW_PROJECT table by filling in the table-specific
 * hooks of the unversioned DAO base class. On a read, readRow copies each column of a ResultSet
 * row into an instance made by createNewPOInstance. On a write, addColumnNames and addColumnValues
 * build matching ordered lists of columns and values, while setStatementValue and getColumnType
 * bind and type each value by its column name. Yes/no flags are held as single characters and
 * converted with DAOHelper, and reference columns are wrapped into typed IDs on read and unwrapped
 * with ID.getDBValue on write.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.Project;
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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * DAO Implementation for Project POs.
 */

public class ProjectDAOAutoGen  extends UnversionedPODAO<POType.Project, Project> 
{
	/*
	 * Column names of the LSW_PROJECT table.
	 */
	public final static String COLUMN_PROJECT_ID = "PROJECT_ID";
	/**
	 * These constants are the keys that setStatementValue and getColumnType compare against; of
	 * the seventeen, the id column PROJECT_ID is the only one that addColumnNames does not list.
	 */
	public final static String COLUMN_CREATED_BY_USER_ID = "CREATED_BY_USER_ID";
	public final static String COLUMN_CREATED_ON = "CREATED_ON";
	public final static String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
	public final static String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
	public final static String COLUMN_IS_ARCHIVED = "IS_ARCHIVED";
	public final static String COLUMN_ARCHIVED_ON = "ARCHIVED_ON";
	public final static String COLUMN_NAME = "NAME";
	public final static String COLUMN_DESCRIPTION = "DESCRIPTION";
	public final static String COLUMN_SHORT_NAME = "SHORT_NAME";
	public final static String COLUMN_RELEASE_PROCESS_ID = "RELEASE_PROCESS_ID";
	public final static String COLUMN_RELEASE_PROCESS_BRANCH_ID = "RELEASE_PROCESS_BRANCH_ID";
	public final static String COLUMN_IS_TOOLKIT = "IS_TOOLKIT";
	public final static String COLUMN_IS_BRANCHING_ENABLED = "IS_BRANCHING_ENABLED";
	public final static String COLUMN_IS_HIDDEN = "IS_HIDDEN";
	public final static String COLUMN_IS_SYSTEM = "IS_SYSTEM";
	public final static String COLUMN_IS_IMMUTABLE = "IS_IMMUTABLE";

	/**
	 * Takes the JDBC template from the shared Registry entry RegistryConstants.JDBC_TEMPLATE, so
	 * that entry has to be set up before this constructor is used.
	 */
	public ProjectDAOAutoGen()
	{
		this( Registry.getInstance().getObject( RegistryConstants.JDBC_TEMPLATE ) );
	}

	public ProjectDAOAutoGen( SimpleJdbcTemplate jdbcTemplate )
	{
		super(jdbcTemplate);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public POType.Project getPOType()
	{
		return POType.Project;
	}

	protected String getTableName()
	{
		return "LSW_PROJECT";
	}

	/**
	 * Returns the same text as COLUMN_PROJECT_ID, so the two have to be changed together if the
	 * column is renamed.
	 */
	protected String getIdColumnName()
	{
		return "PROJECT_ID";
	}

	@Override
	protected Project createNewPOInstance()
	{
		return new Project();
	}

	/**
	 * Fields are read by column name, so the order of the calls here need not follow
	 * addColumnNames, and SQL NULL timestamps and strings come back from JDBC as null.
	 */
	@Override
	protected void readRow( Project po, ResultSet rs ) throws SQLException, AlraNoException
	{
		po.setCreatedOn( rs.getTimestamp("CREATED_ON") );
		po.setLastModified( rs.getTimestamp("LAST_MODIFIED") );
		po.setArchivedOn( rs.getTimestamp("ARCHIVED_ON") );
		po.setName( rs.getString("NAME") );
		po.setDescription( rs.getString("DESCRIPTION") );
		po.setShortName( rs.getString("SHORT_NAME") );
		// ID.get tags each raw key with the type it refers to; project, process and branch keys
		// are read as strings, while user keys are read as BigDecimal to match their DECIMAL
		// column type.
		po.setProjectId( ID.get( POType.Project, rs.getString("PROJECT_ID") ) );
		po.setCreatedByUserId( ID.get( POType.User, rs.getBigDecimal("CREATED_BY_USER_ID") ) );
		po.setLastModifiedByUserId( ID.get( POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID") ) );
		po.setReleaseProcessId( ID.get( POType.BPD, rs.getString("RELEASE_PROCESS_ID") ) );
		po.setReleaseProcessBranchId( ID.get( POType.Branch, rs.getString("RELEASE_PROCESS_BRANCH_ID") ) );
    	// Flags are stored as one-character strings and turned into booleans by
    	// DAOHelper.charToBoolean, the reverse of the booleanToChar step in addColumnValues.
    	po.setIsArchived( DAOHelper.charToBoolean ( rs.getString("IS_ARCHIVED") ) );
    	po.setIsToolkit( DAOHelper.charToBoolean ( rs.getString("IS_TOOLKIT") ) );
    	po.setIsBranchingEnabled( DAOHelper.charToBoolean ( rs.getString("IS_BRANCHING_ENABLED") ) );
    	po.setIsHidden( DAOHelper.charToBoolean ( rs.getString("IS_HIDDEN") ) );
    	po.setIsSystem( DAOHelper.charToBoolean ( rs.getString("IS_SYSTEM") ) );
    	po.setIsImmutable( DAOHelper.charToBoolean ( rs.getString("IS_IMMUTABLE") ) );
	}

	/**
	 * Binds one value by its column name. The checks are separate ifs rather than else-ifs, but
	 * the names are distinct, so at most one matches, and an unknown name binds nothing. String
	 * and timestamp columns cast the value, so a value of another class fails with
	 * ClassCastException.
	 */
	protected void setStatementValue( PreparedStatement ps, Object val, String colName, int position ) throws SQLException
	{
		if (COLUMN_PROJECT_ID.equals( colName ))
			ps.setString( position, (String)val );
			
		// setObject with an explicit Types.DECIMAL tells the driver the column's numeric type for
		// the user key.
		if (COLUMN_CREATED_BY_USER_ID.equals( colName ))
			ps.setObject( position, val, Types.DECIMAL );
			
		if (COLUMN_CREATED_ON.equals( colName ))
			ps.setTimestamp( position, (Timestamp)val );
			
		if (COLUMN_LAST_MODIFIED.equals( colName ))
			ps.setTimestamp( position, (Timestamp)val );
			
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals( colName ))
			ps.setObject( position, val, Types.DECIMAL );
			
		if (COLUMN_IS_ARCHIVED.equals( colName ))
			ps.setString( position, (String)val );
			
		if (COLUMN_ARCHIVED_ON.equals( colName ))
			ps.setTimestamp( position, (Timestamp)val );
			
		if (COLUMN_NAME.equals( colName ))
			ps.setString( position, (String)val );
			
		// DESCRIPTION is bound as a CLOB rather than a plain string, which matches its type in
		// getColumnType.
		if (COLUMN_DESCRIPTION.equals( colName ))
			ps.setObject( position, val, Types.CLOB );
			
		if (COLUMN_SHORT_NAME.equals( colName ))
			ps.setString( position, (String)val );
			
		if (COLUMN_RELEASE_PROCESS_ID.equals( colName ))
			ps.setString( position, (String)val );
			
		if (COLUMN_RELEASE_PROCESS_BRANCH_ID.equals( colName ))
			ps.setString( position, (String)val );
			
		if (COLUMN_IS_TOOLKIT.equals( colName ))
			ps.setString( position, (String)val );
			
		if (COLUMN_IS_BRANCHING_ENABLED.equals( colName ))
			ps.setString( position, (String)val );
			
		if (COLUMN_IS_HIDDEN.equals( colName ))
			ps.setString( position, (String)val );
			
		if (COLUMN_IS_SYSTEM.equals( colName ))
			ps.setString( position, (String)val );
			
		if (COLUMN_IS_IMMUTABLE.equals( colName ))
			ps.setString( position, (String)val );
			
	}

	/**
	 * Reports the java.sql.Types code for a column name, in line with the binding chosen in
	 * setStatementValue; for example, NAME gives VARCHAR, CREATED_BY_USER_ID gives DECIMAL, and
	 * any unlisted name gives -1.
	 */
	protected int getColumnType( String colName )
	{
		if (COLUMN_PROJECT_ID.equals( colName ))
			return Types.CHAR;
			
		if (COLUMN_CREATED_BY_USER_ID.equals( colName ))
			return Types.DECIMAL;
			
		if (COLUMN_CREATED_ON.equals( colName ))
			return Types.TIMESTAMP;
			
		if (COLUMN_LAST_MODIFIED.equals( colName ))
			return Types.TIMESTAMP;
			
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals( colName ))
			return Types.DECIMAL;
			
		if (COLUMN_IS_ARCHIVED.equals( colName ))
			return Types.CHAR;
			
		if (COLUMN_ARCHIVED_ON.equals( colName ))
			return Types.TIMESTAMP;
			
		if (COLUMN_NAME.equals( colName ))
			return Types.VARCHAR;
			
		if (COLUMN_DESCRIPTION.equals( colName ))
			return Types.CLOB;
			
		if (COLUMN_SHORT_NAME.equals( colName ))
			return Types.VARCHAR;
			
		if (COLUMN_RELEASE_PROCESS_ID.equals( colName ))
			return Types.CHAR;
			
		if (COLUMN_RELEASE_PROCESS_BRANCH_ID.equals( colName ))
			return Types.CHAR;
			
		if (COLUMN_IS_TOOLKIT.equals( colName ))
			return Types.CHAR;
			
		if (COLUMN_IS_BRANCHING_ENABLED.equals( colName ))
			return Types.CHAR;
			
		if (COLUMN_IS_HIDDEN.equals( colName ))
			return Types.CHAR;
			
		if (COLUMN_IS_SYSTEM.equals( colName ))
			return Types.CHAR;
			
		if (COLUMN_IS_IMMUTABLE.equals( colName ))
			return Types.CHAR;
			
		// unknown column
		return -1;
	}

	/**
	 * Appends the sixteen non-id columns; addColumnValues has to append its values in exactly this
	 * order, because position is the only link between a name in this list and its value in the
	 * other.
	 */
	protected void addColumnNames( List<String> colNames )
	{
	 
		colNames.add( "CREATED_ON" );
		colNames.add( "LAST_MODIFIED" );
		colNames.add( "ARCHIVED_ON" );
		colNames.add( "NAME" );
		colNames.add( "DESCRIPTION" );
		colNames.add( "SHORT_NAME" );
		colNames.add( "CREATED_BY_USER_ID" );
		colNames.add( "LAST_MODIFIED_BY_USER_ID" );
		colNames.add( "RELEASE_PROCESS_ID" );
		colNames.add( "RELEASE_PROCESS_BRANCH_ID" );
		colNames.add( "IS_ARCHIVED" );
		colNames.add( "IS_TOOLKIT" );
		colNames.add( "IS_BRANCHING_ENABLED" );
		colNames.add( "IS_HIDDEN" );
		colNames.add( "IS_SYSTEM" );
		colNames.add( "IS_IMMUTABLE" );
	}

	/**
	 * Appends one value per column in the order set by addColumnNames: six plain fields, then four
	 * unwrapped IDs, then six flags.
	 */
	@Override
	protected void addColumnValues( Project po, List<Object> vals ) throws AlraNoException
	{
		vals.add( po.getCreatedOn() );
		vals.add( po.getLastModified() );
		vals.add( po.getArchivedOn() );
		vals.add( po.getName() );
		vals.add( po.getDescription() );
		vals.add( po.getShortName() );
		// ID.getDBValue turns each typed ID back into the raw key stored in its column.
		vals.add( ID.getDBValue( po.getCreatedByUserId() ) );
		vals.add( ID.getDBValue( po.getLastModifiedByUserId() ) );
		vals.add( ID.getDBValue( po.getReleaseProcessId() ) );
		vals.add( ID.getDBValue( po.getReleaseProcessBranchId() ) );
		// booleanToChar gives the one-character form that readRow later turns back with
		// charToBoolean.
		vals.add( DAOHelper.booleanToChar ( po.getIsArchived() ) );
		vals.add( DAOHelper.booleanToChar ( po.getIsToolkit() ) );
		vals.add( DAOHelper.booleanToChar ( po.getIsBranchingEnabled() ) );
		vals.add( DAOHelper.booleanToChar ( po.getIsHidden() ) );
		vals.add( DAOHelper.booleanToChar ( po.getIsSystem() ) );
		vals.add( DAOHelper.booleanToChar ( po.getIsImmutable() ) );
	}

    /**
     * Does no extra work after loading, so the loaded list stays as read.
     */
    public void postLoad(List<Project> pos) throws AlraNoException
    {
       
    }
    
    /**
     * Adds nothing of its own and hands save preparation to the base class.
     */
    @Override
    protected void preSave(ID<POType.User> userId, Collection<Project> pos, List<Map> mods) throws AlraNoException
    {
    	super.preSave(userId, pos, mods);
    	
    }
    /**
     * Returns the fixed text Project rather than looking it up in MessageCache as the dependency
     * DAO does.
     */
    public String getPOName()
    {
        return "Project";
    }
	
    /**
     * {@inheritDoc}
     */
    @Override
    public String getName(Project po) throws AlraNoException
    {
        // Returns null for every project instead of reading a field.
        return null;
    }	
	
	
    /**
     * {@inheritDoc}
     */
	public BigDecimal getVersionNumber( BigDecimal versionId ) throws AlraNoException
	{
		// Returns null for any version id.
		return null;
	}
	
    /**
     * {@inheritDoc}
     */
	public ID<POType.Project> getIdByName( String name ) throws AlraNoException
	{
		// Returns null for any name without making a lookup.
		return null;
	}
	
}
