/*
 * Maps resource bundle keys to rows of LSW_RESOURCE_BUNDLE_KEY. Each row holds a key, a value and
 * the id of its parent bundle in RESOURCE_BUNDLE_ID. readRow turns a row into a key object. The
 * column lists, setStatementValue and getColumnType describe how each column is written and bound.
 * A key has no children of its own, so postLoad does nothing and no save or removal cascade is
 * defined. The version number of a key is looked up through the snapshot context of the current
 * thread, the same way as for the other versioned types.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.TWResourceBundleKey;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.POType.ResourceBundleKey;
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

public abstract class TWResourceBundleKeyDAOAutoGen extends VersionedPODAO<POType.ResourceBundleKey, TWResourceBundleKey>
{

   /**
    * These names are compared with equals, which is case-sensitive, in setStatementValue and
    * getColumnType. AKEY is the column that holds the key text.
    */
   public static final String COLUMN_RESOURCE_BUNDLE_KEY_ID = "RESOURCE_BUNDLE_KEY_ID";
   public static final String COLUMN_RESOURCE_BUNDLE_ID = "RESOURCE_BUNDLE_ID";
   public static final String COLUMN_AKEY = "AKEY";
   public static final String COLUMN_VALUE = "VALUE";
   public static final String COLUMN_GUID = "GUID";
   public static final String COLUMN_VERSION_ID = "VERSION_ID";
   public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
   public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

   public TWResourceBundleKeyDAOAutoGen()
   {
      // The JDBC template is looked up from the Registry singleton. The one-argument constructor
      // takes it directly instead.
      this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
   }

   public TWResourceBundleKeyDAOAutoGen(SimpleJdbcTemplate jdbc)
   {
      super(jdbc);
   }

   @Override
   public ResourceBundleKey getPOType()
   {
      return POType.ResourceBundleKey;
   }

   @Override
   protected String getTableName()
   {
      return "LSW_RESOURCE_BUNDLE_KEY";
   }

   @Override
   protected String getIdColumnName()
   {
      return COLUMN_RESOURCE_BUNDLE_KEY_ID;
   }

   @Override
   protected TWResourceBundleKey createNewPOInstance()
   {
      return new TWResourceBundleKey();
   }

   @Override
   protected void readRow(TWResourceBundleKey po, ResultSet rs) throws SQLException, AlraNoException
   {
      po.setKey(rs.getString(COLUMN_AKEY));
      po.setValue(rs.getString(COLUMN_VALUE));
      po.setGuid(rs.getString(COLUMN_GUID));
      po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));

      po.setResourceBundleKeyId(ID.get(POType.ResourceBundleKey, rs.getString(COLUMN_RESOURCE_BUNDLE_KEY_ID)));
      // The parent bundle id is read from the row as a string and typed as a ResourceBundle ID.
      po.setResourceBundleId(ID.get(POType.ResourceBundle, rs.getString(COLUMN_RESOURCE_BUNDLE_ID)));
      po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
   }

   @Override
   protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
   {
      // Each column has its own if, so a column name not listed here binds nothing. VALUE is bound
      // with the CLOB type through setObject.
      if (COLUMN_RESOURCE_BUNDLE_KEY_ID.equals(colName))
      {
         ps.setString(index, (String) value);
      }
      if (COLUMN_RESOURCE_BUNDLE_ID.equals(colName))
      {
         ps.setString(index, (String) value);
      }
      if (COLUMN_AKEY.equals(colName))
      {
         ps.setString(index, (String) value);
      }
      if (COLUMN_VALUE.equals(colName))
      {
         ps.setObject(index, value, Types.CLOB);
      }
      if (COLUMN_GUID.equals(colName))
      {
         ps.setString(index, (String) value);
      }
      if (COLUMN_VERSION_ID.equals(colName))
      {
         ps.setString(index, (String) value);
      }
      if (COLUMN_LAST_MODIFIED.equals(colName))
      {
         ps.setTimestamp(index, (Timestamp) value);
      }
      if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
      {
         ps.setString(index, (String) value);
      }
   }

   @Override
   protected int getColumnType(String colName)
   {
      if (COLUMN_RESOURCE_BUNDLE_KEY_ID.equals(colName))
      {
         return Types.CHAR;
      }
      if (COLUMN_RESOURCE_BUNDLE_ID.equals(colName))
      {
         return Types.CHAR;
      }
      if (COLUMN_AKEY.equals(colName))
      {
         return Types.VARCHAR;
      }
      if (COLUMN_VALUE.equals(colName))
      {
         return Types.CLOB;
      }
      if (COLUMN_GUID.equals(colName))
      {
         return Types.VARCHAR;
      }
      if (COLUMN_VERSION_ID.equals(colName))
      {
         return Types.CHAR;
      }
      if (COLUMN_LAST_MODIFIED.equals(colName))
      {
         return Types.TIMESTAMP;
      }
      if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
      {
         return Types.CHAR;
      }
      // Any column name not listed above gives -1.
      return -1;
   }

   /**
    * The order here must match addColumnValues position by position. RESOURCE_BUNDLE_ID is fifth
    * in both lists, paired with getResourceBundleId(). Neither the key id column nor VERSION_ID is
    * listed.
    */
   protected void addColumnNames(List<String> columnNames)
   {
      columnNames.add(COLUMN_AKEY);
      columnNames.add(COLUMN_VALUE);
      columnNames.add(COLUMN_GUID);
      columnNames.add(COLUMN_LAST_MODIFIED);
      columnNames.add(COLUMN_RESOURCE_BUNDLE_ID);
      columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
   }

   protected void addColumnValues(TWResourceBundleKey po, List<Object> values) throws AlraNoException
   {
      values.add(po.getKey());
      values.add(po.getValue());
      values.add(po.getGuid());
      values.add(po.getLastModified());
      // The parent ID is stored in its database form through ID.getDBValue. preSave may have
      // refreshed it beforehand.
      values.add(ID.getDBValue(po.getResourceBundleId()));
      values.add(ID.getDBValue(po.getLastModifiedByUserId()));
   }

   /**
    * A key has no child collections, so there is nothing to attach after a load.
    */
   public void postLoad(List<TWResourceBundleKey> pos) throws AlraNoException
   {
   }

   /**
    * Before saving, the stored parent ID is copied from the current parent object. A key with no
    * parent object keeps the RESOURCE_BUNDLE_ID it already holds.
    */
   protected void preSave(ID<POType.User> userId, Collection<TWResourceBundleKey> pos, List<Map> results) throws AlraNoException
   {
      super.preSave(userId, pos, results);
      for (TWResourceBundleKey po : pos)
      {
         if (po.getParent() != null)
         {
            po.setResourceBundleId(po.getParent().getId());
         }
      }
   }

   public String getPOName()
   {
      return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TWResourceBundleKeyDAO.po_name");
   }

   public BigDecimal getVersionNumber(ID<ResourceBundleKey> id) throws AlraNoException
   {

      SnapshotContext snapshotContext = VersionedAccess.get().getThreadSnapshotContext();
      // If the snapshot of the current thread holds no summary for this id, the method returns
      // null without querying.
      POVersionSummary snapshot = snapshotContext.getPOVersionSummary(id);

      if (snapshot == null)
      {
         return null;
      }

      String versionId = snapshot.getVersionId().toString();

      // The query reads the version column for the snapshot's version id. queryForObject fails
      // unless exactly one row matches.
      return jdbc.queryForObject(
            "select version from " + getTableName() + " where version_id = ?",
            RowMappers.bigDecimalExtractor(1), 
            versionId
            );

   }


   public ID<ResourceBundleKey> getIdByName(String name) throws AlraNoException
   {
      // This always returns null. Keys are not looked up by name.
      return null;
   }


   public String getName(TWResourceBundleKey po) throws AlraNoException
   {
      // This always returns null, even though a key holds its text in AKEY.
      return null;
   }
}
