/*
 * Maps resource bundle groups to rows of LSW_RESOURCE_BUNDLE_GROUP and carries loading, saving and
 * removal down to their child resource bundles through a TWResourceBundleDAO. readRow fills a
 * group from a row. addColumnNames, addColumnValues, setStatementValue and getColumnType describe
 * how each column is written and bound. After a batch load, postLoad fetches the bundles for the
 * loaded groups and attaches them. removePOs deletes bundles before the group rows. saveInternal
 * saves the groups through the base class, then saves their changed and removed bundles in one
 * call and merges each bundle's result map into its group's result map.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.TWResourceBundle;
import com.alvilin.client.persistence.TWResourceBundleGroup;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.POType.ResourceBundle;
import com.alvilin.client.persistence.common.POType.ResourceBundleGroup;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.TWResourceBundleDAO;
import com.alvilin.server.ejb.persistence.dao.VersionedRootPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.collections.Combine;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * As a root DAO, it hands each group's root id from rootIds down to that group's bundles when
 * saveInternal saves them.
 */
public abstract class TWResourceBundleGroupDAOAutoGen extends VersionedRootPODAO<POType.ResourceBundleGroup, TWResourceBundleGroup>
{

   /**
    * These names are compared with equals, which is case-sensitive, in setStatementValue and
    * getColumnType, so a caller must pass them exactly as written here.
    */
   public static final String COLUMN_RESOURCE_BUNDLE_GROUP_ID = "RESOURCE_BUNDLE_GROUP_ID";
   public static final String COLUMN_NAME = "NAME";
   public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
   public static final String COLUMN_GUID = "GUID";
   public static final String COLUMN_VERSION_ID = "VERSION_ID";
   public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
   public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

   /**
    * The child DAO used by postLoad, removePOs and saveInternal. The group DAO never touches the
    * bundle table directly.
    */
   private final TWResourceBundleDAO tWResourceBundleDAO;

   public TWResourceBundleGroupDAOAutoGen()
   {
      // Both the JDBC template and the bundle DAO are looked up from the Registry singleton when
      // the object is built. The two-argument constructor takes them directly instead.
      this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE), Registry.getInstance().getObject(PsRegistryConstants.DAO_TWRESOURCE_BUNDLE));
   }

   public TWResourceBundleGroupDAOAutoGen(SimpleJdbcTemplate jdbc, TWResourceBundleDAO tWResourceBundleDAO)
   {
      super(jdbc);
      this.tWResourceBundleDAO = tWResourceBundleDAO;
   }

   @Override
   public ResourceBundleGroup getPOType()
   {
      return POType.ResourceBundleGroup;
   }

   @Override
   protected String getTableName()
   {
      return "LSW_RESOURCE_BUNDLE_GROUP";
   }

   @Override
   protected String getIdColumnName()
   {
      return COLUMN_RESOURCE_BUNDLE_GROUP_ID;
   }

   @Override
   protected TWResourceBundleGroup createNewPOInstance()
   {
      return new TWResourceBundleGroup();
   }

   @Override
   protected void readRow(TWResourceBundleGroup po, ResultSet rs) throws SQLException, AlraNoException
   {
      po.setName(rs.getString(COLUMN_NAME));
      po.setDescription(rs.getString(COLUMN_DESCRIPTION));
      po.setGuid(rs.getString(COLUMN_GUID));
      po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));

      // The group id is read as a string and the last-modified user id as a BigDecimal, and each
      // is wrapped into an ID of its own type.
      po.setResourceBundleGroupId(ID.get(POType.ResourceBundleGroup, rs.getString(COLUMN_RESOURCE_BUNDLE_GROUP_ID)));
      po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
   }

   @Override
   protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
   {
      // Each column has its own if, so a column name not listed here binds nothing. DESCRIPTION is
      // bound through setObject with the CLOB type rather than as a plain string.
      if (COLUMN_RESOURCE_BUNDLE_GROUP_ID.equals(colName))
      {
         ps.setString(index, (String) value);
      }
      if (COLUMN_NAME.equals(colName))
      {
         ps.setString(index, (String) value);
      }
      if (COLUMN_DESCRIPTION.equals(colName))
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
      if (COLUMN_RESOURCE_BUNDLE_GROUP_ID.equals(colName))
      {
         return Types.CHAR;
      }
      if (COLUMN_NAME.equals(colName))
      {
         return Types.VARCHAR;
      }
      if (COLUMN_DESCRIPTION.equals(colName))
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
    * The order here must match addColumnValues position by position. For example, NAME at position
    * 0 pairs with getName() at position 0. Neither the id column nor VERSION_ID is listed.
    */
   protected void addColumnNames(List<String> columnNames)
   {
      columnNames.add(COLUMN_NAME);
      columnNames.add(COLUMN_DESCRIPTION);
      columnNames.add(COLUMN_GUID);
      columnNames.add(COLUMN_LAST_MODIFIED);
      columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
   }

   protected void addColumnValues(TWResourceBundleGroup po, List<Object> values) throws AlraNoException
   {
      values.add(po.getName());
      values.add(po.getDescription());
      values.add(po.getGuid());
      values.add(po.getLastModified());
      // The user ID goes through ID.getDBValue, so the list holds its database form rather than
      // the ID object.
      values.add(ID.getDBValue(po.getLastModifiedByUserId()));
   }

   public void postLoad(List<TWResourceBundleGroup> pos) throws AlraNoException
   {
      // The groups are keyed by id so that each fetched bundle can find its parent in one lookup.
      Map<ID<ResourceBundleGroup>, TWResourceBundleGroup> posById = CollectionsFactory.buildMap(pos, AbstractPO.<ResourceBundleGroup>getPoToIdFunction());
      // The ids are split into batches of 100. For example, 250 loaded groups give three find
      // calls, with 100, 100 and 50 ids.
      Iterator<List<ID<ResourceBundleGroup>>> chunks = BatchListIterator.wrapIterator(posById.keySet().iterator(), 100);
      while (chunks.hasNext())
      {
         List<ID<ResourceBundleGroup>> poIdChunk = chunks.next();
         List<TWResourceBundle> children = tWResourceBundleDAO.find(Collections.singletonMap("RESOURCE_BUNDLE_GROUP_ID", poIdChunk));
         for (TWResourceBundle child : children)
         {
            // Each bundle is added to the loaded group whose id equals its parent id.
            TWResourceBundleGroup po = posById.get(child.getParentId());
            po.addResourceBundle(child);
         }
      }
   }

   public void removePOs(List<ID<ResourceBundleGroup>> ids) throws AlraNoException
   {
      // Bundles are deleted in batches of 100 group ids, and only then does super.removePOs delete
      // the group rows. This way no bundle row is left pointing at a removed group.
      Iterator<List<ID<ResourceBundleGroup>>> chunks = BatchListIterator.wrapIterator(ids.iterator(), 100);
      while (chunks.hasNext())
      {
         List<ID<ResourceBundleGroup>> chunk = chunks.next();
         tWResourceBundleDAO.removeByQuery(Collections.singletonMap("RESOURCE_BUNDLE_GROUP_ID", chunk));
      }
      super.removePOs(ids);
   }

   public void removeByQuery(Map<String, ?> whereMap, String... extraConstraints) throws AlraNoException
   {
      // The ids are resolved first, so a removal by query also goes through removePOs and deletes
      // the child bundles.
      List<ID<ResourceBundleGroup>> poIds = findIds(whereMap, extraConstraints);
      removePOs(poIds);
   }

   protected void preSave(ID<POType.User> userId, Collection<TWResourceBundleGroup> pos, List<Map> results) throws AlraNoException
   {
      super.preSave(userId, pos, results);
   }

   protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp, Collection<TWResourceBundleGroup> pos, List<Map> results, Map<AbstractPO, ID> rootIds) throws AlraNoException
   {
      // The group rows are written first. Only then are the bundles gathered and saved.
      super.saveInternal(userId, saveTimestamp, pos, results, rootIds);

      Map<ID<ResourceBundle>, TWResourceBundle> resourceBundles = new LinkedHashMap<ID<ResourceBundle>, TWResourceBundle>();
      Map<AbstractPO, ID> resourceBundleRootIds = CollectionsFactory.newHashMap();
      List<Map> resourceBundleResults = CollectionsFactory.newArrayList();
      // Each group is paired with the result map at the same position, so results must follow the
      // iteration order of pos.
      for (Pair<TWResourceBundleGroup, Map> pair : Combine.combineIterables(pos, results))
      {
         TWResourceBundleGroup po = pair.getFirst();
         Map result = pair.getSecond();
         List<TWResourceBundle> childBundles = po.getResourceBundles();
         if (childBundles != null)
         {
            for (TWResourceBundle child : childBundles)
            {
               if (child.isLocallyModified())
               {
                  // A bundle's root id is the one recorded for its owning group.
                  resourceBundleRootIds.put(child, rootIds.get(po));
                  resourceBundles.put(child.getId(), child);
                  // resourceBundleResults gets one entry per child in insertion order. The values
                  // of resourceBundles, a LinkedHashMap, keep that same insertion order, so the
                  // two line up when paired.
                  resourceBundleResults.add(result);
               }
            }
         }
         childBundles = po.getRemovedResourceBundles();
         if (childBundles != null)
         {
            for (TWResourceBundle child : childBundles)
            {
               // A removed bundle is skipped when a bundle with the same id has already been
               // queued from the modified list.
               if (!resourceBundles.containsKey(child.getId()))
               {
                  // Before it is queued, the removed bundle and everything below it get record
                  // state 2.
                  child.setRecordStateRecursively(2);
                  resourceBundles.put(child.getId(), child);
                  resourceBundleResults.add(result);
               }
            }
         }
      }
      // When no bundle has changed or been removed, the child DAO is not called.
      if (!resourceBundles.isEmpty())
      {
         List<Map> childResults = tWResourceBundleDAO.save(userId, saveTimestamp, CollectionsFactory.<TWResourceBundle>newArrayList(resourceBundles.values()), resourceBundleRootIds);
         // For example, group A with modified bundles a1 and a2, and group B with removed bundle
         // b1, give bundles [a1,a2,b1] and results [rA,rA,rB]. Child results 0 and 1 merge into
         // rA, and 2 into rB. A later putAll overwrites keys of the same name.
         for (Pair<Map, Map> pair : Combine.combineIterables(resourceBundleResults, childResults))
         {
            Map parentResult = pair.getFirst();
            Map childResult = pair.getSecond();
            parentResult.putAll(childResult);
         }
      }
   }

   public String getPOName()
   {
      // The display name comes from the message cache, looked up under a fixed key.
      return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TWResourceBundleGroupDAO.po_name");
   }

   public BigDecimal getVersionNumber(ID<ResourceBundleGroup> id) throws AlraNoException
   {

      // The version summary comes from the snapshot context bound to the current thread.
      SnapshotContext snapshotContext = VersionedAccess.get().getThreadSnapshotContext();
      POVersionSummary snapshot = snapshotContext.getPOVersionSummary(id);

      // If the current snapshot holds no summary for this id, the result is null and no query
      // runs.
      if (snapshot == null)
      {
         return null;
      }

      String versionId = snapshot.getVersionId().toString();

      // SimpleJdbcTemplate.queryForObject expects exactly one row. No row, or more than one,
      // raises a Spring data access exception.
      return jdbc.queryForObject(
            "select version from " + getTableName() + " where version_id = ?",
            RowMappers.bigDecimalExtractor(1), 
            versionId
            );

   }


   public ID<ResourceBundleGroup> getIdByName(String name) throws AlraNoException
   {
      // This always returns null. No lookup by name is done.
      return null;
   }


   public String getName(TWResourceBundleGroup po) throws AlraNoException
   {
      // A group's name is simply its NAME field.
      return po.getName();
   }
}
