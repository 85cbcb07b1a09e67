package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.Installation;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;
import com.alvilin.utility.db.QueryUtil;

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * DAO for LSW_INSTALLATION rows. It is unversioned, and the DETAILS column stores the PO's XML
 * state as bytes.
 */
public class InstallationDAOAutoGen extends UnversionedPODAO<POType.Installation, Installation>
{
   // constructors -----------------------------------------------------------

   public InstallationDAOAutoGen()
   {
      // This constructor needs RegistryConstants.JDBC_TEMPLATE to be registered before it runs.
      this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
   }


   public InstallationDAOAutoGen(SimpleJdbcTemplate jdbc)
   {
       super(jdbc);
   }
   
   // constants --------------------------------------------------------------

   public static final String COLUMN_INSTALLATION_ID = "INSTALLATION_ID";
   public static final String COLUMN_SNAPSHOT_ID = "SNAPSHOT_ID";
   public static final String COLUMN_STATUS = "STATUS";
   public static final String COLUMN_DETAILS = "DETAILS";

   /**
    * Return the EnumType for the persistent objects for this DAO.
    */
   public POType.Installation getPOType()
   {
      return POType.Installation;
   }

   /**
    * Returns the table name for persistent object table in database.
    */
   protected String getTableName()
   {
      return "LSW_INSTALLATION";
   }

   /**
    * Returns the id column name for persistent object table in database.
    */
   protected String getIdColumnName()
   {
      return COLUMN_INSTALLATION_ID;
   }

   /**
    * Returns a new instance of the persistent object that this DAO operates on.
    */
   protected Installation createNewPOInstance()
   {
      return new Installation();
   }

   /**
    * Reads a row from ResultSet and populates corresponding persistent
    * object that this DAO operates on.
    */
   protected void readRow(Installation po, ResultSet rs)
         throws SQLException, AlraNoException
   {
      // STATUS is read through QueryUtil.extractInteger rather than getBigDecimal, unlike the
      // other numeric reads in this file.
      po.setStatus(QueryUtil.extractInteger(rs, COLUMN_STATUS));
      po.setInstallationId(ID.get(POType.Installation, rs.getString(COLUMN_INSTALLATION_ID)));
      po.setSnapshotId(ID.get(POType.Snapshot, rs.getString(COLUMN_SNAPSHOT_ID)));
      // DETAILS holds raw XML bytes. postLoad parses them into the PO and then clears the field.
      po.setDetails(DAOHelper.byteArrayToString(rs.getBytes(COLUMN_DETAILS)));
   }

   /**
    * Sets the value for specified column from PO. DAO can override to set the
    * value of id column or version column, it it is automatically generated.
    */
   protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index)
      throws SQLException
   {
      if (COLUMN_INSTALLATION_ID.equals(colName))
         ps.setString(index, (String)value);

      if (COLUMN_SNAPSHOT_ID.equals(colName))
         ps.setString(index, (String)value);

      // The status value is bound with setObject as DECIMAL, so it is not cast to a specific Java
      // type.
      if (COLUMN_STATUS.equals(colName))
        ps.setObject(index, value, java.sql.Types.DECIMAL);

      // The value is passed to QueryUtil.setBytes, so blob binding is not done directly on the
      // PreparedStatement.
      if (COLUMN_DETAILS.equals(colName))
         QueryUtil.setBytes(index, ps, (byte[])value);
   }

   /**
    * Returns the type of the specified column as defined in java.sql.Types
    */
   protected int getColumnType(String colName)
   {
      if (COLUMN_INSTALLATION_ID.equals(colName))
         return Types.CHAR;

      if (COLUMN_SNAPSHOT_ID.equals(colName))
         return Types.CHAR;

      if (COLUMN_STATUS.equals(colName))
         return Types.DECIMAL;

      if (COLUMN_DETAILS.equals(colName))
         return Types.BLOB;

      return -1;
   }

   /**
    * Returns the list of columns this DAO operates on.
    */
   protected void addColumnNames(List<String> columnNames)
   {
      // The order must match addColumnValues by position: status, snapshot id, then details.
      columnNames.add(COLUMN_STATUS);
      columnNames.add(COLUMN_SNAPSHOT_ID);
      columnNames.add(COLUMN_DETAILS);
   }

   /**
    * Adds the values that should be stored in the columns specified by
    * getColumnNames() in the values list passed in as a parameter.
    */
   protected void addColumnValues(Installation po, List<Object> values)
      throws AlraNoException
   {
      values.add(po.getStatus());
      values.add(ID.getDBValue(po.getSnapshotId()));
      // Details are converted from the XML string set in preSave. When preSave set null, this
      // converts that null.
      byte[] details = DAOHelper.stringToByteArray(po.getDetails());
      values.add(details);
   }

   /**
    * This method will be called after the PO is loaded for any extra processing.
    * Extra processing includes any value conversion/fixup/operations after loading
    * the PO with values from DB. The intent is to simplify the logic in readRow().
    */
   @SuppressWarnings("unchecked")
   public void postLoad(List<Installation> pos) throws AlraNoException
   {
      // Every loaded PO with details is rebuilt from its XML. One parse failure aborts the whole
      // batch as a AlraNoException.
      for (Installation po : pos)
      {
         String xml = po.getDetails();
         if (xml != null)
         {
            StringReader sr = new StringReader(xml);
            // Parse the stored details XML without resolving external entities.
            SAXBuilder builder = new SAXBuilder();
            // External entities are turned off, so the stored XML cannot pull in outside content
            // while parsing.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            try
            {
               Document doc = builder.build(sr);
               Element rootElement = doc.getRootElement();
               po.loadXML(rootElement);

            }
            catch (Exception e)
            {
               throw AlraNoException.asAlraNoException(e);
            }
            // The raw XML is dropped once it is applied, so the PO keeps its state only in its
            // loaded fields.
            po.setDetails(null);
         }
      }
   }

   /**
    * This method is called just before a PO is saved to allow additional
    * processing.
    */
   @SuppressWarnings("unchecked")
   protected void preSave(ID<POType.User> userId, Collection<Installation> pos, List<Map> results)
         throws AlraNoException
   {
      // The base preSave runs first. Details are then serialized from the PO's current state, so
      // any earlier value of the details field is overwritten.
      super.preSave(userId, pos, results);
      
      for (Installation po : pos)
      {
         Element root = new Element("data");
         po.saveXML(root);

         // An empty data element with no attributes or children is stored as null rather than as
         // an empty XML document.
         if (root.getAttributes().isEmpty() && root.getChildren().isEmpty())
         {
            po.setDetails(null);
         }
         else
         {
            po.setDetails(XMLUtilities.getXMLAsString(root, false, false, true));
         }
      }
   }

   @SuppressWarnings("unchecked")
   protected void postSave(ID<POType.User> userId, Collection<Installation> pos, List<Map> results)
         throws AlraNoException
   {
      // After save the serialized XML is cleared, matching postLoad, so the field does not hold
      // stale XML.
      super.postSave(userId, pos, results);
      for (Installation po : pos)
      {
         po.setDetails(null);
      }
   }

   public String getPOName()
   {
      return "Installation";
   }
   
   /**
    * This DAO keeps no version information, so it always returns null.
    */
   public BigDecimal getVersionNumber (BigDecimal id ) throws AlraNoException
   {
      // No implementation for given dao
      return null;
   }

   public ID<POType.Installation> getIdByName(String name) throws AlraNoException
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
   public String getName(Installation po) throws AlraNoException
   {
       // No implementation for given dao
       return null;
   }
}
