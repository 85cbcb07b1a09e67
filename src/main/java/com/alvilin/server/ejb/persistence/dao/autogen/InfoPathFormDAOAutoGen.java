package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.InfoPathForm;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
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
 * DAO for InfoPath form rows in LSW_INFOPATH_FORM. It is abstract, and versioned access resolves
 * the data source class reference through the thread's snapshot context, so reads and writes need
 * that context set on the calling thread.
 */
public abstract class InfoPathFormDAOAutoGen extends VersionedRootPODAO<POType.InfoPathForm, InfoPathForm>
{
   // constructors -----------------------------------------------------------

   public InfoPathFormDAOAutoGen()
   {
      // The no-argument constructor takes the shared JDBC template from the Registry, so the
      // registry must hold RegistryConstants.JDBC_TEMPLATE before this DAO is built. The cast
      // fails if it holds something else.
      this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
   }


   public InfoPathFormDAOAutoGen(SimpleJdbcTemplate jdbc)
   {
       super(jdbc);
   }

   // constants --------------------------------------------------------------

   public static final String COLUMN_INFOPATH_FORM_ID = "INFOPATH_FORM_ID";
   public static final String COLUMN_URL = "URL";
   public static final String COLUMN_TEMPLATE_VERSION = "TEMPLATE_VERSION";
   public static final String COLUMN_DATA_SOURCE_CLASS_REF = "DATA_SOURCE_CLASS_REF";
   public static final String COLUMN_NAME = "NAME";
   public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
   public static final String COLUMN_GUID = "GUID";
   public static final String COLUMN_VERSION_ID = "VERSION_ID";
   public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
   public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

   /**
    * Return the EnumType for the persistent objects for this DAO.
    */
   public POType.InfoPathForm getPOType()
   {
      return POType.InfoPathForm;
   }

   /**
    * Returns the table name for persistent object table in database.
    */
   protected String getTableName()
   {
      return "LSW_INFOPATH_FORM";
   }

   /**
    * Returns the id column name for persistent object table in database.
    */
   protected String getIdColumnName()
   {
      return COLUMN_INFOPATH_FORM_ID;
   }

   /**
    * Returns a new instance of the persistent object that this DAO operates on.
    */
   protected InfoPathForm createNewPOInstance()
   {
      return new InfoPathForm();
   }

   /**
    * Reads a row from ResultSet and populates corresponding persistent
    * object that this DAO operates on.
    */
   protected void readRow(InfoPathForm po, ResultSet rs) throws SQLException, AlraNoException {
      // Columns are read by name, so the order here need not match addColumnNames.
      po.setUrl(rs.getString(COLUMN_URL));
      po.setTemplateVersion(rs.getString(COLUMN_TEMPLATE_VERSION));
      po.setName(rs.getString(COLUMN_NAME));
      po.setDescription(rs.getString(COLUMN_DESCRIPTION));
      po.setGuid(rs.getString(COLUMN_GUID));
      po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
      // The id column is read as a string, while the user id below is read as a BigDecimal, so the
      // two IDs come from different database types.
      po.setInfoPathFormId(ID.get(POType.InfoPathForm, rs.getString(COLUMN_INFOPATH_FORM_ID)));      
      po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));

      // The reference is rebuilt from the stored UUID string through the snapshot context active
      // on this thread. With no thread snapshot context this line cannot resolve the TWClass
      // reference.
      po.setDataSourceClassRef(VersionedAccess.get().getThreadSnapshotContext().getReference(POType.TWClass, TWUUID.fromString(rs.getString(COLUMN_DATA_SOURCE_CLASS_REF))));
  }

   /**
    * Sets the value for specified column from PO. DAO can override to set the
    * value of id column or version column, it it is automatically generated.
    */
   protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index)
      throws SQLException
   {
      // Each column is tested separately and none returns early. A name that matches no constant
      // binds nothing and leaves the parameter unset.
      if (COLUMN_INFOPATH_FORM_ID.equals(colName))
        ps.setString(index, (String) value);      
      if (COLUMN_URL.equals(colName))
        ps.setString(index, (String) value);      
      if (COLUMN_TEMPLATE_VERSION.equals(colName))
          ps.setString(index, (String) value);      

      if (COLUMN_DATA_SOURCE_CLASS_REF.equals(colName))
          ps.setString(index, (String) value);      
      if (COLUMN_NAME.equals(colName))
        ps.setString(index, (String) value);      
      if (COLUMN_DESCRIPTION.equals(colName))
        ps.setString(index, (String) value);      
      if (COLUMN_GUID.equals(colName))
          ps.setString(index, (String) value);      
      // VERSION_ID is bound as a string here even though addColumnNames never lists it. The base
      // class must supply both the name and the value when it writes this column.
      if (COLUMN_VERSION_ID.equals(colName)) 
          ps.setString(index, (String) value);      

      if (COLUMN_LAST_MODIFIED.equals(colName))
        ps.setTimestamp(index, (java.sql.Timestamp)value);
      // The value bound here is whatever ID.getDBValue returned in addColumnValues, and it is cast
      // to String. If that returns another type, this cast throws ClassCastException.
      if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
          ps.setString(index, (String) value);      
   }

   /**
    * Returns the type of the specified column as defined in java.sql.Types
    */
   protected int getColumnType(String colName)
   {
      // Every type returned here should agree with the setter chosen in setStatementValue for the
      // same column.
      if (COLUMN_INFOPATH_FORM_ID.equals(colName))
        return Types.CHAR;      
      if (COLUMN_URL.equals(colName))
          return Types.VARCHAR;      
        if (COLUMN_TEMPLATE_VERSION.equals(colName))
            return Types.VARCHAR;      

      if (COLUMN_DATA_SOURCE_CLASS_REF.equals(colName))
          return Types.CHAR;      

        if (COLUMN_NAME.equals(colName))
        return Types.VARCHAR;      
      if (COLUMN_DESCRIPTION.equals(colName))
        return Types.VARCHAR;      
      if (COLUMN_GUID.equals(colName))      
          return Types.VARCHAR;        
      if (COLUMN_VERSION_ID.equals(colName))      
          return Types.VARCHAR;        

      if (COLUMN_LAST_MODIFIED.equals(colName))
        return Types.TIMESTAMP;
      if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
          return Types.CHAR;      

      // -1 means the column is unknown to this DAO.
      return -1;      
   }

   /**
    * Returns the list of columns this DAO operates on.
    *
    */
   protected void addColumnNames(List<String> columnNames)
   {
      // The order of this list must match addColumnValues one for one, because values are paired
      // with names by position. For example, the value at index 7 goes to DATA_SOURCE_CLASS_REF.
      // The id column is left out, and the base class handles it.
      columnNames.add(COLUMN_URL);
      columnNames.add(COLUMN_TEMPLATE_VERSION);
      columnNames.add(COLUMN_NAME);
      columnNames.add(COLUMN_DESCRIPTION);
      columnNames.add(COLUMN_GUID);
      columnNames.add(COLUMN_LAST_MODIFIED);
      columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
      columnNames.add(COLUMN_DATA_SOURCE_CLASS_REF);
   }

   /**
    * Adds the values that should be stored in the columns specified by
    * getColumnNames() in the values list passed in as a parameter.
    */
   protected void addColumnValues(InfoPathForm po, List<Object> values)
      throws AlraNoException
   {
      values.add(po.getUrl());
      values.add(po.getTemplateVersion());
        values.add(po.getName());
         values.add(po.getDescription());
         values.add(po.getGuid());
         
         // Position 5 holds LAST_MODIFIED, which setStatementValue casts to java.sql.Timestamp.
         values.add(po.getLastModified());
         values.add(ID.getDBValue(po.getLastModifiedByUserId()));     
         // The write path uses the mutable snapshot context, while readRow uses the read-only one.
         // Saving therefore needs a mutable context on the thread.
         values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getDataSourceClassRef()));     
      
   }

   /**
    * This method will be called after the PO is loaded for any extra processing.
    * Extra processing includes any value conversion/fixup/operations after loading
    * the PO with values from DB. The intent is to simplify the logic in readRow().
    */
   public void postLoad(List<InfoPathForm> pos)
      throws AlraNoException
   {
   }

   /**
    * This method is called just before a PO is saved to allow additional
    * processing.
    */
   @SuppressWarnings("unchecked")
   protected void preSave(ID<POType.User> userId, Collection<InfoPathForm> pos, List<Map> results)
   throws AlraNoException
   {
       // Only the base behaviour applies, so there is no form-specific preparation before save.
       super.preSave(userId, pos, results);
   }

   public String getPOName()
   {
       // The display name comes from the message cache, so it can differ by locale.
       return MessageCache.getInstance().getMessage(
           "server.ejb.persistence.dao.InfoPathFormDAO.po_name");
   }

   public BigDecimal getVersionNumber(ID<POType.InfoPathForm> id) throws AlraNoException 
   {
      SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();      
      // figure out the version_id column for the PO
      POVersionSummary snapshot = sc.getPOVersionSummary(id);
      // A PO with no version summary in the current snapshot yields null rather than a version
      // number.
      if (snapshot == null) {
         return null;
      }
      else
      {
        String versionId = snapshot.getVersionId().toString();
      
        // The version is looked up by the snapshot's version id, not by the PO id. queryForObject
        // expects exactly one row.
        return this.jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?",  RowMappers.bigDecimalExtractor(1), new Object[] { versionId });
      }
   }
   
    public ID<POType.InfoPathForm> getIdByName(String name) throws AlraNoException
    {
	    // Name lookup is not supported here and always returns null.
	    return null;
    }
    /**
     * Returns the name of the given PO.
     * 
     * @param po
     *            the PO
     * @return String that is the Name of the PO
     * @throws AlraNoException
     */
    public String getName(InfoPathForm po) throws AlraNoException
    {
        return po.getName();
    }
   
}
