package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.Launcher;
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
 * DAO for LSW_LAUNCHER rows. It is unversioned, and all of its columns map directly to PO fields
 * with no extra processing on load or save.
 */
public class LauncherDAOAutoGen extends UnversionedPODAO<POType.Launcher, Launcher>
{
   // constructors -----------------------------------------------------------

   public LauncherDAOAutoGen()
   {
      // This constructor needs RegistryConstants.JDBC_TEMPLATE to be registered before it runs.
      this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
   }


   public LauncherDAOAutoGen(SimpleJdbcTemplate jdbc)
   {
       super(jdbc);
   }
   
   // constants --------------------------------------------------------------

   public static final String COLUMN_LAUNCHER_ID = "LAUNCHER_ID";
   public static final String COLUMN_NAME = "NAME";
   public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
   public static final String COLUMN_SEQ = "SEQ";
   public static final String COLUMN_USER_ID = "USER_ID";
   public static final String COLUMN_CMD = "CMD";
   public static final String COLUMN_CMD_TYPE = "CMD_TYPE";

   /**
    * Return the EnumType for the persistent objects for this DAO.
    */
   public POType.Launcher getPOType()
   {
      return POType.Launcher;
   }

   /**
    * Returns the table name for persistent object table in database.
    */
   protected String getTableName()
   {
      return "LSW_LAUNCHER";
   }

   /**
    * Returns the id column name for persistent object table in database.
    */
   protected String getIdColumnName()
   {
      return COLUMN_LAUNCHER_ID;
   }

   /**
    * Returns a new instance of the persistent object that this DAO operates on.
    */
   protected Launcher createNewPOInstance()
   {
      return new Launcher();
   }

   /**
    * Reads a row from ResultSet and populates corresponding persistent
    * object that this DAO operates on.
    */
   protected void readRow(Launcher po, ResultSet rs)
         throws SQLException, AlraNoException
   {
      po.setName(rs.getString(COLUMN_NAME));
      po.setDescription(rs.getString(COLUMN_DESCRIPTION));
      // SEQ, USER_ID and CMD_TYPE are kept as plain BigDecimal values. In particular, USER_ID is
      // not wrapped in an ID as it is in the other DAOs.
      po.setSeq(rs.getBigDecimal(COLUMN_SEQ));
      po.setUserId(rs.getBigDecimal(COLUMN_USER_ID));
      po.setCmd(rs.getString(COLUMN_CMD));
      po.setCmdType(rs.getBigDecimal(COLUMN_CMD_TYPE));
      // The id is read as a string and typed as a Launcher ID.
      po.setLauncherId(ID.get(POType.Launcher, rs.getString(COLUMN_LAUNCHER_ID)));
   }

   /**
    * Sets the value for specified column from PO. DAO can override to set the
    * value of id column or version column, it it is automatically generated.
    */
   protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index)
      throws SQLException
   {
      // None of these branches returns early, and an unknown column binds nothing.
      if (COLUMN_LAUNCHER_ID.equals(colName))
         ps.setString(index, (String)value);
      
      if (COLUMN_NAME.equals(colName))
         ps.setString(index, (String)value);
      
      if (COLUMN_DESCRIPTION.equals(colName))
         ps.setString(index, (String)value);
      
      // The DECIMAL columns are bound with setObject, which also accepts a null BigDecimal.
      if (COLUMN_SEQ.equals(colName))
        ps.setObject(index, value, java.sql.Types.DECIMAL);
      
      if (COLUMN_USER_ID.equals(colName))
        ps.setObject(index, value, java.sql.Types.DECIMAL);
      
      if (COLUMN_CMD.equals(colName))
         ps.setString(index, (String)value);
      
      if (COLUMN_CMD_TYPE.equals(colName))
        ps.setObject(index, value, java.sql.Types.DECIMAL);
      
   }

   /**
    * Returns the type of the specified column as defined in java.sql.Types
    */
   protected int getColumnType(String colName)
   {
      if (COLUMN_LAUNCHER_ID.equals(colName))
         return Types.CHAR;
      
      if (COLUMN_NAME.equals(colName))
         return Types.VARCHAR;
      
      if (COLUMN_DESCRIPTION.equals(colName))
         return Types.VARCHAR;
      
      if (COLUMN_SEQ.equals(colName))
         return Types.DECIMAL;

      if (COLUMN_USER_ID.equals(colName))
         return Types.DECIMAL;
      
      if (COLUMN_CMD.equals(colName))
         return Types.VARCHAR;
      
      if (COLUMN_CMD_TYPE.equals(colName))
         return Types.DECIMAL;

      // -1 means the column is unknown to this DAO.
      return -1;
   }

   /**
    * Returns the list of columns this DAO operates on.
    */
   protected void addColumnNames(List<String> columnNames)
   {
      // The order must match addColumnValues by position. LAUNCHER_ID is left out because the base
      // class handles the id column.
      columnNames.add(COLUMN_NAME);
      columnNames.add(COLUMN_DESCRIPTION);
      columnNames.add(COLUMN_SEQ);
      columnNames.add(COLUMN_USER_ID);
      columnNames.add(COLUMN_CMD);
      columnNames.add(COLUMN_CMD_TYPE);
   }

   /**
    * Adds the values that should be stored in the columns specified by
    * getColumnNames() in the values list passed in as a parameter.
    */
   protected void addColumnValues(Launcher po, List<Object> values)
      throws AlraNoException
   {
      values.add(po.getName());
      values.add(po.getDescription());
      values.add(po.getSeq());
      // The user id is stored as its raw BigDecimal with no ID conversion.
      values.add(po.getUserId());
      values.add(po.getCmd());
      values.add(po.getCmdType());
   }

   /**
    * This method will be called after the PO is loaded for any extra processing.
    * Extra processing includes any value conversion/fixup/operations after loading
    * the PO with values from DB. The intent is to simplify the logic in readRow().
    */
   public void postLoad(List<Launcher> pos) throws AlraNoException 
   {
   }

   /**
    * This method is called just before a PO is saved to allow additional
    * processing.
    */
   @SuppressWarnings("unchecked")
   protected void preSave(ID<POType.User> userId, Collection<Launcher> pos, List<Map> results) 
         throws AlraNoException    
   {      
      // Only the base behaviour applies, so nothing launcher-specific happens before save.
      super.preSave(userId, pos, results);
   }
   
   public String getPOName()
   {
      return "Launcher";
   }
   
   /**
    * This DAO keeps no version information, so it always returns null.
    */
   public BigDecimal getVersionNumber (BigDecimal id ) throws AlraNoException
   {
      // No implementation for given dao
      return null;
   }

   /**
    * Name lookup is not supported here and always returns null.
    */
   public ID<POType.Launcher> getIdByName(String name) throws AlraNoException
   {
      // This DAO doesn't have name support
      return null;  
   }
   /**
    * Returns the name of the given PO; this DAO has no name support and
    * always returns null.
    * 
    * @param po
    *            the PO
    * @return always null
    * @throws AlraNoException
    */
   public String getName(Launcher po) throws AlraNoException
   {
       // No implementation for given dao
       return null;
   }
}
