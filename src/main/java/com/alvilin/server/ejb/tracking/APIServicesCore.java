/*
 * Implements the Performance Server delegate: it accepts tracking data and definition loads,
 * reports their status through LoadTrace records, reads and clears data-transfer errors, keeps the
 * user-name mapping table in step, and archives or restores snapshots. Most database work goes
 * through the SimpleJdbcTemplate and DataSource held in the Registry, with SQL either inline or
 * taken from the Performance Server settings in TWConfiguration. A definition load saves a
 * LoadTrace row that getLoadStatus can later read back by synchronization id. The error methods
 * share getJdbcTemplate, processList and processAll. The class has only static fields, and a
 * single eager instance is exposed through getInstance.
 */
package com.alvilin.server.ejb.tracking;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.api.tracking.LoadResult;
import com.alvilin.api.tracking.data.TrackingData;
import com.alvilin.api.tracking.definition.TrackingDefinition;
import com.alvilin.client.delegate.APIServicesDelegate;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.LoadTrace;
import com.alvilin.client.persistence.tracking.LoadTraceFactory;
import com.alvilin.client.persistence.tracking.Task;
import com.alvilin.client.persistence.tracking.TaskFactory;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.performanceserver.RepresentationManagerConfig;
import com.alvilin.server.CoreBean;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.DataTransferErrors;
import com.alvilin.server.ejb.EjbServerUtils;
import com.alvilin.server.tracking.PerformanceServerInstrumentations;
import com.alvilin.server.tracking.dataloader.DataLoaderStrategy;
import com.alvilin.server.tracking.definitionloader.DefinitionLoaderStrategy;
import com.alvilin.userorg.AppServerUserRegistryFactory;
import com.alvilin.utility.db.QueryUtil;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.core.support.AbstractInterruptibleBatchPreparedStatementSetter;
import org.springframework.jdbc.support.DatabaseMetaDataCallback;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.MetaDataAccessException;
import org.springframework.transaction.annotation.Propagation;

/**
 * Core business logic for Performance Server.
 * <p>
 * The default Delegate implementation for Performance Server.
 */
@CoreBean
public class APIServicesCore implements APIServicesDelegate{
    /**
     * Log4j reference
     */
    private static final Logger log = Logger.getLogger(APIServicesCore.class);

    /**
     * Created when the class is initialised; the class has no instance fields, so this shared
     * object carries no state between calls.
     */
    private static final APIServicesCore instance = new APIServicesCore(); 
    
    public static APIServicesCore getInstance(){
        return instance;
    }
    
    /**
     * Public, so callers may create more instances besides the shared one; with no instance fields
     * they all behave the same.
     */
    public APIServicesCore(){
    }
    
    /**
     * Loads tracking data into the PS Database.  We return the LoadResult
     * so the caller can query the status of the load.
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public LoadResult loadTrackingData(TrackingData data) throws AlraNoException {
        if (log.isDebugEnabled())
            log.debug("BEGIN: APIServicesCore.loadTrackingData");

        String username;
        BigDecimal userid;
        
        //get our current user id for data loading
        username = AppServerUserRegistryFactory.getInstance().getUserRegistryModule().getCurrentUsername(EjbServerUtils.getEJBContext());
        
        DataLoaderStrategy dataLoaderStrategy = new DataLoaderStrategy();
        // The username is resolved from the EJB context first because the numeric user id is
        // looked up by that name; the strategy receives only the id and the data.
        userid = AppServerUserRegistryFactory.getInstance().getUserRegistryModule().getIdFromPrincipalName(username);
        // The LoadResult is whatever startLoad returns; this method adds nothing to it.
        LoadResult result = dataLoaderStrategy.startLoad(userid, data);
        if (log.isDebugEnabled())
            log.debug("END: APIServicesCore.loadTrackingData");

        return result;
    }

    /**
     * Updates the PerformanceServer with the data in the tracking definition. 
     * We return the LoadResult so the caller can query the status of 
     * the load.
     */
    @Override
    @TransactionType(propagation=Propagation.REQUIRED)
    public LoadResult loadTrackingDefinition(TrackingDefinition definition)
        throws AlraNoException
    {
        if (log.isInfoEnabled())
            log.info("Performance Server definition load started.");

        // Create the LoadTrace object and assign the incoming Sychronization euid so
        // we can query it once loaded
        LoadTrace lt = LoadTraceFactory.getInstance().createLoadTrace();
        // The definition's synchronization id is copied onto the trace, and getLoadStatus(String)
        // searches by that id.
        lt.setSynchronizationEuid(definition.getSynchronizationId());
        lt.setLoadType(LoadTrace.DEFINITION_LOAD_TYPE);
        lt.setTimeReceived( new java.sql.Timestamp(new java.util.Date().getTime()));
        lt.setStatus(LoadTrace.RECEIVED_STATUS);
        // The trace is saved with RECEIVED status before startLoad is called, so the status row
        // already exists when the load begins.
        LoadTraceFactory.getInstance().save((AbstractPO) lt);

        DefinitionLoaderStrategy definitionLoaderStrategy = new DefinitionLoaderStrategy();
        LoadResult result = definitionLoaderStrategy.startLoad(definition);

        if (log.isInfoEnabled())
            log.info("Performance Server definitions queued for update.");

        return result;
    }

    /**
     * This will return to the user the result of a data or definition load.
     * This will query the LoadTraceTable for the LoadTrace object identified by the 
     * input Synchronization Id and return it to the caller
     * @param synchronizationId This was assigned in the call to either loadTrackingData or
     * loadTrackingDefinition.
     */
    @Override
    @TransactionType(propagation = Propagation.SUPPORTS)
    public LoadTrace getLoadStatus(String synchronizationId) throws AlraNoException {
        if (log.isDebugEnabled())
            log.debug("getLoadStatus("+synchronizationId+")");

        // The lookup uses the synchronization id alone, not the load type, so data and definition
        // loads are both read through this path.
        return LoadTraceFactory.getInstance().findBySynchronizationId(synchronizationId);
    }
    
    /**
     * This will return to the user the result of a data or definition load.
     * This will query the LoadTraceTable for the LoadTrace object identified by the 
     * input LoadTraceId Id and return it to the caller
     * @param loadTraceId This was assigned by loadTrackingData or loadTrackingDefinition.
     */
    @Override
    @TransactionType(propagation = Propagation.SUPPORTS)
    public LoadTrace getLoadStatus(ID<POType.Perf.LoadTrace> loadTraceId) throws AlraNoException {
        if (log.isDebugEnabled())
            log.debug("getLoadStatus("+loadTraceId+")");

        return (LoadTrace) LoadTraceFactory.getInstance().findQuietlyByPrimaryKey(loadTraceId, false);
    }

    /**
     * Returns the configured max # of columns allowed for the given type from the
     * Performance Server configuration
     * @param type The type (number, string, datetime)
     * @return Max # columns for the type.
     * @throws AlraNoException on invalid type, or error.
     */
    @Override
    @TransactionType(propagation = Propagation.SUPPORTS)
    public int getMaxColumnsForType(String type) throws AlraNoException {
        if (log.isDebugEnabled())
            log.debug("getMaxColumnsForType("+type+")");

        // Type names are matched exactly and are case-sensitive. A null or any other value, such
        // as "Datetime", throws AlraNoException.
        if ("datetime".equals(type)) {
            return TWConfiguration.getInstance().getPerformanceServer().getMaxNumberOfDatetimeColumns();
        }
        else if ("number".equals(type)) {
            return TWConfiguration.getInstance().getPerformanceServer().getMaxNumberOfNumberColumns();
        }
        else if ("string".equals(type)) {
            return TWConfiguration.getInstance().getPerformanceServer().getMaxNumberOfStringColumns();
        }
        else {
            throw new AlraNoException("Unknown type: " + type);
        }
    }

    /**
     * Obtains the reserved words from the Performance Server database metadata.
     *
     * @return java.util.Set A Set of uppercase Strings identifying the database's SQL keywords.
     * @throws AlraNoException on error.
     */
    @Override
    @TransactionType(propagation = Propagation.SUPPORTS)
    public Set getDatabaseReservedWords() throws AlraNoException {
        if (log.isDebugEnabled())
            log.debug("getDatabaseReservedWords()");

        try {
            // The DataSource is looked up in the Registry on each call; JdbcUtils gets a
            // connection from it, passes its metadata to the callback and then releases the
            // connection.
            DataSource jdbcDatasource = Registry.getInstance().getObject(RegistryConstants.JDBC_DATASOURCE);
            return (Set)JdbcUtils.extractDatabaseMetaData
                ( jdbcDatasource,
                  new DatabaseMetaDataCallback() {
                      public Object processMetaData(DatabaseMetaData metaData) throws SQLException, MetaDataAccessException {
                          Set results = new HashSet();

                          // comma-separated list of keywords
                          String csv = metaData.getSQLKeywords();
                          // Each comma-separated token is trimmed and upper-cased, so " select ,
                          // From" yields SELECT and FROM; the HashSet drops repeats, and an empty
                          // keyword string gives an empty set.
                          StringTokenizer st = new StringTokenizer(csv,",");
                          while (st.hasMoreTokens()) {
                              results.add(st.nextToken().trim().toUpperCase());
                          }

                          return results;
                      }
                  }
                );
        }
        catch (MetaDataAccessException e) {
            // Metadata failures are rethrown as AlraNoException, the method's declared exception.
            throw AlraNoException.asAlraNoException(e);
        }
    }

    /**
     * Fetched from the Registry on every call rather than kept in a field.
     */
    private SimpleJdbcTemplate getJdbcTemplate() {
        return Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
    }

    /**
     * Builds one page of data-transfer error records with two queries: a configured count
     * statement sets the total, then a configured select statement is scrolled to the requested
     * range. fromRow works as a zero-based start and toRow as an exclusive end, so fromRow 10 and
     * toRow 20 reads rows 11 to 20 (ten records), and fewer if the result ends early.
     */
    @Override
    @TransactionType(propagation = Propagation.SUPPORTS)
    public DataTransferErrors getDataTransferErrors
        (final int fromRow,
         final int toRow)
        throws AlraNoException
    {
        boolean logFine = log.isDebugEnabled();
        if (logFine)
            log.debug("getDataTransferErrors("+fromRow+", "+toRow+")");

        // queryForObject expects the count statement to return exactly one row; the first column
        // of that row becomes the total.
        final DataTransferErrors dataTransferErrors =
            getJdbcTemplate().queryForObject
            ( TWConfiguration.getInstance().getPerformanceServer().getDataTransfer().getErrorCountStatement(),
              new ParameterizedRowMapper<DataTransferErrors>() {
                  @Override
                  public DataTransferErrors mapRow(ResultSet rs,
                                          int rowNumber)
                      throws SQLException {
                      DataTransferErrors dte = new DataTransferErrors();
                      dte.setTotalErrorRecords(0);
                      dte.setTotalErrorRecords(rs.getInt(1));
                      return dte;
                  }
              } );

        // The extractor returns nothing; its records go into dataTransferErrors, which the inner
        // class can use because it is final.
        getJdbcTemplate().getJdbcOperations().query
            ( new PreparedStatementCreator()
              {
                  public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
                      // scrollable so the requested row range can be reached
                      return connection.prepareStatement
                          ( TWConfiguration.getInstance().getPerformanceServer().getDataTransfer().getErrorSelectStatement(),
                            ResultSet.TYPE_SCROLL_SENSITIVE,
                            ResultSet.CONCUR_READ_ONLY );
                  }
              },
              new ResultSetExtractor() {
                  public Object extractData(ResultSet rs)
                      throws SQLException, DataAccessException {
                      // rs.next() lands on the first row and relative(fromRow) moves fromRow rows
                      // further, so the first record read is row fromRow+1; if either call returns
                      // false, no records are added but the total is still set.
                      if (rs.next() && rs.relative(fromRow)) {

                          // The loop condition advances the cursor before decrementing, so reading
                          // stops after toRow - fromRow rows or at the end of the result; once
                          // positioning succeeds, at least one row is read.
                          int rowCount = toRow - fromRow;
                          do {
                              DataTransferErrors.Error error = dataTransferErrors.addErrorRecord();
                              error.setId
                                  ( rs.getString(1) );
                              error.setTimeClaimed
                                  ( rs.getTimestamp(2) );
                              // A record counts as claimed when column 3 is non-null, whatever its
                              // content.
                              error.setClaimed
                                  ( rs.getString(3) != null );
                              // Only the exact string "t" marks a record as available for
                              // reprocessing.
                              error.setAvailableForReprocessing
                                  ( rs.getString(4).equals("t") );
                              error.setTimeOfError
                                  ( rs.getTimestamp(5) );
                              error.setErrorMessage
                                  ( rs.getString(6) );
                          }
                          while ( rs.next() && --rowCount > 0 );
                      }

                      // Nothing to return
                      return null;
                  }
              }
            );

        return dataTransferErrors;
    }

    /**
     * Marks the listed errors for reprocessing with the configured statement and returns the
     * affected row count; an empty list runs no SQL and returns 0.
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int scheduleErrorsForReprocessing
        (List errorIds)
        throws AlraNoException
    {
        return processList
            ( errorIds,
              TWConfiguration.getInstance().getPerformanceServer().getDataTransfer().getReprocessSomeErrorsStatement() );
    }

    /**
     * Runs the configured reprocess-all statement unchanged and returns its update count.
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int scheduleAllErrorsForReprocessing
        ()
        throws AlraNoException
    {
        return processAll
            ( TWConfiguration.getInstance().getPerformanceServer().getDataTransfer().getReprocessAllErrorsStatement() );
    }

    /**
     * Deletes the listed errors with the configured statement; an empty list runs no SQL and
     * returns 0.
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int deleteErrors
        (List errorIds)
        throws AlraNoException
    {
        return processList
            ( errorIds,
              TWConfiguration.getInstance().getPerformanceServer().getDataTransfer().getDeleteSomeErrorsStatement() );
    }

    /**
     * Runs the configured delete-all statement unchanged and returns its update count.
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public int deleteAllErrors
        ()
        throws AlraNoException
    {
        return processAll
            ( TWConfiguration.getInstance().getPerformanceServer().getDataTransfer().getDeleteAllErrorsStatement() );
    }

    /**
     * Runs the configured pending-actions select and returns true if it yields at least one row.
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public boolean areRepresentationActionsPending
        ()
        throws AlraNoException
    {
        if (log.isDebugEnabled())
            log.debug("areRepresentationActionsPending() - enter");

        String sql = TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager().getSelectTablesWithPendingActions();
        if (log.isDebugEnabled())
            log.debug("areRepresentationActionsPending() - sql: "+sql);

        // Each row is mapped to 1 and only the list size is checked, so every matching row is
        // fetched and mapped before the answer is known.
        return getJdbcTemplate().query
            ( sql,
              // only the number of rows matters
              new ParameterizedRowMapper<Object>() {
                  @Override
                  public Object mapRow(ResultSet rs,
                                       int rowNum)
                      throws SQLException {
                      return 1;
                  }
              } ).size() > 0;
    }

    /**
     * Fills the configured SQL format with the id list and runs the result as a single update.
     */
    private int processList
        (List listOfIds,
         String sqlFormat)
        throws AlraNoException {
        int result;

        // An empty list returns 0 before any SQL is formatted or executed.
        if (!listOfIds.isEmpty()) {
            // The format is a java.text.MessageFormat pattern whose first argument, {0}, receives
            // the literal group that QueryUtil builds from the ids; MessageFormat treats single
            // quotes as escapes, so quotes meant for the SQL must be doubled in the configured
            // pattern.
            String sql = new MessageFormat(sqlFormat).format
                ( new Object[] {
                    QueryUtil.safeLiteralGroup(listOfIds) } );

            if (log.isDebugEnabled())
                log.debug("processList(...) sql is "+sql);

            result = getJdbcTemplate().update
                ( sql );
        }
        else {
            result = 0;
        }

        return result;
    }

    /**
     * Runs the statement as given, with no parameters, and returns the row count reported by the
     * update.
     */
    private int processAll
        (String sql)
        throws AlraNoException
    {
        if (log.isDebugEnabled())
            log.debug("processAll(...) sql is "+sql);

        return getJdbcTemplate().update
            ( sql );
    }


    /**
     * Returns a map from each requested task euid to its Task for the given system, creating and
     * saving dummy tasks for euids not yet stored. For example, euids {a, b, c} with only a and c
     * found returns the stored a and c plus a new dummy task for b, which is saved.
     */
    @Override
    @TransactionType(propagation=Propagation.REQUIRED)
    public Map loadTasksByEuid(ID systemId, Collection taskEuidsCollection) throws AlraNoException {
        // Null or empty input returns Collections.emptyMap(), which is immutable; all other calls
        // return the map that is filled below.
        if (taskEuidsCollection == null || taskEuidsCollection.isEmpty()) {
            return Collections.emptyMap();
        }
        // The set holds each euid once and is reduced below to the euids with no stored task.
        Set<String> taskEuids = CollectionsFactory.newTreeSet(taskEuidsCollection);

        TaskFactory taskFactory = TaskFactory.getInstance();

        List<Task> tasks = taskFactory.findBySystemTaskIds(systemId, taskEuids);

        // Keys come from each found task's system task id, so they can be subtracted from the
        // requested euids next.
        Map<String, Task> tasksByEuid = CollectionsFactory.buildMap(tasks, Task.getTaskSystemTaskIdFunction);

        // create dummy tasks for all missing tasks
        taskEuids.removeAll(tasksByEuid.keySet());  // down to euids not yet loaded
        // If every euid was found, no dummy task is created or saved.
        if (taskEuids.isEmpty()) {
            return tasksByEuid;
        }
        List<Task> tasksToSave = CollectionsFactory.newArrayList(taskEuids.size());
        for (String taskEuid : taskEuids) {
            // The instrumentation is recorded once per missing euid, before its dummy task is
            // created.
            PerformanceServerInstrumentations.attemptTaskCreation.record();
            Task task = taskFactory.createDummyTask(systemId, taskEuid);
            tasksToSave.add(task);
            tasksByEuid.put(taskEuid, task);
        }
        // All dummy tasks are saved in one call after the loop; they are already in the returned
        // map.
        taskFactory.save(tasksToSave);

        return tasksByEuid;
    }   

    /**
     * Brings lsw_user_mappings for one system in line with the given mappings: ids not yet present
     * are inserted, present ids whose username differs are updated, and stored rows not mentioned
     * are left alone. For example, input {1:a, 2:b, 3:c} against stored {1:a, 2:x} inserts 3:c,
     * updates 2 to b and leaves 1 as it is.
     */
    @Override
    @TransactionType(propagation=Propagation.REQUIRED)
    public void saveUserMappings(Set userMappings, ID systemId) throws AlraNoException {
        // Null or empty input returns without touching the database, so no empty in-list is ever
        // built.
        if (userMappings == null || userMappings.isEmpty()) {
            return;
        }

        final Map<BigDecimal, String> usernamesById = CollectionsFactory.buildMap(userMappings);
        // The same registry template that getJdbcTemplate returns, fetched directly.
        SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
        
        // Only rows for this system whose user_id is among the incoming ids are read; the ids are
        // written into the SQL as literals, while the system id is bound as a parameter.
        Map<BigDecimal, String> existing = (Map<BigDecimal, String>) jdbc.getJdbcOperations().query(
                "select user_id, username from lsw_user_mappings where system_id = ? and user_id in " + QueryUtil.literalGroup(usernamesById.keySet(), BigDecimal.class), 
                new Object[] { ID.getBigDecimal(systemId) }, 
                new ResultSetExtractor() {
                    public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                        Map<BigDecimal, String> map = CollectionsFactory.newHashMap();
                        while (rs.next()) {
                            map.put(rs.getBigDecimal(1), rs.getString(2));
                        }
                        return map;
                    }
                });
        
        Map<BigDecimal, String> inserts = CollectionsFactory.newHashMap(usernamesById);
        // Removing keys through keySet removes their entries as well, leaving only ids with no
        // stored row.
        inserts.keySet().removeAll(existing.keySet());
        if (!inserts.isEmpty()) {
            doUserInserts(inserts, systemId, jdbc);
        }
        
        Map<BigDecimal, String> updates = CollectionsFactory.newHashMap(usernamesById);
        // retainAll keeps only ids that already have a stored row; unchanged ones are dropped in
        // the loop below.
        updates.keySet().retainAll(existing.keySet());
        for (Iterator<Map.Entry<BigDecimal, String>> it = updates.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<BigDecimal, String> entry = it.next();
            // Entries whose stored username already matches are removed, so unchanged rows are not
            // rewritten.
            if (entry.getValue().equals(existing.get(entry.getKey()))) {
                it.remove();
            }
        }
        if (!updates.isEmpty()) {
            doUserUpdates(updates, systemId, jdbc);
        }
    }

    /**
     * Feeds the pending inserts to one JDBC batch through an iterator shared with the setter.
     */
    private void doUserInserts(Map<BigDecimal, String> inserts, final ID systemId, SimpleJdbcTemplate jdbc) {
        // now insert the new users
        final Iterator<Map.Entry<BigDecimal, String>> it = inserts.entrySet().iterator();
        jdbc.getJdbcOperations().batchUpdate("insert into lsw_user_mappings (system_id, user_id, username) values (?, ?, ?)", new AbstractInterruptibleBatchPreparedStatementSetter() {
            protected boolean setValuesIfAvailable(PreparedStatement ps, int i) throws SQLException {
                // Returning false ends the batch, so its size comes from the number of map
                // entries; the index i is not used.
                if (!it.hasNext()) {
                    return false;
                }
                Map.Entry<BigDecimal, String> entry = it.next();
                // Parameter order follows the column list: system_id, user_id, username.
                ps.setBigDecimal(1, ID.getBigDecimal(systemId));
                ps.setBigDecimal(2, entry.getKey());
                ps.setString(3, entry.getValue());
                return true;
            }
        });
        
    }

    /**
     * Batches the same way as doUserInserts; the username is bound first because it is the SET
     * value, then the system and user ids for the WHERE clause.
     */
    private void doUserUpdates(Map<BigDecimal, String> updates, final ID systemId, SimpleJdbcTemplate jdbc) {
        // now update the changed usernames
        final Iterator<Map.Entry<BigDecimal, String>> it = updates.entrySet().iterator();
        jdbc.getJdbcOperations().batchUpdate("update lsw_user_mappings set username = ? where system_id = ? and user_id = ?", new AbstractInterruptibleBatchPreparedStatementSetter() {
            protected boolean setValuesIfAvailable(PreparedStatement ps, int i) throws SQLException {
                if (!it.hasNext()) {
                    return false;
                }
                Map.Entry<BigDecimal, String> entry = it.next();
                ps.setString(1, entry.getValue());
                ps.setBigDecimal(2, ID.getBigDecimal(systemId));
                ps.setBigDecimal(3, entry.getKey());
                return true;
            }
        });
        
    }
    
    /**
     * @see APIServicesDelegate#archiveSnapshot(ID)
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void archiveSnapshot(ID<POType.Perf.Snapshot> snapshotId) throws AlraNoException {
        // Archiving stamps the snapshot's rows with the current time.
        archive(snapshotId, new Timestamp(System.currentTimeMillis()));
    }
    
    /**
     * @see APIServicesDelegate#restoreSnapshot(ID)
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void restoreSnapshot(ID<POType.Perf.Snapshot> snapshotId) throws AlraNoException {
        // Restoring passes null, which clears the archived column on the same rows.
        archive(snapshotId, null);
    }
    
    /**
     * Sets or clears the archived value for one snapshot across six definition tables, then
     * recomputes the archive state of representation tables and columns, marking each changed
     * table with rep_status 1, which the code treats as pending.
     */
    private void archive(ID<POType.Perf.Snapshot> snapshotId, java.sql.Timestamp timestamp) {
        SimpleJdbcTemplate jdbc = getJdbcTemplate();
        // The typed id is converted to its database value once and bound in every update below.
        Object dbSnapshotId = ID.getDBValue(snapshotId);
        jdbc.update("update lsw_snapshot set archived=? where snapshot_id=?", timestamp, dbSnapshotId);
        jdbc.update("update lsw_tracking_group set archived=? where snapshot_id=?", timestamp, dbSnapshotId);
        jdbc.update("update lsw_tracked_field set archived=? where snapshot_id=?", timestamp, dbSnapshotId);
        jdbc.update("update lsw_tracking_point set archived=? where snapshot_id=?", timestamp, dbSnapshotId);
        jdbc.update("update lsw_tracked_field_use set archived=? where snapshot_id=?", timestamp, dbSnapshotId);
        jdbc.update("update lsw_timing_interval_bound set archived=? where snapshot_id=?", timestamp, dbSnapshotId);
        
        // now tables and columns, which are harder due to interactions with the rep manager process.
        java.sql.Timestamp newArchived = new java.sql.Timestamp(System.currentTimeMillis());
        // The table and column selects come from configuration; their rows are read by the keys
        // TABLE_ID, COLUMN_ID, ARCHIVED, NUM_ARCHIVED and TOTAL.
        RepresentationManagerConfig repManagerConfig = TWConfiguration.getInstance().getPerformanceServer().getRepresentationManager();

        // Records tables already set to pending in this call, so the column pass does not update
        // them again.
        Set<Object> tableIdsWithPendingStatus = new HashSet<Object>();
        
        List<Map<String, Object>> results = jdbc.queryForList(repManagerConfig.getSelectTablesToArchive());
        for (Map<String, Object> result : results) {
            Object tableId = result.get("TABLE_ID");
            Object archived = result.get("ARCHIVED");
            int numArchived = ((Number) result.get("NUM_ARCHIVED")).intValue();
            int total = ((Number) result.get("TOTAL")).intValue();
            // A table counts as archived when NUM_ARCHIVED reaches TOTAL, which also holds when
            // TOTAL is 0. For example, 3 of 3 with ARCHIVED null sets ARCHIVED, 2 of 3 with
            // ARCHIVED set clears it, and 3 of 3 already archived or 2 of 3 unarchived changes
            // nothing.
            boolean archive = numArchived >= total;
            boolean needsUpdate = false;
            Object updateArchived = null;
            Integer updateRepStatus = null;
            if (archive && archived == null) {
                needsUpdate = true;
                // The stamp is newArchived, taken inside this method rather than from the
                // timestamp argument, so a restore can still archive a table whose counts show it
                // fully archived.
                updateArchived = newArchived;
                updateRepStatus = 1; // pending
            } else if (archived != null && !archive) {
                needsUpdate = true;
                updateArchived = null;
                updateRepStatus = 1; // pending
            }
            if (needsUpdate) {
                // The archived value and the pending status are written together, and the table id
                // is recorded for the column pass.
                jdbc.update("update lsw_table set archived=?, rep_status=? where table_id=?", updateArchived, updateRepStatus, tableId);
                tableIdsWithPendingStatus.add(tableId);
            }
        }
        results = jdbc.queryForList(repManagerConfig.getSelectColumnsToArchive());
        for (Map<String, Object> result : results) {
            Object columnId = result.get("COLUMN_ID");
            Object tableId = result.get("TABLE_ID");
            Object archived = result.get("ARCHIVED");
            int numArchived = ((Number) result.get("NUM_ARCHIVED")).intValue();
            int total = ((Number) result.get("TOTAL")).intValue();
            // Columns use the same rule as tables, but only their archived value changes here; the
            // owning table is marked pending instead.
            boolean archive = numArchived >= total;
            boolean needsUpdate = false;
            Object updateArchived = null;
            if (archive && archived == null) {
                needsUpdate = true;
                updateArchived = newArchived;
            } else if (archived != null && !archive) {
                needsUpdate = true;
                updateArchived = null;
            }
            if (needsUpdate) {
                jdbc.update("update lsw_column set archived=? where column_id=?", updateArchived, columnId);
                // only change the table's rep status if it isn't already pending
                if (tableIdsWithPendingStatus.add(tableId)) {
                    // Set.add returns false for a table already in the set, so each table gets at
                    // most one rep_status update per call.
                    jdbc.update("update lsw_table set rep_status=? where table_id=?", 1, tableId);
                }
            }
        }
    }
    
}
