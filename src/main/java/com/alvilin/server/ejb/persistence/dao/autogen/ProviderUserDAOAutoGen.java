/*
 * Maps rows of the LSW_USR table to ProviderUser objects and back for an unversioned persistence
 * base class. Reads go through createNewPOInstance and readRow. Writes go through addColumnNames
 * and addColumnValues, whose lists line up position by position, while getColumnType and
 * setStatementValue give the SQL type and the binding for a column by its name. The USER_ID key is
 * kept apart from the other columns and named through getIdColumnName. IS_DISABLED is stored as a
 * character and turned to and from a boolean through DAOHelper.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.ProviderUser;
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

public class ProviderUserDAOAutoGen extends UnversionedPODAO<POType.ProviderUser, ProviderUser> 
{
	public static final String COLUMN_USER_ID = "USER_ID";

	public static final String COLUMN_USER_NAME = "USER_NAME";

	public static final String COLUMN_PASSWD = "PASSWD";

	public static final String COLUMN_FULL_NAME = "FULL_NAME";

	public static final String COLUMN_IS_DISABLED = "IS_DISABLED";

	public static final String COLUMN_LAST_LOGIN_DATETIME = "LAST_LOGIN_DATETIME";

	public static final String COLUMN_OLD_PASSWORDS = "OLD_PASSWORDS";

  /**
   * Takes the shared SimpleJdbcTemplate from the Registry under RegistryConstants.JDBC_TEMPLATE,
   * while the second constructor accepts one passed in directly.
   */
  public ProviderUserDAOAutoGen()
  {
  	this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
  }
    
  public ProviderUserDAOAutoGen(SimpleJdbcTemplate jdbc)
  {
  	super(jdbc);
  }
  
  public POType.ProviderUser getPOType()
  {
  	return POType.ProviderUser;
  }

  protected String getTableName()
  {
    return "LSW_USR";
  }

  protected String getIdColumnName()
  {
    return "USER_ID";
  }


	protected ProviderUser createNewPOInstance()
	{
		return new ProviderUser();
	}
	
	protected void readRow(ProviderUser po, ResultSet rs) throws SQLException, AlraNoException
	{
  po.setUserName(rs.getString("USER_NAME"));
  po.setPasswd(rs.getString("PASSWD"));
  po.setFullName(rs.getString("FULL_NAME"));
  po.setLastLoginDatetime(rs.getTimestamp("LAST_LOGIN_DATETIME"));
  po.setOldPasswords(rs.getString("OLD_PASSWORDS"));

  // The numeric key is wrapped as a typed ProviderUser ID rather than left as a raw BigDecimal.
  po.setUserId(ID.get(POType.ProviderUser, rs.getBigDecimal("USER_ID")));
  // IS_DISABLED holds a character flag, and charToBoolean turns it into the boolean the object
  // keeps, the reverse of booleanToChar used on save.
  po.setIsDisabled(DAOHelper.charToBoolean(rs.getString("IS_DISABLED")));




  }
	
  /**
   * Binds one value by column name, and because the names are distinct at most one branch runs. A
   * name not listed here binds nothing. The value must already have the Java type the branch casts
   * to, for example a String for IS_DISABLED, which is why addColumnValues converts the flag
   * first.
   */
  protected void setStatementValue(PreparedStatement ps, Object object, String name, int index) throws SQLException
  {
    if (COLUMN_USER_ID.equals(name))
    {
      ps.setObject(index, object, Types.DECIMAL);
    }
    if (COLUMN_USER_NAME.equals(name))
    {
      ps.setString(index, (java.lang.String)object);
    }
    if (COLUMN_PASSWD.equals(name))
    {
      ps.setString(index, (java.lang.String)object);
    }
    if (COLUMN_FULL_NAME.equals(name))
    {
      ps.setString(index, (java.lang.String)object);
    }
    if (COLUMN_IS_DISABLED.equals(name))
    {
      ps.setString(index, (java.lang.String)object);
    }
    if (COLUMN_LAST_LOGIN_DATETIME.equals(name))
    {
      ps.setTimestamp(index, (java.sql.Timestamp)object);
    }
    if (COLUMN_OLD_PASSWORDS.equals(name))
    {
      ps.setString(index, (java.lang.String)object);
    }
 
  }

  /**
   * Returns -1 for any name that is not one of this table's columns.
   */
  protected int getColumnType(String name)
  {
    if (COLUMN_USER_ID.equals(name))
    {
      return Types.DECIMAL;
    }
    if (COLUMN_USER_NAME.equals(name))
    {
      return Types.VARCHAR;
    }
    if (COLUMN_PASSWD.equals(name))
    {
      return Types.VARCHAR;
    }
    if (COLUMN_FULL_NAME.equals(name))
    {
      return Types.VARCHAR;
    }
    if (COLUMN_IS_DISABLED.equals(name))
    {
      return Types.CHAR;
    }
    if (COLUMN_LAST_LOGIN_DATETIME.equals(name))
    {
      return Types.TIMESTAMP;
    }
    if (COLUMN_OLD_PASSWORDS.equals(name))
    {
      return Types.VARCHAR;
    }
 
		return -1;
  }

  /**
   * Only the non-key columns are listed, so USER_ID is left out, and this order is the one
   * addColumnValues must follow.
   */
  protected void addColumnNames(List<String> names)
  {
  names.add(COLUMN_USER_NAME);
  names.add(COLUMN_PASSWD);
  names.add(COLUMN_FULL_NAME);
  names.add(COLUMN_LAST_LOGIN_DATETIME);
  names.add(COLUMN_OLD_PASSWORDS);

  names.add(COLUMN_IS_DISABLED);

  }
  
	/**
	 * Position i here pairs with position i in addColumnNames, so adding or moving a column means
	 * changing both methods together. IS_DISABLED is last in both.
	 */
	protected void addColumnValues(ProviderUser po, List<Object> values) throws AlraNoException
	{
  values.add(po.getUserName());
  values.add(po.getPasswd());
  values.add(po.getFullName());
  values.add(po.getLastLoginDatetime());
  values.add(po.getOldPasswords());

  values.add(DAOHelper.booleanToChar(po.getIsDisabled()));


  }

  public void postLoad(List<ProviderUser> pos) throws AlraNoException
  {
    // stub
  }
  
	@Override
	protected void preSave(ID<POType.User> loggedInUserId, Collection<ProviderUser> toBeSaved, List<Map> providerSpecificFields)
	throws AlraNoException
	{
		super.preSave(loggedInUserId, toBeSaved, providerSpecificFields);
		
	}

  public String getPOName() {
    return "ProviderUser";
  }
  

  /**
   * Returns null for every id, as getIdByName and getName below do for every input.
   */
  public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
    return null;
  }

  public ID<POType.ProviderUser> getIdByName(String name) throws AlraNoException {
      return null;
  }

  public String getName(ProviderUser obj) throws AlraNoException {
      return null;
  }
	
    
}
