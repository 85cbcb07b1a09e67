package com.alvilin.server.tracking.representationmanager;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.Column;
import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.client.persistence.tracking.View;
import com.alvilin.client.persistence.tracking.ViewFactory;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.script.JavaScriptContext;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.PKGeneratorSingleton;
import com.alvilin.server.tracking.representationmanager.actions.CleanTrackingGroup;
import com.alvilin.server.tracking.representationmanager.actions.ConsolidateTrackingGroup;
import com.alvilin.server.tracking.representationmanager.actions.RepresentationAction;
import com.alvilin.server.tracking.representationmanager.actions.UpdateLoadTrace;
import com.alvilin.server.tracking.representationmanager.actions.UpdateSystemViews;
import com.alvilin.server.tracking.representationmanager.actions.UpdateTrackingGroup;
import com.alvilin.server.tracking.representationmanager.actions.UpdateViews;
import com.alvilin.server.tracking.representationmanager.actions.UpgradeTrackingGroup;
import com.alvilin.server.tracking.representationmanager.scriptable.TrackedFieldScr;
import com.alvilin.server.tracking.representationmanager.scriptable.TrackingGroupScr;
import com.alvilin.server.tracking.representationmanager.scriptable.ViewColumnScr;
import com.alvilin.server.tracking.representationmanager.scriptable.ViewScr;
import com.alvilin.server.tracking.representationmanager.templates.TWConfigurationTemplateProvider;
import com.alvilin.server.tracking.representationmanager.templates.TemplateProvider;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.db.DbUtils;
import com.alvilin.utility.db.SpringConnectionFactory;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.mozilla.javascript.ClassDefinitionException;
import org.mozilla.javascript.PropertyException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class RepresentationManager
{
   private static Logger log = Logger.getLogger(RepresentationManager.class);
   
   public static final int STATUS_UP_TO_DATE = 0;
   public static final int STATUS_PENDING = 1;
   
   public static final int ACTION_UPDATE = 1;
   public static final int ACTION_UPGRADE = 2; // upgrading from LSW_TRACKED_VALUE
   public static final int ACTION_CONSOLIDATE = 3;
   public static final int ACTION_CLEAN = 4; // delete physical table
   
   // the name of the old table that we insert all tracked data into
   public static final String TRACKED_VALUE_TABLE = "LSW_TRACKED_VALUE";

   // Suffixes appended to a constraint prefix to build the constraint names of a table
   public static final List<String> CONSTRAINT_SUFFIXES;
      
   private String synchronizationId;
   
   // Set of used table names (upper, unqualified names)
   private Set<String> usedTableNames;
   // Map of table names, containing Sets of column names
   private Map<String, Set<String>> usedTableColumnNames;
   // Set of used constraint names (upper)
   private Set<String> usedConstraintNames;
   // List of tracking groups whose tables have been modified
   private List<Table> modifiedTables;

   // The parent scope for any scripting
   private Scriptable parentScope;
   
   static {
      List<String> suffixes = new ArrayList<String>();
      suffixes.add("_PK");
      suffixes.add("_FK0");
      suffixes.add("_FK1");
      suffixes.add("_FK2");
      suffixes.add("_FK3");
      suffixes.add("_FK4");
      suffixes.add("_FK5");
      CONSTRAINT_SUFFIXES = suffixes;
   }
   
   public static RepresentationManager newInstance(String synchronizationId) throws AlraNoException
   {
      // The implementation is chosen from the configured flag for transactional DDL support, which
      // also controls the transaction statements in createBatchScript.
      if ( TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().isDbSupportsTransactionalDdl() )
         return new TransactionalDdlRepresentationManager(synchronizationId);
      else
         return new NonTransactionalDdlRepresentationManager(synchronizationId);
   }
   
   protected RepresentationManager(String synchronizationId) {
      this.synchronizationId = synchronizationId;
      this.modifiedTables = new ArrayList<Table>();
   }

   public List<Table> getModifiedTables() {
      return modifiedTables;
   }

   protected SimpleJdbcTemplate getJdbcTemplate() {
      return Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
   }
   

   /**
    * Marks a table for a tracking group with ACTION_UPGRADE.  This requires that any existing
    * table is based on the old data model (ie must have a table name equal to {@link #TRACKED_VALUE_TABLE}).<br>
    * If table.getArchived() is null, generates a new physical table name, constraint prefix and column
    * names and stores them in the table definition.<br>
    * If table.getArchived() is non-null, no new names are generated.
    * 
    * @param table
    * @throws AlraNoException
    */
   public void upgrade(Table table) throws AlraNoException {
      
      // An upgrade is only allowed when the table is unset or already points at LSW_TRACKED_VALUE,
      // qualified with the database user. That user is used rather than the table user, because
      // this names the existing legacy table.
      String trackedValueTable = getQualifiedName(getDatabaseUser(), TRACKED_VALUE_TABLE);
      if ( table.getTableName() != null && ! table.getTableName().equals(trackedValueTable) )
         throw new AlraNoException("Can only upgrade tracking groups that are currently using the " +
               TRACKED_VALUE_TABLE + " table.  Table for tracking group " + table.getTrackingGroupName() + " is using " + table.getTableName());
      
      table.setRepStatus(STATUS_PENDING);
      table.setRepAction(ACTION_UPGRADE);
      table.setTableName(trackedValueTable);
      // Archived (deleted) groups keep their current names, and only the status, action and legacy
      // table name are recorded for them.
      if ( table.getArchived() == null ) {
         table.setNewTableName( getUniqueTableName(table) );
         table.setNewConstrPrefix( getUniqueConstraintPrefix(table) );
         List<Column> columns = table.getColumns();
         for (Column column : columns) {
            column.setNewColumnName( getUniqueColumnName(table, column) );
            column.setNewFieldType(column.getFieldType());
         }
      }
      
      this.modifiedTables.add(table);
   }

   /**
    * Marks a table for a tracking group with ACTION_CONSOLIDATE.<br> 
    * Generates a new physical table name and constraint prefix and stores them in the table
    * definition; the new column names are the tracked field names.<br>
    * If table.getArchived() is non-null, the table has been deleted and is skipped.
    * 
    * @param table
    * @throws AlraNoException
    */
   public void consolidate(Table table) throws AlraNoException {

      // A null status means the group has never been upgraded; consolidation and cleaning both
      // require a prior upgrade.
      if ( table.getRepStatus() == null )
         throw new AlraNoException("Table for tracking group " + table.getTrackingGroupName() + 
               " must be upgraded before it can be consolidated");
      
      if ( table.getArchived() != null ) {
         if ( log.isDebugEnabled() )
            log.debug("Skipping consolidate of deleted table for tracking group " + table.getTrackingGroupName());
         return;
      }
      
      if ( table.getRepAction() != null && table.getRepAction() != ACTION_CONSOLIDATE )
         throw new AlraNoException("Table for tracking group " + table.getTrackingGroupName() + 
               " has a pending action that must be processed before its definition can be consolidated");
      
      if ( table.getTableName() == null )
         throw new AlraNoException("Table for tracking group " + table.getTrackingGroupName() + 
               " must be defined before it can be consolidated");
      
      table.setRepStatus(STATUS_PENDING);
      table.setRepAction(ACTION_CONSOLIDATE);
      table.setNewTableName( getUniqueTableName(table) );
      table.setNewConstrPrefix( getUniqueConstraintPrefix(table) );
      List<Column> columns = table.getColumns();
      for (Column column : columns) {
         // Consolidation uses the tracked field names as they are, without checking them against
         // used column names.
         column.setNewColumnName(column.getTrackedFieldName());
         column.setNewFieldType(column.getFieldType());
      }
      
      this.modifiedTables.add(table);
   }

   /**
    * Marks a table for a tracking group with ACTION_CLEAN, so that the table and its
    * constraints can be dropped.
    * 
    * @param table
    * @throws AlraNoException
    */
   public void clean(Table table) throws AlraNoException {
      
      if ( table.getRepStatus() == null )
         throw new AlraNoException("Table for tracking group " + table.getTrackingGroupName() + 
               " must be upgraded before it can be cleaned");

      // Cleaning applies only to archived tables that actually own a physical table. Unlike the
      // other operations it does not add the table to modifiedTables.
      if ( table.getArchived() == null ) {
         if ( log.isDebugEnabled() )
            log.debug("Skipping clean of active table for tracking group " + table.getTrackingGroupName());
         return;
      }

      if ( table.getTableName() == null ) {
         if ( log.isDebugEnabled() )
            log.debug("Skipping clean of deleted table for tracking group " + table.getTrackingGroupName() + " with no assigned table");
         return;
      }

      if ( table.getRepAction() != null && table.getRepAction() != ACTION_CLEAN )
         throw new AlraNoException("Table for tracking group " + table.getTrackingGroupName() + 
               " has a pending action that must be processed before its definition can be cleaned");
         
      table.setRepStatus(STATUS_PENDING);
      table.setRepAction(ACTION_CLEAN);
   }   

   
   /**
    * Updates the definition of a table to reflect changes between the old and new tracking group:<br>
    * - new tracking group<br>
    * - new tracked field<br>
    * - changed field type<br>
    *  
    * Note that no actual SQL is generated here.  The modifications are stored in the table
    * definition for later processing by an update table action.
    * 
    * @param newTable
    * @param oldTable - pass null if newTable is a new tracking group
    * @return true if physical table was modified
    * @throws AlraNoException
    */
   public boolean update(Table newTable, Table oldTable) throws AlraNoException {
      
      // newTable is dereferenced here before the null check below, so newTable must never be null.
      if ( newTable.getRepAction() != null && newTable.getRepAction() != ACTION_UPDATE )
         throw new AlraNoException("Table for tracking group " + newTable.getTrackingGroupName() + 
               " has a pending action that must be processed before its definition can be updated");
      
      ThunderdomeMarker.todoNeedsIssue("Remove 5.5.3 -> 5.5.4 upgrade support");
      
      // This check rejects tables that still carry column allocations from the old model but were
      // never upgraded.
      if ( newTable != null && oldTable != null ) {
         // A table with allocated columns but no table name or status has not been upgraded yet
         boolean hasColumnsAllocated = false;
         List<Column> columns = newTable.getColumns();
         for (Column column : columns)
            if ( column.getArchived() == null && 
                 column.getColumnName() != null &&
                 column.getAllocated() != null )
            {
               hasColumnsAllocated = true;
               break;
            }
         
         if ( newTable.getTableName() == null && newTable.getRepStatus() == null && hasColumnsAllocated )
            throw new AlraNoException("Table for tracking group " + 
                  newTable.getTrackingGroupName() + " must be upgraded before its definition can be updated");
      }

      boolean modified = false;
      
      if ( newTable.getArchived() != null ) {
         // the table has been deleted - delete it if it wasn't deleted before
         if ( oldTable != null && oldTable.getArchived() == null ) {
            if ( tableDeleted(newTable, oldTable) )
               modified = true;
         }
         
         return modified;
      }

      if ( oldTable == null ) {
         // new active table added
         if ( tableAdded(newTable) )
            modified = true;
         
         return modified;
      }
      
      // Renames are only checked when the group name has not changed.
      if ( newTable.getTrackingGroupName().equals(oldTable.getTrackingGroupName()) &&
           tableRenamed(newTable, oldTable) )
         modified = true;
      
      List<Column> newColumns = newTable.getColumns();
      Map<String, Column> oldColumnMap = indexColumns(oldTable);

      for (Column newColumn : newColumns) {
         // Columns are matched across versions by their external unique id, not by name.
         Column oldColumn = oldColumnMap.get(newColumn.getExternalUniqueId());
         
         if ( newColumn.getArchived() != null ) {
            
            if ( oldColumn != null && oldColumn.getArchived() == null ) {
               if ( columnDeleted(newTable, oldTable, newColumn, oldColumn) )
                  modified = true;
            }
            
            continue;
         }
         
         if ( oldColumn == null ) {
            
            if ( columnAdded(newTable, newColumn) )
               modified = true;
            
            continue;
         }
         
         // Handle name and field type changes
         if ( ! newColumn.getTrackedFieldName().equals(oldColumn.getTrackedFieldName()) ) {
            if ( columnNameChanged(newTable, oldTable, newColumn, oldColumn) )
               modified = true;
         }
         
         // A field type change gives the column a new unique column name, so the converted data
         // goes into a new column.
         if ( ! newColumn.getFieldType().equals(oldColumn.getFieldType()) ) {
            if ( columnFieldTypeChanged(newTable, oldTable, newColumn, oldColumn) )
               modified = true;
         }
      }
      
      // If the table has been modified, set the status to pending and the action to update.
      if ( modified )
         tableModified(newTable, oldTable);
      
      return modified;
   }

   private boolean tableDeleted(Table newTable, Table oldTable) throws AlraNoException {
      return false;
   }

   /**
    * @param newTable
    * @return true if table should be added
    */
   private boolean tableAdded(Table newTable) throws AlraNoException {
      
      newTable.setRepStatus(STATUS_PENDING);
      newTable.setRepAction(ACTION_UPDATE);
      newTable.setNewTableName( getUniqueTableName(newTable) );
      newTable.setNewConstrPrefix( getUniqueConstraintPrefix(newTable) );
      List<Column> columns = newTable.getColumns();
      for (Column column : columns) {
         column.setNewColumnName( getUniqueColumnName(newTable, column) );
         column.setNewFieldType(column.getFieldType());
      }
      
      this.modifiedTables.add(newTable);
      return true;
   }

   private boolean tableRenamed(Table newTable, Table oldTable) throws AlraNoException {
      return false;
   }

   private boolean columnDeleted(Table newTable, Table oldTable, Column newColumn, Column oldColumn) throws AlraNoException {
      return false;
   }

   /**
    * A new column always counts as a change to the physical table.
    */
   private boolean columnAdded(Table newTable, Column newColumn) throws AlraNoException {
      newColumn.setNewColumnName( getUniqueColumnName(newTable, newColumn) );
      newColumn.setNewFieldType(newColumn.getFieldType());
      return true;
   }

   private boolean columnNameChanged(Table newTable, Table oldTable, Column newColumn, Column oldColumn) throws AlraNoException {
      return false;
   }

   private boolean columnFieldTypeChanged(Table newTable, Table oldTable, Column newColumn, Column oldColumn) throws AlraNoException {
      newColumn.setNewColumnName( getUniqueColumnName(newTable, newColumn) );
      newColumn.setNewFieldType(newColumn.getFieldType());
      return true;
   }
   
   private void tableModified(Table newTable, Table oldTable) throws AlraNoException {
      newTable.setRepStatus(STATUS_PENDING);
      newTable.setRepAction(ACTION_UPDATE);
      this.modifiedTables.add(newTable);
   }

   /**
    * An empty map is returned for a null table. With duplicate external ids, the last column wins.
    */
   private Map<String, Column> indexColumns(Table table) {
      if ( table == null )
         return Collections.emptyMap();
      
      List<Column> columns = table.getColumns();
      Map<String, Column> indexedColumns = new TreeMap<String, Column>();
      for (Column column : columns) {
         indexedColumns.put(column.getExternalUniqueId(), column);
      }
      return indexedColumns;
   }

   
   // Qualifies name with the result of getTableUser()
   protected String getQualifiedName(String name) {
      return getQualifiedName(getTableUser(), name);
   }
   
   // Qualifies name with user if user is not null     
   protected String getQualifiedName(String user, String name) {
      return user != null ? user + "." + name : name;
   }
   
   // Returns the user to use for creating real tables - returns the configured table user if not empty,
   // otherwise returns the database user.
   protected String getTableUser() {
      // A blank configured table user falls back to the database user, which may itself be null,
      // giving unqualified names.
      String tableUser = TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().getTableUser();
      if ( tableUser != null && tableUser.trim().length() > 0 )
         return tableUser;
      return getDatabaseUser();
   }
   
   // Returns the user defined in the default datasource.
   // Returns null if no user specified
   protected String getDatabaseUser() {
      String dbUser = TWConfiguration.getInstance().getServer().getDatabases().getDefaultDatabase().getUser();
      if ( dbUser != null && dbUser.trim().length() > 0 )
         return dbUser;
      return null;
   }
      
   /**
    * Builds a physical table name from the configured prefix plus the tracking group name, limited
    * to 30 characters and unique among table names used in the database and earlier in this run.
    * The result is qualified with the table user when one is known.
    */
   protected String getUniqueTableName(Table table) throws AlraNoException {
      Set<String> tableNames = getUsedTableNames();
      
      // Start with intended table name (configured prefix plus tracking group name)
      String baseTableName = TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().getTableNamePrefix() + table.getTrackingGroupName();
      if ( baseTableName.length() > 30 )
         baseTableName = baseTableName.substring(0, 30);
      
      // Generate a unique table name
      String uniqueTableName = baseTableName;
      int i = 0;
      // Names are compared upper-case against the cached set. A numeric suffix is tried from 1
      // upward, and the base is shortened so the result stays within 30 characters; for example, a
      // 30-character base that is taken becomes its first 29 characters plus "1", and attempt 10
      // uses its first 28 characters plus "10".
      while ( tableNames.contains(uniqueTableName.toUpperCase()) ) {
         i++;
         String tableName = baseTableName;
         String tableSuffix = String.valueOf(i);
         // Truncate table name if necessary to allow the suffix to be used
         if ( tableName.length() + tableSuffix.length() > 30 )
            tableName = tableName.substring(0, 30 - tableSuffix.length());
         uniqueTableName = tableName + tableSuffix;
      }
      
      // Record the unique name so we don't use it again
      tableNames.add(uniqueTableName.toUpperCase());
      
      // Always qualify tables with the table user
      uniqueTableName = getQualifiedName(uniqueTableName);
      
      if ( log.isDebugEnabled() )
         log.debug("Generated unique table name: " + uniqueTableName + " (table for tracking group: " + table.getTrackingGroupName() + ")");
      return uniqueTableName;
   }

   /**
    * Picks a column name unique within the table's name set, keyed by the upper-cased, possibly
    * qualified table name. A newly assigned table name is preferred, so getUniqueTableName must
    * run before this for new tables. The base name is the tracked field name, and unlike table
    * names it is not truncated before the first attempt; only suffixed names are kept within 30
    * characters.
    */
   protected String getUniqueColumnName(Table table, Column column) throws AlraNoException {
      
      // Get the table name - prefer a newly assigned table name over the current one
      String tableName = table.getNewTableName();
      if ( tableName == null )
         tableName = table.getTableName();
      
      // Get the set of used names for this table
      Set<String> columnNames = getUsedTableColumnNames().get(tableName.toUpperCase());
      if ( columnNames == null ) {
         columnNames = new TreeSet<String>();
         getUsedTableColumnNames().put(tableName.toUpperCase(), columnNames);
      }
            
      String baseColumnName = column.getTrackedFieldName();
      String uniqueColumnName = baseColumnName;
      int i = 0;
      while ( columnNames.contains(uniqueColumnName.toUpperCase()) ) {
         i++;
         String columName = baseColumnName;
         String columnSuffix = String.valueOf(i);
         // Truncate column name if necessary to allow the suffix to be used
         if ( columName.length() + columnSuffix.length() > 30 )
            columName = columName.substring(0, 30 - columnSuffix.length());
         uniqueColumnName = columName + columnSuffix;
      }

      // Record the unique names so we don't use it again
      columnNames.add(uniqueColumnName.toUpperCase());
      
      if ( log.isDebugEnabled() )
         log.debug("Generated unique table column name: " + tableName + "." + uniqueColumnName + " (table for tracking group: " + 
               table.getTrackingGroupName() + ", column for tracked field: " + column.getTrackedFieldName() + ")");
      return uniqueColumnName;
   }

   /**
    * Chooses a constraint prefix such that every name built from it and CONSTRAINT_SUFFIXES is
    * unused in the database and in this run. Uses the new table name when one has been assigned;
    * without one it uses the current name, and if that is also null getUnqualifiedName throws a
    * NullPointerException.
    */
   protected String getUniqueConstraintPrefix(Table table) throws AlraNoException {
      
      String tableName = table.getNewTableName();
      if ( tableName == null )
         tableName = table.getTableName();
      
      Set<String> constraintNames = getUsedConstraintNames();
      
      // Generate a unique constraint prefix that doesn't use any existing constraint names.
      // The table name may be qualified so the qualifier is stripped.
      // The newly used names are added to the set when we are finished.
      String uniqueConstraintPrefix = getUnqualifiedName(tableName);
      // must allow for _FK5 when calculating max length
      if (uniqueConstraintPrefix.length() > 14)
         uniqueConstraintPrefix = uniqueConstraintPrefix.substring(0, 14);
      for (int i = 0; i < CONSTRAINT_SUFFIXES.size(); i++)
      {
         String suffix = CONSTRAINT_SUFFIXES.get(i);
         String name = uniqueConstraintPrefix + suffix;
         int n = 0;
         // The inner loop bumps a numeric suffix onto the prefix until this suffix is free;
         // resetting i to -1 below makes the outer loop restart at _PK so every suffix is
         // rechecked against the new prefix. For example, if "ORDERS_FK1" is taken, the prefix
         // becomes "ORDERS1" and "ORDERS1_PK" through "ORDERS1_FK5" are all tested again.
         while ( constraintNames.contains(name.toUpperCase()) ) {
            n++;
            String num = String.valueOf(n);
            String prefix = uniqueConstraintPrefix;
            if ( prefix.length() + num.length() > 14 )
               prefix = prefix.substring(0, 14 - num.length());
            uniqueConstraintPrefix = prefix + num;
            name = uniqueConstraintPrefix + suffix;
            // restart the check with the first suffix for the new prefix
            i = -1;
         }
      }
      
      // All seven names for the chosen prefix are reserved at once, so a later table in the same
      // run cannot get a prefix that collides with any of this table's constraints.
      for (String suffix : CONSTRAINT_SUFFIXES)
         constraintNames.add( (uniqueConstraintPrefix + suffix).toUpperCase() );

      if ( log.isDebugEnabled() )
         log.debug("Generated unique constraint prefix: " + uniqueConstraintPrefix + " (table for tracking group: " + table.getTrackingGroupName() + ")");
      return uniqueConstraintPrefix;
   }
   
   // Returns the name without its qualifier (everything after the first dot)
   protected String getUnqualifiedName(String name) {
      int pos = name.indexOf('.');
      if (pos != -1)
         return name.substring(pos + 1);
      return name;
   }

   
   /**
    * The three caches below are filled from the database on first use and then grow with every
    * name handed out, so names stay unique across all tables handled by this instance without
    * querying again.
    */
   protected Set<String> getUsedTableNames() throws AlraNoException {
      if ( usedTableNames == null ) {
         usedTableNames = findUsedTableNames();
      }
      return usedTableNames;
   }
   
   protected Map<String, Set<String>> getUsedTableColumnNames() throws AlraNoException {
      if ( usedTableColumnNames == null ) {
         usedTableColumnNames = findUsedTableColumnNames();
      }
      return usedTableColumnNames;
   }
   
   protected Set<String> getUsedConstraintNames() throws AlraNoException {
      if ( usedConstraintNames == null ) {
         usedConstraintNames = findUsedContraintNames();
      }
      return usedConstraintNames;
   }

   
   /**
    * Runs {@link #findUsedTableNames(Connection)} in a transaction on a connection
    * from a SpringConnectionFactory.
    *  
    * @return upper-case set of tables in the current database
    * @throws AlraNoException
    */
   protected Set<String> findUsedTableNames() throws AlraNoException {
      
      return DbUtils.executeInTransaction(new SpringConnectionFactory(), new DbUtils.ConnectionExecuteFunction<Set<String>>() {
         public Set<String> execute(Connection c) throws SQLException, AlraNoException {
            return findUsedTableNames(c);
         }});
   }
   
   /**
    * Collects a list of table names that are used
    * in the database for the configured table user.
    * Table names are upper-cased and any qualifier up to the last dot is removed.
    *
    * @param c
    * @return Set of upper-case table names used in database
    * @throws AlraNoException 
    */
   protected Set<String> findUsedTableNames(Connection c) throws AlraNoException {
         
      try {
         // Construct the parametrized sql, passing in the table user
         String sql = TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().getSelectUsedTableNamesStatement();
         // The configured statement is a MessageFormat pattern, so {0} receives the table user. A
         // null user is formatted as "null", and literal quotes in the pattern must be doubled.
         sql = MessageFormat.format(sql, getTableUser());
         
         if ( log.isDebugEnabled() )
            log.debug("findUsedTableNames(...) sql is " + sql);

         Statement s = null;
         try {
            s  = c.createStatement();
            Set<String> names = new TreeSet<String>();

            // run the query and extract the table names
            ResultSet rs = null;
            try {
               rs = s.executeQuery(sql);
               while ( rs.next() ) {
                  // The first selected field will be the table name and 
                  // must be unqualified.
                  String tableName = rs.getString(1).toUpperCase();
                  int lastDot = tableName.lastIndexOf('.');
                  if ( lastDot >= 0 )
                     tableName = tableName.substring(lastDot + 1);
                  names.add(tableName);
               }
               
               if ( log.isDebugEnabled() )
                  log.debug("findUsedTableNames: " + names);
               return names;
            }
            finally {
               if (rs!=null) rs.close();
            }
         }
         finally {
            if (s!=null) s.close();
         }
      }
      catch (SQLException ex) {
         throw AlraNoException.asAlraNoException(ex);
      }
   }

   /**
    * Builds a map of upper-case table names to the upper-case names of the columns used
    * in the physical tables.
    * 
    * @return Map of Table names to Set of column names
    * @throws AlraNoException
    */
   protected Map<String, Set<String>> findUsedTableColumnNames() throws AlraNoException {
      
      // Construct the parametrized sql
      String sql = TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().getSelectUsedColumnNamesStatement();
      sql = MessageFormat.format(sql, getTableUser());
         
      if ( log.isDebugEnabled() )
         log.debug("findUsedTableColumnNames(...) sql is " + sql);

      final Map<String, Set<String>> tableColumnNamesMap = new TreeMap<String, Set<String>>();
      // Rows are used only for their side effect of filling the map; the list returned by query is
      // ignored.
      getJdbcTemplate().query(sql, new ParameterizedRowMapper<Object>() {
         public Object mapRow(ResultSet rs, int rowNum) throws SQLException {     
            String tableName = rs.getString(1).toUpperCase();
            if ( ! tableColumnNamesMap.containsKey(tableName) )
               tableColumnNamesMap.put(tableName, new TreeSet<String>());
            tableColumnNamesMap.get(tableName).add(rs.getString(2).toUpperCase());
            return null;
         }});
      
      if ( log.isDebugEnabled() )
         log.debug("findUsedTableColumnNames: " + tableColumnNamesMap);
      return tableColumnNamesMap;
   }

   /**
    * Collects a list of constraint names that are currently used in the database for the
    * configured table user.
    * 
    * @return upper-case set of constraint names
    * @throws AlraNoException
    */
   protected Set<String> findUsedContraintNames() throws AlraNoException {
      
      // Construct the parametrized sql
      String sql = TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().getSelectUsedConstraintNamesStatement();
      sql = MessageFormat.format(sql, getTableUser());
         
      if ( log.isDebugEnabled() )
         log.debug("findUsedContraintNames(...) sql is " + sql);

      final Set<String> names = new TreeSet<String>();
      getJdbcTemplate().query(sql, new ParameterizedRowMapper<String>() {
         public String mapRow(ResultSet rs, int rowNum) throws SQLException {
            // The first selected field will be the constraint name and 
            // we do not try to unqualify it.
            names.add(rs.getString(1).toUpperCase());
            return null;
         }});
      
      if ( log.isDebugEnabled() )
         log.debug("findUsedContraintNames: " + names);
      return names;
   }

   
   /**
    * Constructs the list of actions for a list of updated tables, and adds
    * actions to update views with the table and view changes.  One action
    * is created per table based on the ACTION defined in the tracking group.
    * 
    * @param tables
    * @return the list of actions
    * @throws AlraNoException
    */
   public List<RepresentationAction> createActions(Collection<Table> tables) throws AlraNoException {
      if ( log.isDebugEnabled() )
         log.debug("createActions() - entered");

      List<RepresentationAction> actions = new ArrayList<RepresentationAction>();

      // Tables with no action, no status, or a status other than STATUS_PENDING are skipped
      // without producing an action.
      for (Table table : tables)
      {
         if ( table.getRepAction() == null ) {
            if ( log.isDebugEnabled() )
               log.debug("No action set for table for tracking group " + table.getTrackingGroupName());
            continue;
         }

         if ( table.getRepStatus() == null ) {
            if ( log.isDebugEnabled() )
               log.debug("No status set for table for tracking group " + table.getTrackingGroupName());
            continue;
         }
         
         if ( table.getRepStatus() != RepresentationManager.STATUS_PENDING ) {
            if ( log.isDebugEnabled() )
               log.debug("Status for table for tracking group " + table.getTrackingGroupName() + " was not set to pending. Status=" + table.getRepStatus());
            continue;
         }
         
         // Only ACTION_* constants 1 to 4 are accepted; any other value stops the whole batch with
         // an exception rather than skipping the table.
         switch ( table.getRepAction() ) {
         case RepresentationManager.ACTION_UPDATE:
            if ( log.isDebugEnabled() )
               log.debug("createActions() - creating UPDATE action table for tracking group " + table.getTrackingGroupName());
            actions.add(new UpdateTrackingGroup(table));
            break;
         case RepresentationManager.ACTION_UPGRADE:
            if ( log.isDebugEnabled() )
               log.debug("createActions() - creating MIGRATE action table for tracking group " + table.getTrackingGroupName());
            actions.add(new UpgradeTrackingGroup(table));
            break;
         case RepresentationManager.ACTION_CONSOLIDATE:
            if ( log.isDebugEnabled() )
               log.debug("createActions() - creating CONSOLIDATE action table for tracking group " + table.getTrackingGroupName());
            actions.add(new ConsolidateTrackingGroup(table));
            break;
         case RepresentationManager.ACTION_CLEAN:
            if ( log.isDebugEnabled() )
               log.debug("createActions() - creating CLEAN action for table for tracking group " + table.getTrackingGroupName());
            actions.add(new CleanTrackingGroup(table));
            break;
         default:
            throw new AlraNoException("Invalid action " + table.getRepAction() + " table for tracking group " + table.getTrackingGroupName());
         }
      }
      
      // The view and system-view actions come after all table actions, so they see every table
      // change made in this run.
      List<View> oldViews = ViewFactory.getInstance().findAll();
      actions.add(createUpdateViewsAction(oldViews));
      actions.add(createUpdateSystemViewsAction(oldViews));
      
      // Add the LOAD_TRACE update - this should be last
      if ( synchronizationId != null )
         actions.add(new UpdateLoadTrace(synchronizationId));
      
      return actions;
   }
   
   
   /**
    * Creates the batch script source that updates the database tables and views for the
    * given actions.
    * 
    * @param actions
    * @return the batch file source
    * @throws AlraNoException
    */
   public String createBatchScript(List<RepresentationAction> actions) throws AlraNoException {
      
      if ( log.isDebugEnabled() )
         log.debug("createBatchScript() - entered");
      
      String sep = TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().getDbCommandSeparator();
      Scriptable parentScope = getParentScope();
      TemplateProvider templateProvider = TWConfigurationTemplateProvider.getInstance();
      List<String> commands = new ArrayList<String>();
      
      // With transactional DDL the whole script runs in one transaction opened here and committed
      // at the end. Otherwise only the data phase and the metadata phase are each wrapped in their
      // own transaction, and the schema, drop and rename DDL runs outside them.
      if ( TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().isDbSupportsTransactionalDdl() )
         commands.add(TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().getDbBeginTransactionStatement());

      // Each phase is run over all actions before the next phase starts. Schema changes, data
      // moves, drops, renames and metadata updates must follow this order so that, for example,
      // data is copied before its source table is dropped.
      for (RepresentationAction action : actions) {
         if ( log.isDebugEnabled() )
            log.debug("createBatchScript() - adding update schema commands for action " + action);
         action.addUpdateSchemaCommands(commands, templateProvider, parentScope);
      }

      if ( ! TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().isDbSupportsTransactionalDdl() )
         commands.add(TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().getDbBeginTransactionStatement());

      for (RepresentationAction action : actions) {
         if ( log.isDebugEnabled() )
            log.debug("createBatchScript() - adding update data commands for action " + action);
         action.addUpdateDataCommands(commands, templateProvider, parentScope);
      }
      
      if ( ! TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().isDbSupportsTransactionalDdl() )
         commands.add(TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().getDbCommitTransactionStatement());

      for (RepresentationAction action : actions) {
         if ( log.isDebugEnabled() )
            log.debug("createBatchScript() - adding drop commands for action " + action);
         action.addDropCommands(commands, templateProvider, parentScope);
      }

      for (RepresentationAction action : actions) {
         if ( log.isDebugEnabled() )
            log.debug("createBatchScript() - adding rename commands for action " + action);
         action.addRenameCommands(commands, templateProvider, parentScope);
      }
      
      if ( ! TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().isDbSupportsTransactionalDdl() )
         commands.add(TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().getDbBeginTransactionStatement());

      for (RepresentationAction action : actions) {
         if ( log.isDebugEnabled() )
            log.debug("createBatchScript() - adding update metadata commands for action " + action);
         action.addUpdateMetadataCommands(commands, templateProvider, parentScope);
      }
      
      commands.add(TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().getDbCommitTransactionStatement());
      
      StringWriter sw = new StringWriter();
      PrintWriter out = new PrintWriter(sw);

      out.println(TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().getDbScriptPre());

      printCommands(commands, out, sep);
      
      out.println(TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().getDbScriptPost());

      out.flush();
      out.close();
      String batchScript = sw.toString();
      
      if ( log.isDebugEnabled() )
         log.debug("createBatchScript() - result:" + batchScript);
      
      return batchScript;
   }
   
   /**
    * Prints a list of commands in a standardized format.
    * 
    * @param commands
    * @param out
    * @param sep
    */
   protected void printCommands(List<String> commands, PrintWriter out, String sep) {

      for (Iterator<String> i = commands.iterator(); i.hasNext();) {
         String command = i.next();

         // Null and blank commands are skipped. Each kept command is trimmed and followed by the
         // separator and a blank line.
         if (command != null && command.trim().length() > 0) {
            out.print(command.trim());
            out.println(sep);
            out.println();
         }
      }
   }


   /**
    * Executes a list of RepresentationAction instances.
    * 
    * @param actions
    * @throws AlraNoException 
    * @throws SQLException 
    */
   public void executeActions(List<RepresentationAction> actions) throws AlraNoException, SQLException {
      
      Scriptable parentScope = getParentScope();
      TemplateProvider templateProvider = TWConfigurationTemplateProvider.getInstance();
      List<String> commands;
      
      // Unlike createBatchScript, this runs all five phases for one action before moving to the
      // next. Only the schema, drop and rename commands are flagged as DDL for executeCommand.
      for (RepresentationAction action : actions) {
         
         if ( log.isDebugEnabled() )
            log.debug("executeActions() - Executing action " + action);
         
         commands = new ArrayList<String>();
         action.addUpdateSchemaCommands(commands, templateProvider, parentScope);
         if ( log.isDebugEnabled() )
            log.debug("Executing update schema commands");
         executeCommands(commands, true);
         
         commands.clear();
         action.addUpdateDataCommands(commands, templateProvider, parentScope);
         if ( log.isDebugEnabled() )
            log.debug("Executing update data commands");
         executeCommands(commands, false);
         
         commands.clear();
         action.addDropCommands(commands, templateProvider, parentScope);
         if ( log.isDebugEnabled() )
            log.debug("Executing drop commands");
         executeCommands(commands, true);
         
         commands.clear();
         action.addRenameCommands(commands, templateProvider, parentScope);
         if ( log.isDebugEnabled() )
            log.debug("Executing rename commands");
         executeCommands(commands, true);
         
         commands.clear();
         action.addUpdateMetadataCommands(commands, templateProvider, parentScope);
         if ( log.isDebugEnabled() )
            log.debug("Executing update metadata commands");
         executeCommands(commands, false);

         commands.clear();
      }
   }
   
   /**
    * Executes each non-empty command in a list
    * 
    * @param commands
    * @param isDdl true if commands contain DDL statements
    * @throws AlraNoException
    */
   protected void executeCommands(List<String> commands, boolean isDdl) throws AlraNoException {
      for (String command : commands) {
         // Null and blank commands are skipped, so actions can add empty entries safely.
         if ( command == null || command.trim().length() == 0 )
            continue;
         
         if ( log.isDebugEnabled() )
            log.debug("Invoking executeCommand(command = " + command + ", isDdl=" + isDdl + ")");
         executeCommand(command, isDdl);
      }
   }

   /**
    * Executes a single sql statement 
    * 
    * @param command
    * @param isDdl true if the command contains DDL statements
    * @throws AlraNoException
    */
   protected abstract void executeCommand(String command, boolean isDdl) throws AlraNoException;

   /**
    * Executes a single command using the registered jdbc template
    * @param command
    * @throws AlraNoException
    */
   protected void executeCommand(String command) throws AlraNoException {
      SimpleJdbcTemplate jdbcTemplate = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
      jdbcTemplate.update(command);
   }

   
   protected Scriptable getParentScope() throws AlraNoException
   {
      // The scope is built once and cached. Defining the scriptable classes needs an entered
      // JavaScript context, which is always exited in the finally block even if definition fails.
      if (parentScope == null)
      {
         JavaScriptContext cx = JavaScriptContext.enter();
         Scriptable scope;
         
         try
         {
            scope = cx.initStandardObjects(null);
            ScriptableObject.defineClass(scope, TrackingGroupScr.class);
            ScriptableObject.defineClass(scope, TrackedFieldScr.class);
            ScriptableObject.defineClass(scope, ViewScr.class);
            ScriptableObject.defineClass(scope, ViewColumnScr.class);
            parentScope = scope;
         }
         catch (IllegalAccessException e)
         {
            throw AlraNoException.asAlraNoException(e);
         }
         catch (PropertyException e)
         {
            throw AlraNoException.asAlraNoException(e);
         }
         catch (InvocationTargetException e)
         {
            throw AlraNoException.asAlraNoException(e);
         }
         catch (ClassDefinitionException e)
         {
            throw AlraNoException.asAlraNoException(e);
         }
         catch (InstantiationException e)
         {
            throw AlraNoException.asAlraNoException(e);
         }
         finally
         {
            JavaScriptContext.exit();
         }
      }
      
      return parentScope;
   }
   
   /**
    * Creates an action to update all views.<br>
    * The view definitions are retrieved from the results of a configured query - note that it
    * is expected that rows are sorted by tracking group name. 
    * 
    * @param oldViews list of existing views
    * @return the action
    * @throws AlraNoException
    */
   protected RepresentationAction createUpdateViewsAction(List<View> oldViews) throws AlraNoException {
      
      // Rows must be sorted by tracking group name: a new view is started whenever the group
      // changes, so unsorted rows would produce duplicate views for one group.
      List<Map<String,Object>> results = getJdbcTemplate().queryForList(TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().getSelectNewViewsStatement());
      List<View> newViews = new ArrayList<View>();
      
      View view = null;
      Set<String> columns = null;
      for (Map<String,Object> row : results) {
         String group = (String) getField(row, "TRACKING_GROUP_NAME");
         if ( view == null || ! group.equals(view.getName()) ) {
            BigDecimal tableId = (BigDecimal) getField(row, "TABLE_ID");
            String tableName = (String) getField(row, "TABLE_NAME");
            BigDecimal systemId = (BigDecimal) getField(row, "SYSTEM_ID");
            
            // start a new view
            
            view = new com.alvilin.client.persistence.tracking.View();
            view.setId(PKGeneratorSingleton.getInstance().getNewId(POType.Perf.View));
            view.setName(group);
            view.setSystemId(ID.get(POType.Perf.SystemDefinition, systemId));
            view.setTableId( ID.get(POType.Perf.Table, tableId) );
            view.setViewType(0);
            view.setTableName(tableName);
            view.setColumns(new ArrayList<Pair<String, String>>());
            newViews.add(view);
            
            // start new column set
            columns = new HashSet<String>();
         }
         
         // add the column if it doesn't already exist and is mapped to a valid field name
         String field = (String) getField(row, "COLUMN_NAME");
         String alias = (String) getField(row, "TRACKED_FIELD_NAME");

         // Columns with no physical or tracked field name are left out. A repeated alias within
         // one view keeps only its first column.
         if ( field != null && alias != null && columns.add(alias) )
            view.getColumns().add(Pair.create(field, alias));
      }
      
      return new UpdateViews(oldViews, newViews);
   }

   /*
    * Helper function to retrieve map value for key.  If key lookup fails
    * for the key, it is re-tried using lowercase, since the keys of the
    * row map may differ in case.
    */
   private Object getField(Map<String,Object> row, String fieldName) {
      // A key that is present but mapped to null also triggers the lower-case retry.
      Object rc = row.get(fieldName);
      if (rc == null) 
         rc = row.get(fieldName.toLowerCase());
      return rc;
   }
   
   
   /**
    * Creates an action to update the system views.
    * 
    * @param oldViews
    * @return the action
    * 
    * @throws AlraNoException
    */
   protected RepresentationAction createUpdateSystemViewsAction(List<View> oldViews) throws AlraNoException {
      return new UpdateSystemViews(oldViews);
   }
   
   protected ProgrammaticTransactionSupport getProgrammaticTransactionSupport() {
      return Registry.getInstance().getObject(RegistryConstants.PROGRAMMATIC_TRANSACTION_SUPPORT);
   }


}
