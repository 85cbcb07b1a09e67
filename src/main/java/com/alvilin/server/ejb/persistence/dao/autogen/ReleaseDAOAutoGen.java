/*
 * Maps rows of the LSW_RELEASE table to Release objects and back for an unversioned persistence
 * base class. readRow fills a new Release from a result row. addColumnNames and addColumnValues
 * supply the columns and values for a save, matched by position, and getColumnType and
 * setStatementValue give each column's SQL type and binding. The creating user and the snapshot
 * are kept as typed IDs and turned into raw database values with ID.getDBValue.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.Release;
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

public class ReleaseDAOAutoGen extends UnversionedPODAO<POType.Release, Release> 
{
	public static final String COLUMN_RELEASE_ID = "RELEASE_ID";

	public static final String COLUMN_CREATED_BY_USER_ID = "CREATED_BY_USER_ID";

	public static final String COLUMN_CREATED_ON = "CREATED_ON";

	public static final String COLUMN_SNAPSHOT_ID = "SNAPSHOT_ID";

  public ReleaseDAOAutoGen()
  {
  	// Takes the shared SimpleJdbcTemplate from the Registry under RegistryConstants.JDBC_TEMPLATE.
  	this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
  }
    
  public ReleaseDAOAutoGen(SimpleJdbcTemplate jdbc)
  {
  	super(jdbc);
  }
  
  public POType.Release getPOType()
  {
  	return POType.Release;
  }

  protected String getTableName()
  {
    return "LSW_RELEASE";
  }

  protected String getIdColumnName()
  {
    return "RELEASE_ID";
  }


	protected Release createNewPOInstance()
	{
		return new Release();
	}
	
	protected void readRow(Release po, ResultSet rs) throws SQLException, AlraNoException
	{
  po.setCreatedOn(rs.getTimestamp("CREATED_ON"));
  // RELEASE_ID and SNAPSHOT_ID are read as strings and CREATED_BY_USER_ID as a decimal, matching
  // the CHAR and DECIMAL types in getColumnType.
  po.setReleaseId(ID.get(POType.Release, rs.getString("RELEASE_ID")));
  po.setCreatedByUserId(ID.get(POType.User, rs.getBigDecimal("CREATED_BY_USER_ID")));
  po.setSnapshotId(ID.get(POType.Snapshot, rs.getString("SNAPSHOT_ID")));

  }
	
  /**
   * At most one branch matches a given name, and an unknown name binds nothing. CREATED_BY_USER_ID
   * goes through setObject with DECIMAL, so the raw value from ID.getDBValue is passed without a
   * cast.
   */
  protected void setStatementValue(PreparedStatement ps, Object object, String name, int index) throws SQLException
  {
    if (COLUMN_RELEASE_ID.equals(name))
    {
      ps.setString(index, (java.lang.String)object);
    }
    if (COLUMN_CREATED_BY_USER_ID.equals(name))
    {
      ps.setObject(index, object, Types.DECIMAL);
    }
    if (COLUMN_CREATED_ON.equals(name))
    {
      ps.setTimestamp(index, (java.sql.Timestamp)object);
    }
    if (COLUMN_SNAPSHOT_ID.equals(name))
    {
      ps.setString(index, (java.lang.String)object);
    }
 
  }

  protected int getColumnType(String name)
  {
    if (COLUMN_RELEASE_ID.equals(name))
    {
      return Types.CHAR;
    }
    if (COLUMN_CREATED_BY_USER_ID.equals(name))
    {
      return Types.DECIMAL;
    }
    if (COLUMN_CREATED_ON.equals(name))
    {
      return Types.TIMESTAMP;
    }
    if (COLUMN_SNAPSHOT_ID.equals(name))
    {
      return Types.CHAR;
    }
 
		// -1 marks a name that is not a column of this table.
		return -1;
  }

  /**
   * RELEASE_ID, the key named by getIdColumnName, is not listed. The order here must match
   * addColumnValues position for position.
   */
  protected void addColumnNames(List<String> names)
  {
  names.add(COLUMN_CREATED_ON);
  names.add(COLUMN_CREATED_BY_USER_ID);
  names.add(COLUMN_SNAPSHOT_ID);


  }
  
	protected void addColumnValues(Release po, List<Object> values) throws AlraNoException
	{
  values.add(po.getCreatedOn());
  // ID.getDBValue unwraps each typed ID into the raw value the column stores.
  values.add(ID.getDBValue(po.getCreatedByUserId()));
  values.add(ID.getDBValue(po.getSnapshotId()));


  }

  public void postLoad(List<Release> pos) throws AlraNoException
  {
    // stub
  }
  
	@Override
	protected void preSave(ID<POType.User> loggedInUserId, Collection<Release> toBeSaved, List<Map> providerSpecificFields)
	throws AlraNoException
	{
		super.preSave(loggedInUserId, toBeSaved, providerSpecificFields);
		
	}

  public String getPOName() {
    return "Release";
  }
  

  /**
   * Returns null for every id, as getIdByName and getName do for every input.
   */
  public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
    return null;
  }

  public ID<POType.Release> getIdByName(String name) throws AlraNoException {
      return null;
  }

  public String getName(Release obj) throws AlraNoException {
      return null;
  }
	
    
}
