/*
 * Maps timing intervals to and from rows of the LSW_TIMING_INTERVAL table and carries each
 * operation down to their child timing interval bounds through a separate bound DAO. readRow,
 * addColumnNames and addColumnValues translate between PO fields and columns, while
 * setStatementValue and getColumnType bind and type values by column name. postLoad attaches bound
 * rows to loaded intervals, removals delete bound rows before interval rows, and assignIds and
 * saveInternal pass each parent's result map down to its children. preSave raises every interval's
 * version before the inherited save path runs.
 */
package com.alvilin.server.ejb.persistence.tracking.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.TimingInterval;
import com.alvilin.client.persistence.tracking.TimingIntervalBound;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.TsRegistryConstants;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;
import com.alvilin.server.ejb.persistence.tracking.dao.TimingIntervalBoundDAO;
import com.alvilin.utility.collections.Combine;
import com.alvilin.utility.db.QueryUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TimingIntervalDAOAutoGen extends UnversionedPODAO<POType.Perf.TimingInterval, TimingInterval>
{
   /**
    * Public column names for callers; the mapping methods below repeat the same names as literals
    * rather than using these constants.
    */
   public static final String COLUMN_TIMING_INTERVAL_ID = "TIMING_INTERVAL_ID";
   public static final String COLUMN_SYSTEM_ID = "SYSTEM_ID";
   public static final String COLUMN_EXTERNAL_UNIQUE_ID = "EXTERNAL_UNIQUE_ID";
   public static final String COLUMN_IS_AUTO = "IS_AUTO";
   public static final String COLUMN_NAME = "NAME";
   public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
   public static final String COLUMN_START_BOUND = "START_BOUND";
   public static final String COLUMN_END_BOUND = "END_BOUND";
   public static final String COLUMN_ARCHIVED = "ARCHIVED";
   public static final String COLUMN_VERSION = "VERSION";
   public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
   public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
   
   /**
    * Handles every child-table operation in this class: loading, removing, id assignment and
    * saving of bounds.
    */
   private final TimingIntervalBoundDAO timingIntervalBoundDAO;

   public TimingIntervalDAOAutoGen()
   {
      // Looks up the JDBC template and the bound DAO in the Registry singleton, so both must be
      // registered before this constructor runs.
      this(
            Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE),
            Registry.getInstance().getObject(TsRegistryConstants.DAO_TIMING_INTERVAL_BOUND)
      );
   }

   /**
    * Lets callers supply both collaborators directly instead of going through the Registry.
    */
   public TimingIntervalDAOAutoGen(SimpleJdbcTemplate jdbc, TimingIntervalBoundDAO timingIntervalBoundDAO)
   {
      super(jdbc);
      this.timingIntervalBoundDAO = timingIntervalBoundDAO;
   }

   @Override
   public POType.Perf.TimingInterval getPOType()
   {
      return POType.Perf.TimingInterval;
   }
   
   protected String getTableName()
   {
      return "LSW_TIMING_INTERVAL";
   }

   protected String getIdColumnName()
   {
      return "TIMING_INTERVAL_ID";
   }

   @Override 
   protected TimingInterval createNewPOInstance()
   {
      return new TimingInterval();
   }

   @Override 
   protected void readRow(TimingInterval po, ResultSet rs) throws SQLException, AlraNoException
   {
      po.setExternalUniqueId(rs.getString("EXTERNAL_UNIQUE_ID"));
      po.setName(rs.getString("NAME"));
      po.setDescription(rs.getString("DESCRIPTION"));
      po.setStartBound(QueryUtil.extractInteger(rs, "START_BOUND"));
      po.setEndBound(QueryUtil.extractInteger(rs, "END_BOUND"));
      po.setArchived(rs.getTimestamp("ARCHIVED"));
      po.setVersion(rs.getBigDecimal("VERSION"));
      po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
      // The three id columns are read as decimals and wrapped with their PO type, so each ID
      // carries which kind of object it refers to.
      po.setTimingIntervalId(ID.get(POType.Perf.TimingInterval, rs.getBigDecimal("TIMING_INTERVAL_ID")));
      po.setSystemId(ID.get(POType.Perf.SystemDefinition, rs.getBigDecimal("SYSTEM_ID")));
      po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));
      // IS_AUTO is stored as a character and turned into a boolean here; addColumnValues does the
      // reverse with booleanToChar.
      po.setIsAuto(DAOHelper.charToBoolean(rs.getString("IS_AUTO")));
   }

   /**
    * The checks are separate ifs with no else, but the column names differ, so a call binds at
    * most one value; a name not listed here binds nothing and leaves that parameter unset. Ids,
    * bounds and version go in as DECIMAL, and the description goes in as CLOB.
    */
   protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
   {
       if("TIMING_INTERVAL_ID".equals(colName))
       {
          ps.setObject(index, value, Types.DECIMAL);
       }
      if("SYSTEM_ID".equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if("EXTERNAL_UNIQUE_ID".equals(colName))
      {
         ps.setString(index, (String)value);
      }
      if("IS_AUTO".equals(colName))
      {
         ps.setString(index, (String)value);
      }
      if("NAME".equals(colName))
      {
         ps.setString(index, (String)value);
      }
      if("DESCRIPTION".equals(colName))
      {
         ps.setObject(index, value, Types.CLOB);
      }
      if("START_BOUND".equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if("END_BOUND".equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if("ARCHIVED".equals(colName))
      {
         ps.setTimestamp(index, (Timestamp)value);
      }
      if("VERSION".equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if("LAST_MODIFIED_BY_USER_ID".equals(colName))
      {
         ps.setObject(index, value, Types.DECIMAL);
      }
      if("LAST_MODIFIED".equals(colName))
      {
         ps.setTimestamp(index, (Timestamp)value);
      }
   }
   
   /**
    * Mirrors the names handled in setStatementValue and returns -1 for any other column. IS_AUTO
    * is reported as CHAR even though it is bound with setString.
    */
   protected int getColumnType(String colName)
   {
      if("TIMING_INTERVAL_ID".equals(colName))
      {
         return Types.DECIMAL;
      }
      if("SYSTEM_ID".equals(colName))
      {
         return Types.DECIMAL;
      }
      if("EXTERNAL_UNIQUE_ID".equals(colName))
      {
         return Types.VARCHAR;
      }
      if("IS_AUTO".equals(colName))
      {
         return Types.CHAR;
      }
      if("NAME".equals(colName))
      {
         return Types.VARCHAR;
      }
      if("DESCRIPTION".equals(colName))
      {
         return Types.CLOB;
      }
      if("START_BOUND".equals(colName))
      {
         return Types.DECIMAL;
      }
      if("END_BOUND".equals(colName))
      {
         return Types.DECIMAL;
      }
      if("ARCHIVED".equals(colName))
      {
         return Types.TIMESTAMP;
      }
      if("VERSION".equals(colName))
      {
         return Types.DECIMAL;
      }
      if("LAST_MODIFIED_BY_USER_ID".equals(colName))
      {
         return Types.DECIMAL;
      }
      if("LAST_MODIFIED".equals(colName))
      {
         return Types.TIMESTAMP;
      }
      //unknown column
      return -1;
   }
   
   /**
    * Must list columns in exactly the same order that addColumnValues appends values, since the
    * two lists are matched by index; TIMING_INTERVAL_ID is not part of this list.
    */
   protected void addColumnNames(List<String> columnNames)
   {
      columnNames.add("EXTERNAL_UNIQUE_ID");
      columnNames.add("NAME");
      columnNames.add("DESCRIPTION");
      columnNames.add("START_BOUND");
      columnNames.add("END_BOUND");
      columnNames.add("ARCHIVED");
      columnNames.add("VERSION");
      columnNames.add("LAST_MODIFIED");
      columnNames.add("SYSTEM_ID");
      columnNames.add("LAST_MODIFIED_BY_USER_ID");
      columnNames.add("IS_AUTO");
   }

   /**
    * Appends one value per column in the order of addColumnNames. Id fields are reduced to their
    * database value and the auto flag to a character before binding.
    */
   @Override
   protected void addColumnValues(TimingInterval po, List<Object> values) throws AlraNoException
   {
      values.add(po.getExternalUniqueId());
      values.add(po.getName());
      values.add(po.getDescription());
      values.add(po.getStartBound());
      values.add(po.getEndBound());
      values.add(po.getArchived());
      values.add(po.getVersion());
      values.add(po.getLastModified());
      values.add(ID.getDBValue(po.getSystemId()));
      values.add(ID.getDBValue(po.getLastModifiedByUserId()));
      values.add(DAOHelper.booleanToChar(po.getIsAuto()));
   }

   /**
    * Retrieve data from child tables into their parent POs
    * 
    * @param pos a list of POs for which the data should be loaded
    * @throws AlraNoException
    */
   public void postLoad(List<TimingInterval> pos) throws AlraNoException
   {
      // Indexes the loaded POs by id so each child row can be routed back to its parent without a
      // search.
      Map<ID<POType.Perf.TimingInterval>, TimingInterval> posById = CollectionsFactory.buildMap(
            pos, AbstractPO.<POType.Perf.TimingInterval>getPoToIdFunction());
      // Splits the ids into lists of at most 100, so each bound query filters on a bounded id
      // list; for example 250 intervals give three queries of 100, 100 and 50 ids.
      Iterator<List<ID<POType.Perf.TimingInterval>>> chunks = BatchListIterator.wrapIterator(posById.keySet().iterator(), 100);
      while(chunks.hasNext())
      {
         List<ID<POType.Perf.TimingInterval>> poIdChunk = chunks.next();
         List<TimingIntervalBound> children = timingIntervalBoundDAO.find(
               Collections.<String, Object>singletonMap("TIMING_INTERVAL_ID", poIdChunk));
         for(TimingIntervalBound child : children)
         {
            // A child is matched to its interval through getParentId, and addTimingIntervalBound
            // appends it to that interval's bound list.
            TimingInterval po = posById.get(child.getParentId());
            po.addTimingIntervalBound(child);
         }
      }
   }

   @Override 
   public void removePOs(List<ID<POType.Perf.TimingInterval>> ids) throws AlraNoException
   {
      // Bound rows for each chunk of up to 100 ids are deleted before super.removePOs deletes the
      // interval rows themselves.
      Iterator<List<ID<POType.Perf.TimingInterval>>> chunks = BatchListIterator.wrapIterator(ids.iterator(), 100);
      while (chunks.hasNext())
      {
         List<ID<POType.Perf.TimingInterval>> chunk = chunks.next();
         timingIntervalBoundDAO.removeByQuery(Collections.<String, Object>singletonMap("TIMING_INTERVAL_ID", chunk));
      }
      super.removePOs(ids);
   }

   /**
    * Removes the matching POs together with their children.
    */
   @Override 
   public void removeByQuery(Map<String, ?> whereColumnValues, String ... extraConstraints) throws AlraNoException
   {
      // Resolves the matching ids first and goes through removePOs, so bound rows are removed
      // along with the intervals instead of deleting interval rows directly by query.
      removePOs(findIds(whereColumnValues, extraConstraints));
   }
   
   @Override public void assignIds(Collection<TimingInterval> pos, List<Map> results) throws AlraNoException
   {
      // Parent ids are assigned first by the base class before the children are handled.
      super.assignIds(pos, results);
      List<TimingIntervalBound> timingIntervalBounds = CollectionsFactory.newArrayList();
      List<Map> timingIntervalBoundResults = CollectionsFactory.newArrayList();
      // Pairs each interval with the result map at the same position, so pos and results must be
      // in the same order.
      for(Pair<TimingInterval, Map> pair : Combine.combineIterables(pos, results))
      {
         TimingInterval po = pair.getFirst();
         Map result = pair.getSecond();
         List<TimingIntervalBound> currentBounds = po.getTimingIntervalBounds();
         timingIntervalBounds.addAll(currentBounds);
         // Adds the parent's result map once per child so the bound list and the result list stay
         // aligned index for index; an interval with three bounds contributes its map three times.
         for(int i = 0; i < currentBounds.size(); i++)
         {
            //copy in all the values so child POs will get the parent POs rootId passed down the tree 
            timingIntervalBoundResults.add(result);
         }
      }
      // The child DAO is only called when at least one interval has bounds.
      if(!timingIntervalBounds.isEmpty())
      {
         timingIntervalBoundDAO.assignIds(timingIntervalBounds, timingIntervalBoundResults);
      }
   }
   
   @Override  protected void preSave(ID<POType.User> userId, Collection<TimingInterval> pos, List<Map> results) throws AlraNoException
   {
      super.preSave(userId, pos, results);
      for(TimingInterval po : pos)
      {
         BigDecimal currentVersion = po.getVersion();
         // A PO saved for the first time gets INITIAL_VERSION; one that already has a version gets
         // that version plus VERSION_INCREMENT.
         po.setVersion(currentVersion == null ? INITIAL_VERSION : currentVersion.add(VERSION_INCREMENT));
      }
   }
   
   @Override 
   protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp, Collection<TimingInterval> pos, List<Map> results, Map<AbstractPO, ID> rootIds) throws AlraNoException
   {
      // Interval rows are saved by the base class before any bound is collected, so rootIds
      // already holds an entry for each parent.
      super.saveInternal(userId, saveTimestamp, pos, results, rootIds);
      // An insertion-ordered map keyed by bound id, so its values come out in the same order as
      // the entries in timingIntervalBoundResults.
      Map<ID<POType.Perf.TimingIntervalBound>, TimingIntervalBound> timingIntervalBounds = CollectionsFactory.newLinkedHashMap();
      Map<AbstractPO, ID> timingIntervalBoundRootIds = CollectionsFactory.newHashMap();
      List<Map> timingIntervalBoundResults = CollectionsFactory.newArrayList();
      for(Pair<TimingInterval, Map> pair : Combine.combineIterables(pos, results))
      {
         TimingInterval po = pair.getFirst();
         Map result = pair.getSecond();
         List<TimingIntervalBound> currentBounds = po.getTimingIntervalBounds();
         if(currentBounds != null)
         {
            for(TimingIntervalBound child : currentBounds)
            {
               // Only bounds with local changes are saved; each one records its parent's root id
               // and the parent's result map.
               if(child.isLocallyModified())
               {
                  timingIntervalBoundRootIds.put(child, rootIds.get(po));
                  timingIntervalBounds.put(child.getId(), child);
                  timingIntervalBoundResults.add(result);
               }
            }
         }
         // Removed bounds are queued after the changed ones and get no root id entry.
         currentBounds = po.getRemovedTimingIntervalBounds();
         if(currentBounds != null)
         {
            for(TimingIntervalBound child : currentBounds)
            {
               //Dont overwrite children that have actually changed
               if(!timingIntervalBounds.containsKey(child.getId()))
               {
                  // The child is given record state 2 through its whole subtree before it is
                  // queued for saving.
                  child.setRecordStateRecursively(2);
                  timingIntervalBounds.put(child.getId(), child);
                  timingIntervalBoundResults.add(result);
               }
            }
         }
      }
      if(!timingIntervalBounds.isEmpty())
      {
         // The bound DAO returns one result map per saved child in the order given. Each is merged
         // into the result map of that child's parent, so a parent with several children collects
         // all their keys, and later children overwrite earlier ones on equal keys.
         List<Map> childResults = timingIntervalBoundDAO.save(userId, saveTimestamp,  CollectionsFactory.newArrayList(timingIntervalBounds.values()), timingIntervalBoundRootIds);
         for(Pair<Map, Map> pair : Combine.combineIterables(timingIntervalBoundResults, childResults))
         {
            Map parentResult = pair.getFirst();
            Map childResult = pair.getSecond();
            parentResult.putAll(childResult);
         }
      }
   }
   public String getPOName()
   {
      return "TimingInterval";
   }
   
   /**
    * These lookups do not query the table; each returns null for any argument.
    */
   public java.math.BigDecimal getVersionNumber(java.math.BigDecimal id) throws AlraNoException
   {
      return null;
   }
   
   public ID<POType.Perf.TimingInterval> getIdByName(String name) throws AlraNoException
   {
      return null;
   }
   
   @Override
   public String getName(TimingInterval po) throws AlraNoException
   {
      return null;
   }
}
