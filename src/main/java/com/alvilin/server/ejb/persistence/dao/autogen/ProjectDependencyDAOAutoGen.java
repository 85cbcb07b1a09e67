/*
 * Maps ProjectDependency objects to and from rows of LSW_PROJECT_DEPENDENCY for the versioned root
 * DAO base class; because the class is abstract, a subclass supplies whatever the base still
 * requires. readRow fills a new instance from a row, addColumnNames and addColumnValues build
 * parallel lists for writing, and setStatementValue and getColumnType bind and type values by
 * column name. getVersionNumber takes the dependency's version summary from the calling thread's
 * snapshot context and then queries the stored version number.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.ProjectDependency;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.VersionedRootPODAO;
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

/**
 * DAO Implementation for ProjectDependency POs.
 */

public abstract  class ProjectDependencyDAOAutoGen  extends VersionedRootPODAO<POType.ProjectDependency, ProjectDependency> 
{
	/*
	 * Column names of the LSW_PROJECT_DEPENDENCY table.
	 */
	public final static String COLUMN_PROJECT_DEPENDENCY_ID = "PROJECT_DEPENDENCY_ID";
	/**
	 * These are the keys for setStatementValue and getColumnType; PROJECT_DEPENDENCY_ID and
	 * VERSION_ID have binding and type entries but are not in the list built by addColumnNames.
	 */
	public final static String COLUMN_LATEST_SNAPSHOT_SEQ_NUM = "LATEST_SNAPSHOT_SEQ_NUM";
	public final static String COLUMN_RANK = "RANK";
	public final static String COLUMN_TARGET_SNAPSHOT_ID = "TARGET_SNAPSHOT_ID";
	public final static String COLUMN_IS_SYSTEM = "IS_SYSTEM";
	public final static String COLUMN_IS_ACTIVE = "IS_ACTIVE";
	public final static String COLUMN_NAME = "NAME";
	public final static String COLUMN_DESCRIPTION = "DESCRIPTION";
	public final static String COLUMN_VERSION_ID = "VERSION_ID";
	public final static String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
	public final static String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

	/**
	 * Takes the template from the Registry entry RegistryConstants.JDBC_TEMPLATE, which has to be
	 * set up before this constructor is used.
	 */
	public ProjectDependencyDAOAutoGen()
	{
		this( Registry.getInstance().getObject( RegistryConstants.JDBC_TEMPLATE ) );
	}

	public ProjectDependencyDAOAutoGen( SimpleJdbcTemplate jdbcTemplate )
	{
		super(jdbcTemplate);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public POType.ProjectDependency getPOType()
	{
		return POType.ProjectDependency;
	}

	@Override
	protected String getTableName()
	{
		return "LSW_PROJECT_DEPENDENCY";
	}

	@Override
	protected String getIdColumnName()
	{
		// Has to stay equal to COLUMN_PROJECT_DEPENDENCY_ID.
		return "PROJECT_DEPENDENCY_ID";
	}

	@Override
	protected ProjectDependency createNewPOInstance()
	{
		return new ProjectDependency();
	}

	@Override
	protected void readRow( ProjectDependency po, ResultSet rs ) throws SQLException, AlraNoException
	{
		// getLong yields 0 when the column is SQL NULL, so a missing sequence number reads as 0.
		po.setLatestSnapshotSeqNum( rs.getLong("LATEST_SNAPSHOT_SEQ_NUM") );
		// RANK is kept as a BigDecimal, so its exact decimal value is carried over unchanged.
		po.setRank( rs.getBigDecimal("RANK") );
		po.setName( rs.getString("NAME") );
		po.setDescription( rs.getString("DESCRIPTION") );
		po.setLastModified( rs.getTimestamp("LAST_MODIFIED") );
		// The dependency's own key and the target snapshot key are read as strings, while the user
		// key is read as BigDecimal before ID.get tags it.
		po.setProjectDependencyId( ID.get( POType.ProjectDependency, rs.getString("PROJECT_DEPENDENCY_ID") ) );
		po.setTargetSnapshotId( ID.get( POType.Snapshot, rs.getString("TARGET_SNAPSHOT_ID") ) );
		po.setLastModifiedByUserId( ID.get( POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID") ) );
    	// The two flags are one-character strings that charToBoolean turns into booleans.
    	po.setIsSystem( DAOHelper.charToBoolean ( rs.getString("IS_SYSTEM") ) );
    	po.setIsActive( DAOHelper.charToBoolean ( rs.getString("IS_ACTIVE") ) );
	}

	/**
	 * Binds by column name; a name that matches none of the checks binds nothing.
	 */
	@Override
	protected void setStatementValue( PreparedStatement ps, Object val, String colName, int position ) throws SQLException
	{
		if (COLUMN_PROJECT_DEPENDENCY_ID.equals( colName ))
			ps.setString( position, (String)val );
			
		// The sequence number and the rank go through setObject with Types.DECIMAL, so the driver
		// converts each value to the column's numeric type.
		if (COLUMN_LATEST_SNAPSHOT_SEQ_NUM.equals( colName ))
			ps.setObject( position, val, Types.DECIMAL );
			
		if (COLUMN_RANK.equals( colName ))
			ps.setObject( position, val, Types.DECIMAL );
			
		if (COLUMN_TARGET_SNAPSHOT_ID.equals( colName ))
			ps.setString( position, (String)val );
			
		if (COLUMN_IS_SYSTEM.equals( colName ))
			ps.setString( position, (String)val );
			
		if (COLUMN_IS_ACTIVE.equals( colName ))
			ps.setString( position, (String)val );
			
		if (COLUMN_NAME.equals( colName ))
			ps.setString( position, (String)val );
			
		if (COLUMN_DESCRIPTION.equals( colName ))
			ps.setString( position, (String)val );
			
		if (COLUMN_VERSION_ID.equals( colName ))
			ps.setString( position, (String)val );
			
		if (COLUMN_LAST_MODIFIED.equals( colName ))
			ps.setTimestamp( position, (Timestamp)val );
			
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals( colName ))
			ps.setString( position, (String)val );
			
	}

	/**
	 * Gives the java.sql.Types code for each column name, with -1 for any unlisted name; for
	 * example, RANK gives DECIMAL and NAME gives VARCHAR.
	 */
	@Override
	protected int getColumnType( String colName )
	{
		if (COLUMN_PROJECT_DEPENDENCY_ID.equals( colName ))
			return Types.CHAR;
			
		if (COLUMN_LATEST_SNAPSHOT_SEQ_NUM.equals( colName ))
			return Types.DECIMAL;
			
		if (COLUMN_RANK.equals( colName ))
			return Types.DECIMAL;
			
		if (COLUMN_TARGET_SNAPSHOT_ID.equals( colName ))
			return Types.CHAR;
			
		if (COLUMN_IS_SYSTEM.equals( colName ))
			return Types.CHAR;
			
		if (COLUMN_IS_ACTIVE.equals( colName ))
			return Types.CHAR;
			
		if (COLUMN_NAME.equals( colName ))
			return Types.VARCHAR;
			
		if (COLUMN_DESCRIPTION.equals( colName ))
			return Types.VARCHAR;
			
		if (COLUMN_VERSION_ID.equals( colName ))
			return Types.VARCHAR;
			
		if (COLUMN_LAST_MODIFIED.equals( colName ))
			return Types.TIMESTAMP;
			
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals( colName ))
			return Types.CHAR;
			
		// unknown column
		return -1;
	}

	/**
	 * Appends nine columns, and addColumnValues has to add its values in this same order.
	 */
	@Override
	protected void addColumnNames( List<String> colNames )
	{
	 
		colNames.add( "LATEST_SNAPSHOT_SEQ_NUM" );
		colNames.add( "RANK" );
		colNames.add( "NAME" );
		colNames.add( "DESCRIPTION" );
		colNames.add( "LAST_MODIFIED" );
		colNames.add( "TARGET_SNAPSHOT_ID" );
		colNames.add( "LAST_MODIFIED_BY_USER_ID" );
		colNames.add( "IS_SYSTEM" );
		colNames.add( "IS_ACTIVE" );
	}

	/**
	 * Adds values in the order of addColumnNames: five plain fields, then two unwrapped IDs, then
	 * two flags.
	 */
	@Override
	protected void addColumnValues( ProjectDependency po, List<Object> vals ) throws AlraNoException
	{
		vals.add( po.getLatestSnapshotSeqNum() );
		vals.add( po.getRank() );
		vals.add( po.getName() );
		vals.add( po.getDescription() );
		vals.add( po.getLastModified() );
		vals.add( ID.getDBValue( po.getTargetSnapshotId() ) );
		vals.add( ID.getDBValue( po.getLastModifiedByUserId() ) );
		vals.add( DAOHelper.booleanToChar ( po.getIsSystem() ) );
		vals.add( DAOHelper.booleanToChar ( po.getIsActive() ) );
	}

    /**
     * Does nothing after loading.
     */
    @Override
    public void postLoad(List<ProjectDependency> pos) throws AlraNoException
    {
       
    }
    
    @Override
    protected void preSave(ID<POType.User> userId, Collection<ProjectDependency> pos, List<Map> mods) throws AlraNoException
    {
    	// Leaves save preparation to the base class.
    	super.preSave(userId, pos, mods);
    	
    }
    @Override
    public String getPOName()
    {
        // The display name comes from MessageCache under a fixed key rather than from a literal.
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.ProjectDependencyDAO.po_name");
    }
	
	/**
	 * Finds a dependency's version number as seen by the current thread's snapshot. If the
	 * dependency is absent from that snapshot's summary, the result is null; otherwise the
	 * summary's version id selects a row of this table, and the version column of that row is
	 * returned.
	 */
	public BigDecimal getVersionNumber( ID<POType.ProjectDependency> uuid ) throws AlraNoException
	{
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(uuid);
    	
        // A null summary ends the lookup with null before any query runs.
        if (snapshot == null) return null;
        
        // The version id is converted to its string form to serve as the query parameter.
        String versionId = snapshot.getVersionId().toString();
                
        // The table name is joined into the SQL text, while the version id is bound through the
        // placeholder; Spring's queryForObject expects exactly one row and throws if it finds none
        // or several.
        return jdbc.queryForObject("select version from "+getTableName()+" where version_id = ?", 
                       RowMappers.bigDecimalExtractor(1), new Object[] {versionId});

	}

    /**
     * {@inheritDoc}
     */
    @Override
    public ID<POType.ProjectDependency> getIdByName(String name) throws AlraNoException
    {
        // Returns null for any name.
        return null;
    }
    
	
    /**
     * {@inheritDoc}
     */
	@Override
	public String getName(ProjectDependency po) throws AlraNoException
	{
		// Returns the name field that readRow filled from the NAME column.
		return po.getName();	}
	
}
