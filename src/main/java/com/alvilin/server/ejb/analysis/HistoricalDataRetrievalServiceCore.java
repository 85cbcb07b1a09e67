/*
 * Serves historical process data through one eagerly built instance: the data-change history of a
 * single process instance, lookups from participants and groups to users, and compressed event
 * timelines. For a timeline, generateTimelineFile first builds a TimelineGenerationContext, which
 * runs the permission checks and resolves projects, snapshots and process GUIDs into SQL literal
 * groups once. generateRawTimeline then runs one configured query per requested event kind on a
 * single connection and appends every result to the same sink. Each query reader folds consecutive
 * rows that share a tracked-value id into one event followed by its business data values. The
 * configuration, the temp directory and the user-id helpers are static, set once at class load and
 * shared by all calls.
 */
package com.alvilin.server.ejb.analysis;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.collections.primitive.LongHashSet;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.analysis.DataChangeRetrievalParameters;
import com.alvilin.analysis.data.DataChangeRecord;
import com.alvilin.analysis.time.TimeRange;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.runtime.BPDPool;
import com.alvilin.client.delegate.DataRetrievalServiceDelegate;
import com.alvilin.client.delegate.DataRetrievalServiceDelegateFactory;
import com.alvilin.client.delegate.HistoricalDataRetrievalServiceDelegate;
import com.alvilin.client.delegate.ParticipantGroupsDelegateFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.ParticipantFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.client.security.AuthorizationUtils;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.ProcessServerIdConfig;
import com.alvilin.core.config.server.PerformanceServerProviderConfig;
import com.alvilin.core.config.server.ProcessServerAnalysisConfig;
import com.alvilin.core.metric.MetricRuntime;
import com.alvilin.core.routing.Address;
import com.alvilin.core.util.SpringUtils;
import com.alvilin.data.analysis.TimelineQueryParameters;
import com.alvilin.data.analysis.datasets.InstanceRecordingSink;
import com.alvilin.data.analysis.datasets.Timeline;
import com.alvilin.data.analysis.datasets.TimelineContentSink;
import com.alvilin.data.analysis.datasets.TimelineWriter;
import com.alvilin.data.analysis.datasets.compressed.ByteStore;
import com.alvilin.data.analysis.datasets.compressed.CompressedTimelineReader;
import com.alvilin.data.analysis.datasets.compressed.CompressedTimelineWriter;
import com.alvilin.data.analysis.datasets.compressed.InMemoryLimitByteStore;
import com.alvilin.optimizer.scenario.HistoricalProcessAppFilter;
import com.alvilin.optimizer.scenario.HistoricalProcessFilter;
import com.alvilin.server.CoreBean;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.core.GroupCore;
import com.alvilin.server.core.UserCore;
import com.alvilin.server.ejb.persistence.dao.ParticipantGroupDAO;
import com.alvilin.server.ejb.security.TWPermission;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.DbUtils;
import com.alvilin.utility.db.JndiConnectionFactory;
import com.alvilin.utility.db.QueryUtil;
import com.alvilin.utility.db.SpringConnectionFactory;
import com.alvilin.utility.spring.TransactionType;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

/**
 * Provides historical data retrieval from Performance Server
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.analysis.HistoricalDataRetrievalServiceBean")
public class HistoricalDataRetrievalServiceCore implements HistoricalDataRetrievalServiceDelegate
{
   private static final Logger logger = Logger.getLogger(HistoricalDataRetrievalServiceCore.class);
   /**
    * Read once at class load. Every query template, column name and constraint fragment used by
    * the timeline code comes from this object, so configuration changes need a reload of the
    * class.
    */
   private static final ProcessServerAnalysisConfig config = TWConfiguration.getInstance().getServer().
         getProcessServerAnalysis();
   /**
    * Built eagerly, so the instance exists before the static initializer below runs; nothing in
    * the constructor depends on those fields.
    */
   private static final HistoricalDataRetrievalServiceCore instance = new HistoricalDataRetrievalServiceCore();

   /**
    * The prefix and the suffix name the pass-one spill files that generateTimelineFile creates in
    * tempDir.
    */
   private static final String TEMP_FILE_PREFIX = "hist.";
   private static final String TEMP_FILE_SUFFIX = ".tmp";

   /**
    * Set in the static initializer to the configured temporary directory when it exists and is
    * writable, and to the current directory otherwise.
    */
   private static final File tempDir;

   /**
    * Maps a numeric user id to its username through UserCore. getUsernamesForParticipantDefinition
    * uses it to turn group member ids into names.
    */
   private static final UnaryFunction<BigDecimal, String, RuntimeException> userIdToUsernameFunction;
   /**
    * Collects rows of user id and user name into a Map<Long,String>. If an id repeats, the name
    * read last wins.
    */
   private static final ResultSetExtractor userIdMappingExtractor;

   /**
    * Returns singleton instance of this class.
    * @return singleton instance
    */
   public static HistoricalDataRetrievalServiceCore getInstance()
   {
      return instance;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   @TransactionType(propagation = Propagation.SUPPORTS)
   public Map<String, List<DataChangeRecord>> getDataChangeHistory(DataChangeRetrievalParameters params) throws AlraNoException
   {
      // Checked before any lookup because the id is turned into a primary key on the next line,
      // and a null id could not form one.
      if (params.getBpdInstanceId() == null)
      {
         throw new IllegalArgumentException("bpdInstanceId must be specified");
      }
      // Loads the instance for its snapshot id, tip and diagram reference, which together select
      // the exact diagram version the instance runs.
      BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(
            ID.get(POType.BPDInstance, params.getBpdInstanceId()));
      BPDBusinessProcessDiagramImpl bpd = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(
            VersioningContext.forRuntime(instance.getSnapshotId(), instance.getTip()),
            instance.getBpdRef());

      // The local server's configured name fills both the source system name and the auto-tracking
      // system id of the request.
      ProcessServerIdConfig idConfig = TWConfiguration.getInstance().getCommon().getProcessServerId();
      params.setFromSystemName(idConfig.getName());
      params.setAutoTrackingSystemId(idConfig.getName());
      // Throws IllegalArgumentException for a diagram whose default pool has auto-tracking off.
      // The remote call below is then never made.
      params.setAutoTrackingGroupEuid(getAutoTrackingGroupEuid(bpd));

      // A new delegate is created on each call. The map it returns holds one list of change
      // records per string key.
      DataRetrievalServiceDelegate delegate = DataRetrievalServiceDelegateFactory.getInstance().newInstance();
      Map<String, List<DataChangeRecord>> historyData = delegate.getDataChangeHistory(params);
      // Usernames are filled in locally after retrieval by resolving each record's user id through
      // UserCore. The records are changed in place, and the same map is returned to the caller.
      for (List<DataChangeRecord> variableChanges : historyData.values()) {
         for (DataChangeRecord variableChangeRecord : variableChanges) {
            variableChangeRecord.setUserName(UserCore.getUsername(variableChangeRecord.getUserId()));
         }
      }
      return historyData;
   }

   /**
    * Returns the diagram's GUID as the auto-tracking group identifier, but only after confirming
    * that the default pool has auto-tracking enabled.
    */
   private String getAutoTrackingGroupEuid(BPDBusinessProcessDiagramImpl bpd)
   {
      BPDPool pool = bpd.getDefaultPool();
      if (!pool.getAutoTrackingEnabled())
      {
         throw new IllegalArgumentException("Can't get historical data on a non-autotracked BPD.");
      }
      return bpd.getGuid();
   }

   /**
    * Holds one timeline request together with the SQL literal groups derived from it. Every event
    * query of a single generation therefore shares the same project, snapshot and GUID filters. A
    * new context is built on each generateTimelineFile call; the three lists are set in the
    * constructor and not changed after.
    */
   private static class TimelineGenerationContext
   {
      private final TimelineQueryParameters params;

      /**
       * Literal group of the GUIDs found for the process ids in the request's process filters.
       */
      private String guidList;
      /**
       * Literal group of the snapshot ids that passed the READ check, or the empty string when
       * none did. The empty string means the snapshot clause is left out.
       */
      private String snapshotList;
      /**
       * Literal group of the project ids that passed the READ check, or the empty string when
       * every candidate project passed. The empty string means the project clause is left out.
       */
      private String projectList;

      public TimelineGenerationContext(TimelineQueryParameters params) throws AlraNoException
      {
         this.params = params;

         // Each process-app filter selects either a whole project (no versioning context) or one
         // snapshot, and the two kinds are collected into separate sets.
         Set<ID<POType.Snapshot>> snapshotIds = CollectionsFactory.newHashSet();
         Set<ID<POType.Project>> projectIds = CollectionsFactory.newHashSet();
         for (HistoricalProcessAppFilter filter : params.getProcessAppFilters())
         {
            VersioningContext context = filter.getVersioningContext();
            if (context == null) {
                projectIds.add(filter.getProjectId());
            }
            else {
                snapshotIds.add(context.getSnapshotId());
            }
         }
         // When no filter names a project, which includes the case where every filter names a
         // snapshot, all readable projects become candidates. allProjects stays true only if none
         // of them then fails the READ check.
         boolean allProjects = projectIds.isEmpty();
         if (allProjects)
         {
            for (Project project : RepositoryServicesDelegateFactory.getInstance().newInstance()
                  .getAllReadableProjects(false))
            {
               projectIds.add(project.getId());
            }
         }
         // Removes the projects without READ permission. Any removal switches allProjects off, so
         // the remaining ids are written out as an explicit list.
         for (Iterator<ID<POType.Project>> i = projectIds.iterator(); i.hasNext(); )
         {
            ID<POType.Project> projectId = i.next();
            if (!AuthorizationUtils.checkProjectPermission(projectId, TWPermission.READ))
            {
               allProjects = false;
               i.remove();
            }
         }
         if (allProjects)
         {
            projectList = "";
         }
         else
         {
            // With every project removed, one fixed id is added so that projectList becomes a
            // non-empty literal group. The empty string would tell
            // getSnapshotAndProjectConstraints to apply no project filter at all.
            if (projectIds.isEmpty())
            {
               projectIds.add(ID.get(POType.Project, "00000000-0000-0000-0000-000000000000"));
            }
            projectList = QueryUtil.safeLiteralGroup(projectIds);
         }

         // Snapshots without READ permission are dropped without notice. Unlike projects, an empty
         // result here simply leaves out the snapshot clause.
         for (Iterator<ID<POType.Snapshot>> i = snapshotIds.iterator(); i.hasNext(); )
         {
            ID<POType.Snapshot> snapshotId = i.next();
            if (!AuthorizationUtils.checkSnapshotPermission(snapshotId, TWPermission.READ))
            {
               i.remove();
            }
         }
         if (snapshotIds.isEmpty())
         {
            snapshotList = "";
         }
         else
         {
            snapshotList = QueryUtil.safeLiteralGroup(snapshotIds);
         }

         // The configured statement is a MessageFormat whose argument 0 receives the literal group
         // of process ids. Each result row's first column is read as a GUID.
         MessageFormat queryFormat = new MessageFormat(
            TWConfiguration.getInstance().getServer().getRepository().getSelectDistinctGuids());
         SimpleJdbcTemplate jdbc = SpringUtils.getJdbcTemplate("jdbc/AlraNoDB");


         // A set, so a process id named by several filters appears only once in the query.
         Set<ID<POType.BPD>> bpdIds = CollectionsFactory.newHashSet();
         for (HistoricalProcessFilter filter : params.getProcessFilters())
         {
            bpdIds.add(filter.getBpdId());
         }
         String query = queryFormat.format(new Object[] { QueryUtil.literalGroup(bpdIds, String.class) });
         final List<String> bpdGuids = CollectionsFactory.newArrayList(bpdIds.size());
         jdbc.getJdbcOperations().query(query,
               new RowCallbackHandler()
               {
                  public void processRow(ResultSet rs) throws SQLException
                  {
                     // Null GUIDs are skipped. The other rows are kept in result order, and no
                     // duplicates are removed here.
                     String guid = rs.getString(1);
                     if (guid != null)
                     {
                        bpdGuids.add(guid);
                     }
                  }
               });
         // The GUID list is built even when there are no process filters, but
         // getBpdGuidConstraints ignores it in that case.
         guidList = QueryUtil.literalGroup(bpdGuids, String.class);
      }

      public TimelineQueryParameters getParams()
      {
         return params;
      }


      /**
       * Builds the project and snapshot fragment appended to an event query, qualified by the
       * given table alias T. Example: projectList L1 and snapshotList L2 give " and (T.<project
       * column> in L1 or T.<snapshot column> in L2)". Only L1 gives the project clause alone, only
       * L2 gives the snapshot clause alone, and both empty give "".
       */
      public String getSnapshotAndProjectConstraints(String taskTable)
      {
         if (projectList.equals(""))
         {
            if (snapshotList.equals(""))
            {
               return "";
            }
            // only need to worry about snapshot id
            return " and " + taskTable + "." + config.getTaskSnapshotIdColumn() + " in " + snapshotList;
         }
         else
         {
            if (snapshotList.equals(""))
            {
               return " and " + taskTable + "." + config.getTaskProjectIdColumn() + " in " + projectList;
            }
            // With both lists present, a row that matches either an allowed project or an allowed
            // snapshot is kept, so the two lists add to each other rather than narrow each other.
            return " and (" +
               taskTable + "." + config.getTaskProjectIdColumn() + " in " + projectList +
               " or " +
               taskTable + "." + config.getTaskSnapshotIdColumn() + " in " + snapshotList +
               ")";
         }
      }

      /**
       * Adds a GUID IN-clause only when the request has process filters and guidList is not the
       * empty string. In every other case it returns the empty string and adds no GUID
       * restriction.
       */
      public String getBpdGuidConstraints(String taskTable)
      {
         if (params.getProcessFilters().isEmpty()) {
            return "";
         }
        if (guidList.equals("")) {
           return "";
        }
         return " and " + taskTable + "." + config.getTaskBpdGuidColumn() + " in " + guidList;
      }
   }

   /**
    * Writes a compressed timeline of the requested events into outputStore. With business-data
    * filters it uses two passes: first everything goes into a temporary store while matching
    * instance ids are recorded, then only events of those instances are copied out. Every failure
    * comes back as a AlraNoException.
    */
   public static void generateTimelineFile(ByteStore outputStore, TimelineQueryParameters params, List businessDataFilters) throws AlraNoException {
      try {
         // The context runs its permission checks and the GUID query before any writer is created,
         // so failures there leave outputStore untouched.
         TimelineGenerationContext context = new TimelineGenerationContext(params);

         if( businessDataFilters!=null && !businessDataFilters.isEmpty() ) {
            // Pass-one data is held in memory up to the configured size. The anonymous subclass
            // supplies any temp file the store asks for, places it in tempDir and marks it
            // deleteOnExit.
            int inMemoryTimelineSize = TWConfiguration.getInstance().getCommon().getOptimizer().getMaxServerInMemoryTimelineSize();
            ByteStore pass1Store = new InMemoryLimitByteStore(inMemoryTimelineSize) {
               protected File createTempFile() throws IOException {
                  File tempFile = File.createTempFile(TEMP_FILE_PREFIX, TEMP_FILE_SUFFIX, getTempDir());
                  tempFile.deleteOnExit();
                  return tempFile;
               }
            };
            try {
               TimelineContentSink sink = new CompressedTimelineWriter(pass1Store);

               // InstanceRecordingSink forwards events into the pass-one writer and records the
               // instance ids that match the business-data filters. generateRawTimeline opens and
               // closes it.
               InstanceRecordingSink irs = new InstanceRecordingSink(sink, businessDataFilters);
               generateRawTimeline(irs, context);

               // Read only after generateRawTimeline has returned and closed the sink, so the
               // whole event stream has been seen by then.
               LongHashSet instanceIds = irs.getMatchingInstanceIds();
               Timeline.EventQuery query = new Timeline.EventQuery();
               query.setInstanceIds(instanceIds);

               // Opened here because this writer is fed by the cursor replay below, not by
               // generateRawTimeline, which opens only the sink it is given.
               TimelineContentSink filteredSink = new CompressedTimelineWriter(outputStore);
               filteredSink.open();
               try {
                  // Replays the pass-one events forward, restricted to the recorded instance ids,
                  // and rewrites them through a TimelineWriter into the output store.
                  Timeline.TimelineCursor cursor = new CompressedTimelineReader(pass1Store).getCursor(null, query);
                  cursor.playEventsForward(null, new TimelineWriter(filteredSink), null);
               }
               finally {
                  filteredSink.close();
               }
            }
            finally {
               // Frees the pass-one storage whether the copy succeeded or threw.
               pass1Store.free();
            }
         }
         else {
            // Without business-data filters, events go straight to the output in a single pass,
            // and no temporary store is created.
            CompressedTimelineWriter out = new CompressedTimelineWriter(outputStore);
            try {
               generateRawTimeline(out, context);
            }
            finally {
               out.close();
            }
         }
      }
      catch (Exception e) {
         throw AlraNoException.asAlraNoException(e);
      }
   }

   private static File getTempDir() {
      return tempDir;
   }

   /**
    * With no provider configuration, the connection comes from the Spring-managed performance
    * datasource; otherwise it comes from the JNDI pool named in that configuration. The
    * configuration is looked up on every call.
    */
   private static ConnectionFactory getPerfConnectionFactory() {
      PerformanceServerProviderConfig providerConfig =
         TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().getPerformanceServerProviderConfig(null);
      if( providerConfig==null ) {
         return new SpringConnectionFactory(SpringConnectionFactory.DatasourceType.PerformanceServer);
      }
      else {
         return new JndiConnectionFactory(providerConfig.getPoolName());
      }
   }

   /**
    * Opens the sink, then runs each requested event query in a fixed order on one connection
    * obtained through DbUtils.executeInTransaction. Every block after the first calls newSession
    * before it appends. The sink is closed in finally even when a query fails, and any exception
    * inside the callback is converted to AlraNoException.
    */
   private static void generateRawTimeline(final TimelineContentSink out, final TimelineGenerationContext context) throws AlraNoException {
      out.open();
      try {
         DbUtils.executeInTransaction(getPerfConnectionFactory(), new DbUtils.ConnectionExecuteFunction<Void>() {
            @Override
            public Void execute(Connection c) throws SQLException, AlraNoException {
               try {
                  // Instance-started events form the first block, so they need no newSession call.
                  if( context.getParams().needsInstanceStartedEvent() ) {
                     queryForInstanceStartedEvents(context, out, c);
                  }
                  // One query serves both completed and failed instances.
                  // queryForInstanceCompletedEvents chooses the event for each row from its status
                  // column.
                  if( context.getParams().needsInstanceCompletedEvent() || context.getParams().needsInstanceFailedEvent() ) {
                     out.newSession();
                     queryForInstanceCompletedEvents(context, out, c);
                  }
                  if( context.getParams().needsProcessItemStartedEvent() ) {
                     out.newSession();
                     queryForProcessItemStartedEvents(context, out, c);
                  }
                  if( context.getParams().needsProcessItemCompletedEvent() ) {
                     out.newSession();
                     queryForProcessItemCompletedEvents(context, out, c);
                  }
                  if( context.getParams().needsTaskCreatedEvent() ) {
                     out.newSession();
                     queryForTaskCreatedEvents(context, out, c);
                  }
                  if( context.getParams().needsTaskStartedEvent() ) {
                     out.newSession();
                     queryForTaskStartedEvents(context, out, c);
                  }
                  // Task completion of excluded completed instances is filtered by the status clause.
                  // Instance completion is skipped inside its own query method when those are excluded.
                  if( context.getParams().needsTaskCompletedEvent() ) {
                     out.newSession();
                     queryForTaskCompletedEvents(context, out, c);
                  }
                  if( context.getParams().needsTimingIntervalEvents() ) {
                     out.newSession();
                     queryForTimingIntervalEvents(context, out, c);
                  }
                  if( context.getParams().needsSlaViolationEvents() ) {
                     out.newSession();
                     queryForSlaEvaluationEvents(context, out, c);
                  }
                  if( context.getParams().needsFlowTraversalEvent() ) {
                     out.newSession();
                     queryForFlowTraversalEvents(context, out, c);
                  }
                  return null;
               }
               catch (Exception e) {
                  throw AlraNoException.asAlraNoException(e);
               }
            }
         });
      }
      finally {
         out.close();
      }
   }


   /**
    * Reads instance-started rows, where one event may span several consecutive rows, one per
    * tracked business value. Column 5 holds the tracked-value id, and the columns from 6 onward
    * are read by addBusinessDataValue. The rows of one event must arrive next to each other, or
    * they split into separate events.
    */
   private static void queryForInstanceStartedEvents(TimelineGenerationContext context, TimelineContentSink out, Connection c) throws SQLException, IOException {
      String query = getInstanceStartedEventQuery(context);
      logger.debug("queryForInstanceStartedEvents: query is\n" + query);
      Statement st = null;
      ResultSet rs = null;
      try {
         st = c.createStatement();
         rs = st.executeQuery(query);
         // The first row is tested once here. Inside the loop, the cursor always sits on the first
         // row of the next event when an iteration starts.
         if (rs.next()) {
            List<BusinessDataValue> businessData = CollectionsFactory.newArrayList(50);
            boolean haveMore;
            do {
               // The list is reused across events and cleared at the start of each one, so values
               // never carry over into the next event.
               businessData.clear();

               String processGuid = rs.getString(1);
               long instanceId = rs.getLong(2);
               String processSnapshotId = rs.getString(3);
               Date startTime = QueryUtil.timestampToDate(rs.getTimestamp(4));
               long tpvId = rs.getLong(5);
               // getLong yields 0 for SQL NULL, so a row without a tracked value carries no
               // business data. Otherwise rows are consumed while the id repeats. Example: ids 7,
               // 7, 9 give one event with two values, and the next event starts at the row with id
               // 9.
               if (tpvId != 0) {
                  do {
                     addBusinessDataValue(rs, businessData, 6);
                     haveMore = rs.next();
                  } while( haveMore && tpvId == rs.getLong(5) );
               }
               else {
                  haveMore = rs.next();
               }

               // The event is written after all of its rows are consumed, and its business data
               // follows it, so each businessData call comes after the event it belongs to.
               out.instanceStarted(startTime.getTime(), processGuid, instanceId, processSnapshotId);
               logBusinessData(out, businessData);
            } while( haveMore );
         }
      }
      finally {
         // The result set and then the statement are closed here; the connection stays open for
         // the next query.
         if( rs!=null ) {
            rs.close();
         }
         if( st!=null ) {
            st.close();
         }
      }
   }

   /**
    * Fills the configured template with four arguments in order: the time range, instance status,
    * project/snapshot and GUID fragments, any of which may be empty. The configured
    * functional-task value serves as the table alias.
    */
   private static String getInstanceStartedEventQuery(TimelineGenerationContext context) {
      return String.format(
            config.getInstanceStartedEventQuery(),
            getTimeRangeConstraints(context, config.getInstanceStartedEventStartBound(),
                  config.getInstanceStartedEventEndBound()),
            getInstanceStatusConstraints(context, config.getInstanceStartedEventStatusClause()),
            getSnapshotAndProjectConstraints(context, config.getInstanceStartedEventFunctionalTask()),
            getBpdGuidConstraints(context, config.getInstanceStartedEventFunctionalTask()));
   }


   private static void queryForInstanceCompletedEvents(TimelineGenerationContext context, TimelineContentSink out, Connection c) throws SQLException, IOException {
      // Returns without querying when completed instances are excluded, so in that case neither
      // completed nor failed instance events are produced.
      if( context.getParams().shouldExcludeComplete() ) {
         return;
      }

      String query = getInstanceCompletedEventQuery(context);
      logger.debug("queryForInstanceCompletedEvents: query is\n" + query);

      Statement st = null;
      ResultSet rs = null;
      try {
         st = c.createStatement();
         rs = st.executeQuery(query);
         if (rs.next()) {
            List<BusinessDataValue> businessData = CollectionsFactory.newArrayList(50);
            boolean haveMore;
            do {
               businessData.clear();

               String processGuid = rs.getString(1);
               long instanceId = rs.getLong(2);
               Date startTime = QueryUtil.timestampToDate(rs.getTimestamp(3));
               Date endTime = QueryUtil.timestampToDate(rs.getTimestamp(4));
               int status = rs.getInt(5);
               String processSnapshotId = rs.getString(6);
               long tpvId = rs.getLong(7);
               // Uses the same folding as instance-started events, with the tracked-value id in
               // column 7 and the values from column 8.
               if (tpvId != 0) {
                  do {
                     addBusinessDataValue(rs, businessData, 8);
                     haveMore = rs.next();
                  } while (haveMore && tpvId == rs.getLong(7));
               }
               else {
                  haveMore = rs.next();
               }
               // Status 1 yields instanceCompleted and any other status yields instanceFailed,
               // each only if that event kind was requested. A row whose kind was not requested is
               // consumed but writes nothing.
               if( status==1 && context.getParams().needsInstanceCompletedEvent() ) {
                  // The duration is end minus start in milliseconds, clamped at zero, or -1 when
                  // either time is null.
                  out.instanceCompleted(endTime.getTime(), processGuid, instanceId, calculateDuration(startTime, endTime),
                     processSnapshotId);
                  logBusinessData(out, businessData);
               }
               if( status!=1 && context.getParams().needsInstanceFailedEvent() ) {
                  // Failed events pass empty strings for the two text arguments that follow the
                  // duration.
                  out.instanceFailed(endTime.getTime(), processGuid, instanceId, calculateDuration(startTime, endTime),
                     "", "", processSnapshotId);
                  logBusinessData(out, businessData);
               }
            } while( haveMore );
         }
      }
      finally {
         if( rs!=null ) {
            rs.close();
         }
         if( st!=null ) {
            st.close();
         }
      }
   }

   private static String getInstanceCompletedEventQuery(TimelineGenerationContext context) {
      return String.format(
            config.getInstanceCompletedEventQuery(),
            getTimeRangeConstraints(context, config.getInstanceCompletedEventStartBound(),
                  config.getInstanceCompletedEventEndBound()),
            getInstanceStatusConstraints(context, config.getInstanceCompletedEventStatusClause()),
            getSnapshotAndProjectConstraints(context, config.getInstanceCompletedEventFunctionalTask()),
            getBpdGuidConstraints(context, config.getInstanceCompletedEventFunctionalTask()));
   }


   /**
    * Uses the same row folding as the instance readers, with the tracked-value id in column 8 and
    * the values from column 9. The item instance id comes from the business data rather than from
    * a column.
    */
   private static void queryForProcessItemStartedEvents(TimelineGenerationContext context, TimelineContentSink out, Connection c) throws SQLException, IOException {
      String query = getProcessItemStartedEventQuery(context);
      logger.debug("queryForProcessItemStartedEvents: query is\n" + query);

      Statement st = null;
      ResultSet rs = null;
      try {
         st = c.createStatement();
         rs = st.executeQuery(query);
         if (rs.next()) {
            List<BusinessDataValue> businessData = CollectionsFactory.newArrayList(50);
            boolean haveMore;
            do {
               businessData.clear();

               Date timestamp = QueryUtil.timestampToDate(rs.getTimestamp(1));
               String processGuid = rs.getString(2);
               String processSnapshotId = rs.getString(3);
               long instanceId = rs.getLong(4);
               String localProcessGuid = rs.getString(5);
               String processItemId = rs.getString(6);
               String localProcessSnapshotId = rs.getString(7);
               long tpvId = rs.getLong(8);
               if (tpvId != 0) {
                  do {
                     addBusinessDataValue(rs, businessData, 9);
                     haveMore = rs.next();
                  } while (haveMore && tpvId == rs.getLong(8));
               }
               else {
                  haveMore = rs.next();
               }

               // Takes the first long-typed value named NODE_ID, or 0 when the event has none.
               long itemInstanceId = getItemInstanceId(businessData);
               out.processItemStarted(timestamp.getTime(), processGuid, processSnapshotId, instanceId, itemInstanceId,
                  localProcessGuid, processItemId, localProcessSnapshotId);
               logBusinessData(out, businessData);
            } while (haveMore);
         }
      }
      finally {
         if( rs!=null ) {
            rs.close();
         }
         if( st!=null ) {
            st.close();
         }
      }
   }

   private static String getProcessItemStartedEventQuery(TimelineGenerationContext context) {
      return String.format(
            config.getProcessItemStartedEventQuery(),
            getTimeRangeConstraints(context, config.getProcessItemStartedEventStartBound(),
                  config.getProcessItemStartedEventEndBound()),
            getInstanceStatusConstraints(context, config.getProcessItemStartedEventStatusClause()),
            getSnapshotAndProjectConstraints(context, config.getProcessItemStartedEventFunctionalTask()),
            getBpdGuidConstraints(context, config.getProcessItemStartedEventFunctionalTask()));
   }

   /**
    * Scans in collection order and returns the first match. The cast holds because long values are
    * read with getBigDecimal in addBusinessDataValue.
    */
   private static long getItemInstanceId(Collection<BusinessDataValue> businessData) {
      for (BusinessDataValue value : businessData) {
         if (value.fieldType == 1 && "NODE_ID".equals(value.fieldName)) {
            return ((BigDecimal) value.value).longValue();
         }
      }
      return 0L;
   }

   private static void queryForProcessItemCompletedEvents(TimelineGenerationContext context, TimelineContentSink out, Connection c) throws SQLException, IOException {
      String query = getProcessItemCompletedEventQuery(context);
      logger.debug("queryForProcessItemCompletedEvents: query is\n" + query);

      Statement st = null;
      ResultSet rs = null;
      try {
         st = c.createStatement();
         rs = st.executeQuery(query);
         if (rs.next()) {
            List<BusinessDataValue> businessData = CollectionsFactory.newArrayList(50);
            boolean haveMore;
            do {
               businessData.clear();

               Date timestamp = QueryUtil.timestampToDate(rs.getTimestamp(1));
               String processGuid = rs.getString(2);
               String processSnapshotId = rs.getString(3);
               long instanceId = rs.getLong(4);
               String localProcessGuid = rs.getString(5);
               String processItemId = rs.getString(6);
               String localProcessSnapshotId = rs.getString(7);
               long tpvId = rs.getLong(8);
               // Folds rows by the tracked-value id in column 8, with the values from column 9, as
               // in the started reader.
               if (tpvId != 0) {
                  do {
                     addBusinessDataValue(rs, businessData, 9);
                     haveMore = rs.next();
                  } while( haveMore && tpvId == rs.getLong(8) );
               }
               else {
                  haveMore = rs.next();
               }

               long itemInstanceId = getItemInstanceId(businessData);
               // Stays -1 unless the event carries a duration-typed value named
               // kpiExecutionTimeClock; the first such value is used.
               long duration = -1;
               for (BusinessDataValue value : businessData) {
                  if (value.fieldType == 3 && "kpiExecutionTimeClock".equals(value.fieldName)) {
                     duration = ((BigDecimal) value.value).longValue();
                     break;
                  }
               }
               out.processItemCompleted(timestamp.getTime(), processGuid, processSnapshotId, instanceId, itemInstanceId,
                  localProcessGuid, processItemId, duration, localProcessSnapshotId);
               logBusinessData(out, businessData);
            } while( haveMore );
         }
      }
      finally {
         if( rs!=null ) {
            rs.close();
         }
         if( st!=null ) {
            st.close();
         }
      }
   }

   private static String getProcessItemCompletedEventQuery(TimelineGenerationContext context) {
      return String.format(
            config.getProcessItemCompletedEventQuery(),
            getTimeRangeConstraints(context, config.getProcessItemCompletedEventStartBound(),
                  config.getProcessItemCompletedEventEndBound()),
            getInstanceStatusConstraints(context, config.getProcessItemCompletedEventStatusClause()),
            getSnapshotAndProjectConstraints(context, config.getProcessItemCompletedEventFunctionalTask()),
            getBpdGuidConstraints(context, config.getProcessItemCompletedEventFunctionalTask()));
   }

   /**
    * Task created and task started events share one reader, and the flag chooses the query and the
    * sink call.
    */
   private static void queryForTaskCreatedEvents(TimelineGenerationContext context, TimelineContentSink out, Connection c) throws SQLException, IOException {
      queryForTaskCreatedStartedEvents(context, out, c, true);
   }

   private static void queryForTaskStartedEvents(TimelineGenerationContext context, TimelineContentSink out, Connection c) throws SQLException, IOException {
      queryForTaskCreatedStartedEvents(context, out, c, false);
   }

   /**
    * Reads task rows with create time, start time, task and assignment columns, folding them by
    * the tracked-value id in column 12 with the values from column 13. The created flag chooses
    * both the query and the event: taskCreated uses the create time, and taskStarted uses the
    * start time plus the duration from creation to start.
    */
   private static void queryForTaskCreatedStartedEvents(TimelineGenerationContext context, TimelineContentSink out, Connection c, boolean created) throws SQLException, IOException {
      String query = created ? getTaskCreatedEventQuery(context) : getTaskStartedEventQuery(context);
      logger.debug("queryForTaskCreatedStartedEvents: query is\n" + query);

      Statement st = null;
      ResultSet rs = null;
      try {
         st = c.createStatement();
         rs = st.executeQuery(query);
         if (rs.next()) {
            List<BusinessDataValue> businessData = CollectionsFactory.newArrayList(50);
            boolean haveMore;
            do {
               businessData.clear();

               Date createTime = QueryUtil.timestampToDate(rs.getTimestamp(1));
               Date startTime = QueryUtil.timestampToDate(rs.getTimestamp(2));
               String processGuid = rs.getString(3);
               String processSnapshotId = rs.getString(4);
               long instanceId = rs.getLong(5);
               String localProcessGuid = rs.getString(6);
               String processItemId = rs.getString(7);
               String taskIdString = rs.getString(8);
               // The task id is the number before the first 'a' in the string column. Example:
               // "123a4" gives 123. A string without 'a' makes substring throw
               // StringIndexOutOfBoundsException, and non-digits before the 'a' make parseLong
               // throw NumberFormatException.
               long taskId = Long.parseLong(taskIdString.substring(0, taskIdString.indexOf('a')));
               String assignedGroup = rs.getString(9);
               long userId = rs.getLong(10);
               String localProcessSnapshotId = rs.getString(11);
               long tpvId = rs.getLong(12);
               // The tracked-value id is in column 12, and the business values start at column 13.
               if (tpvId != 0) {
                   do {
                      addBusinessDataValue(rs, businessData, 13);
                      haveMore = rs.next();
                  } while( haveMore && tpvId == rs.getLong(12) );
               }
               else {
                  haveMore = rs.next();
               }

               if( created ) {
                  out.taskCreated(createTime.getTime(), processGuid, processSnapshotId, instanceId, localProcessGuid,
                     processItemId, 0L, taskId, assignedGroup, localProcessSnapshotId);
                  logBusinessData(out, businessData);
               }
               else {
                  out.taskStarted(startTime.getTime(), processGuid, processSnapshotId, instanceId, localProcessGuid,
                     processItemId, 0L, taskId, assignedGroup, userId, calculateDuration(createTime, startTime),
                     localProcessSnapshotId);
                  logBusinessData(out, businessData);
               }
            } while( haveMore );
         }
      }
      finally {
         if( rs!=null ) {
            rs.close();
         }
         if( st!=null ) {
            st.close();
         }
      }
   }

   /**
    * Uses the same four-argument order as the other query builders, with the task-created
    * template's own bounds, status clause and alias.
    */
   private static String getTaskCreatedEventQuery(TimelineGenerationContext context) {
      return String.format(
            config.getTaskCreatedEventQuery(),
            getTimeRangeConstraints(context, config.getTaskCreatedEventStartBound(),
                  config.getTaskCreatedEventEndBound()),
            getInstanceStatusConstraints(context, config.getTaskCreatedEventStatusClause()),
            getSnapshotAndProjectConstraints(context, config.getTaskCreatedEventFunctionalTask()),
            getBpdGuidConstraints(context, config.getTaskCreatedEventFunctionalTask()));
   }

   private static String getTaskStartedEventQuery(TimelineGenerationContext context) {
      return String.format(
            config.getTaskStartedEventQuery(),
            getTimeRangeConstraints(context, config.getTaskCreatedEventStartBound(),
                  config.getTaskCreatedEventEndBound()),
            getInstanceStatusConstraints(context, config.getTaskCreatedEventStatusClause()),
            getSnapshotAndProjectConstraints(context, config.getTaskCreatedEventFunctionalTask()),
            getBpdGuidConstraints(context, config.getTaskCreatedEventFunctionalTask()));
   }

   /**
    * Task completion rows carry the create, start and end times. The event is stamped with the end
    * time and receives two durations: from start to end, and from creation to end. Rows are folded
    * by the id in column 13, with the values from column 14.
    */
   private static void queryForTaskCompletedEvents(TimelineGenerationContext context, TimelineContentSink out, Connection c) throws SQLException, IOException {
      String query = getTaskCompletedEventQuery(context);
      logger.debug("queryForTaskCompletedEvents: query is\n" + query);

      Statement st = null;
      ResultSet rs = null;
      try {
         st = c.createStatement();
         rs = st.executeQuery(query);
         if (rs.next()) {
            List<BusinessDataValue> businessData = CollectionsFactory.newArrayList(50);
            boolean haveMore;
            do {
               businessData.clear();

               Date createTime = QueryUtil.timestampToDate(rs.getTimestamp(1));
               Date startTime = QueryUtil.timestampToDate(rs.getTimestamp(2));
               Date endTime = QueryUtil.timestampToDate(rs.getTimestamp(3));
               String processGuid = rs.getString(4);
               String processSnapshotId = rs.getString(5);
               long instanceId = rs.getLong(6);
               String localProcessGuid = rs.getString(7);
               String processItemId = rs.getString(8);
               String taskIdString = rs.getString(9);
               // Parses the task id the same way as for created tasks: the number before the first
               // 'a'.
               long taskId = Long.parseLong(taskIdString.substring(0, taskIdString.indexOf('a')));
               String assignedGroup = rs.getString(10);
               long userId = rs.getLong(11);
               String localProcessSnapshotId = rs.getString(12);
               long tpvId = rs.getLong(13);
               if (tpvId != 0) {
                  do {
                     addBusinessDataValue(rs, businessData, 14);
                     haveMore = rs.next();
                  } while( haveMore && tpvId == rs.getLong(13) );
               }
               else {
                  haveMore = rs.next();
               }


               // Example: create 10:00, start 10:05 and end 10:20 give 900000 ms for start to end
               // and 1200000 ms for creation to end.
               out.taskCompleted(endTime.getTime(), processGuid, processSnapshotId, instanceId, localProcessGuid,
                  processItemId, 0L, taskId, assignedGroup, userId, calculateDuration(startTime, endTime),
                  calculateDuration(createTime, endTime), localProcessSnapshotId);
               logBusinessData(out, businessData);
            } while( haveMore );
         }
      }
      finally {
         if( rs!=null ) {
            rs.close();
         }
         if( st!=null ) {
            st.close();
         }
      }
   }

   private static String getTaskCompletedEventQuery(TimelineGenerationContext context) {
      return String.format(
            config.getTaskCompletedEventQuery(),
            getTimeRangeConstraints(context, config.getTaskCompletedEventStartBound(),
                  config.getTaskCompletedEventEndBound()),
            getInstanceStatusConstraints(context, config.getTaskCompletedEventStatusClause()),
            getSnapshotAndProjectConstraints(context, config.getTaskCompletedEventFunctionalTask()),
            getBpdGuidConstraints(context, config.getTaskCompletedEventFunctionalTask()));
   }

   private static void queryForTimingIntervalEvents(TimelineGenerationContext context, TimelineContentSink out, Connection c) throws SQLException, IOException {
      // timing interval events are not produced
   }

   /**
    * Maps each SLA evaluation row to exactly one event, with no business-data folding. The
    * violation flag comes from MetricRuntime.isViolation applied to the level, and the value is
    * passed on as a double.
    */
   private static void queryForSlaEvaluationEvents(TimelineGenerationContext context, TimelineContentSink out, Connection c) throws SQLException, IOException {
      String query = getSlaEvaluationQuery(context);
      logger.debug("queryForSlaEvaluationEvents: query is\n" + query);

      Statement st = null;
      ResultSet rs = null;
      try {
         st = c.createStatement();
         rs = st.executeQuery(query);
         while (rs.next()) {
            // The raw Timestamp is used only for its millisecond value.
            Timestamp timestamp = rs.getTimestamp(1);
            String processGuid = rs.getString(2);
            String processSnapshotId = rs.getString(3);
            long instanceId = rs.getLong(4);
            long itemInstanceId = rs.getLong(5);
            String localProcessGuid = rs.getString(6);
            String processItemId = rs.getString(7);
            String assignedGroup = rs.getString(8);
            long userId = rs.getLong(9);
            String slaGuid = rs.getString(10);
            String metricGuid = rs.getString(11);
            double violationLevel = rs.getDouble(12);
            BigDecimal value = rs.getBigDecimal(13);
            String localProcessSnapshotId = rs.getString(14);
            String rootSnapshotId = rs.getString(15);

            out.processItemSLAThresholdTraversal(timestamp.getTime(), processGuid, processSnapshotId, instanceId, itemInstanceId,
               localProcessGuid, processItemId, assignedGroup, userId, slaGuid, metricGuid,
               MetricRuntime.isViolation(violationLevel), value.doubleValue(), localProcessSnapshotId, rootSnapshotId);
         }
      }
      finally {
         if( rs!=null ) {
            rs.close();
         }
         if( st!=null ) {
            st.close();
         }
      }
   }

   private static String getSlaEvaluationQuery(TimelineGenerationContext context) {
      return String.format(
            config.getSlaEvaluationEventQuery(),
            getTimeRangeConstraints(context, config.getSlaEvaluationEventStartBound(),
                  config.getSlaEvaluationEventEndBound()),
            getInstanceStatusConstraints(context, config.getSlaEvaluationEventStatusClause()),
            getSnapshotAndProjectConstraints(context, config.getSlaEvaluationEventFunctionalTask()),
            getBpdGuidConstraints(context, config.getSlaEvaluationEventFunctionalTask()));
   }

   /**
    * Folds business data like the other readers, with the tracked-value id in column 8 and the
    * values from column 9. The values are logged after flowTraversed, and none of them feeds the
    * event itself.
    */
   private static void queryForFlowTraversalEvents(TimelineGenerationContext context, TimelineContentSink out, Connection c) throws SQLException, IOException {
      String query = getFlowTraversalQuery(context);
      logger.debug("queryForFlowTraversalEvents: query is\n" + query);

      Statement st = null;
      ResultSet rs = null;
      try {
         st = c.createStatement();
         rs = st.executeQuery(query);
         if (rs.next()) {
            List<BusinessDataValue> businessData = CollectionsFactory.newArrayList(50);
            boolean haveMore;
            do {
               businessData.clear();

               Timestamp timestamp = rs.getTimestamp(1);
               String processGuid = rs.getString(2);
               String processSnapshotId = rs.getString(3);
               long instanceId = rs.getLong(4);
               String localProcessGuid = rs.getString(5);
               String flowId = rs.getString(6);
               String localProcessSnapshotId = rs.getString(7);
               long tpvId = rs.getLong(8);
               if (tpvId != 0) {
                  do {
                     addBusinessDataValue(rs, businessData, 9);
                     haveMore = rs.next();
                  } while( haveMore && tpvId == rs.getLong(8) );
               }
               else {
                  haveMore = rs.next();
               }

               out.flowTraversed(timestamp.getTime(), processGuid, processSnapshotId, instanceId, localProcessGuid,
                  flowId, localProcessSnapshotId);
               logBusinessData(out, businessData);
            } while (haveMore);
         }
      }
      finally {
         if( rs!=null ) {
            rs.close();
         }
         if( st!=null ) {
            st.close();
         }
      }
   }

   private static String getFlowTraversalQuery(TimelineGenerationContext context) {
      return String.format(
            config.getFlowTraversalEventQuery(),
            getTimeRangeConstraints(context, config.getFlowTraversalEventStartBound(),
                  config.getFlowTraversalEventEndBound()),
            getInstanceStatusConstraints(context, config.getFlowTraversalEventStatusClause()),
            getSnapshotAndProjectConstraints(context, config.getFlowTraversalEventFunctionalTask()),
            getBpdGuidConstraints(context, config.getFlowTraversalEventFunctionalTask()));
   }

   /**
    * Appends the configured exclude-active and exclude-completed fragments, each formatted with
    * the given instance end-time expression. Neither flag gives the empty string, and both flags
    * give both fragments in that order.
    */
   private static String getInstanceStatusConstraints(TimelineGenerationContext context, String instanceEndTimeExpr) {
      StringBuilder buf = new StringBuilder(64);
      if( context.getParams().shouldExcludeActive() ) {
         buf.append(String.format(config.getInstanceStatusExcludeActiveConstraint(), instanceEndTimeExpr));
      }
      if( context.getParams().shouldExcludeComplete() ) {
         buf.append(String.format(config.getInstanceStatusExcludeCompletedConstraint(), instanceEndTimeExpr));
      }
      return buf.toString();
   }

   /**
    * Adds a lower-bound fragment for a non-null start date and an upper-bound fragment for a
    * non-null end date, each formatted with its column expression and the date as a SQL literal. A
    * null range or two null bounds give the empty string, and an open-ended range gives one
    * fragment.
    */
   private static String getTimeRangeConstraints(TimelineGenerationContext context, String laterThanStartBound, String earlierThanEndBound) {
      StringBuilder buf = new StringBuilder(64);
      TimeRange range = context.getParams().getTimeRange();
      if( range!=null ) {
         Date[] dateBounds = range.getDateBounds();
         if( dateBounds[0]!=null ) {
            buf.append(String.format(config.getTimeRangeLaterConstraint(), laterThanStartBound,
                  QueryUtil.literal(dateBounds[0])));
         }
         if( dateBounds[1]!=null ) {
            buf.append(String.format(config.getTimeRangeEarlierConstraint(), earlierThanEndBound,
                  QueryUtil.literal(dateBounds[1])));
         }
      }
      return buf.toString();
   }

   /**
    * Forwards to the context so that every query builder passes its four fragments through
    * matching static helpers.
    */
   private static String getSnapshotAndProjectConstraints(TimelineGenerationContext context, String taskTable) {
      return context.getSnapshotAndProjectConstraints(taskTable);
   }

   private static String getBpdGuidConstraints(TimelineGenerationContext context, String taskTable) {
      return context.getBpdGuidConstraints(taskTable);
   }

   /**
    * Returns the milliseconds from start to end, never negative. Example: start 1000 and end 400
    * give 0; start 400 and end 1000 give 600; either one null gives -1.
    */
   private static long calculateDuration(Date start, Date end) {
      if( start==null || end==null ) {
         return -1;
      }
      return Math.max(0L, end.getTime()-start.getTime());
   }

   /**
    * Reads one business-data row relative to the index m: m is the field name, m+1 the type, m+2
    * the number, m+3 the date and m+4 the string. Only the column for the row's type is read. A
    * null value adds nothing, and an unknown type throws RuntimeException.
    */
   private static void addBusinessDataValue(ResultSet rs, List<? super BusinessDataValue> businessData, int minResultsetIndex) throws SQLException {
      int fieldType = rs.getInt(minResultsetIndex+1);
      String fieldName = rs.getString(minResultsetIndex);
      Object value;
      switch( fieldType ) {
         case 0: // string
            value = rs.getString(minResultsetIndex+4);
            if( value==null ) return;
            break;
         case 1: // long
         case 3: // duration
            value = rs.getBigDecimal(minResultsetIndex+2);
            // wasNull reports on the column read last, so it has to follow getBigDecimal directly,
            // with no other result set read in between.
            if( rs.wasNull() ) return;
            break;
         case 2: // date
            value = QueryUtil.timestampToDate( rs.getTimestamp(minResultsetIndex+3) );
            // timestampToDate does not touch the result set, so wasNull still refers to the
            // getTimestamp call.
            if( rs.wasNull() ) return;
            break;
         default:
            throw new RuntimeException("Unrecognized fieldType for tracked field " + fieldName);
      }
      businessData.add(new BusinessDataValue(fieldName, fieldType, value));
   }

   /**
    * Emits the collected values in list order, right after the event they belong to, skipping any
    * null value.
    */
   private static void logBusinessData(TimelineContentSink out, List<? extends BusinessDataValue> businessData) {
      for( BusinessDataValue bdv : businessData ) {
         if( bdv.value!=null ) {
            out.businessData(bdv.fieldName, bdv.fieldType, bdv.value);
         }
      }
   }

   /**
    * One tracked field value collected for an event. fieldType is 0 for string, 1 for long, 2 for
    * date and 3 for duration, matching the switch in addBusinessDataValue.
    */
   private static class BusinessDataValue {
      private String fieldName;
      private int fieldType;
      private Object value;

      public BusinessDataValue(String fieldName, int fieldType, Object value) {
         this.fieldName = fieldName;
         this.fieldType = fieldType;
         this.value = value;
      }
   }


   static {
      // Falls back to the current directory when reading the setting throws, or when the
      // configured directory is missing or not writable. The error is only logged, so class
      // loading continues.
      File defaultTempDir = new File(".");
      File configuredTempDir = null;
      try {
         configuredTempDir = new File(TWConfiguration.getInstance().getCommon().getTemporaryDirectory());
      }
      catch (Exception e) {
         logger.error("Exception locating temp directory; will use current directory for temp files", e);
      }
      if( configuredTempDir==null || !configuredTempDir.exists() || !configuredTempDir.canWrite() ) {
         tempDir = defaultTempDir;
      }
      else {
         tempDir = configuredTempDir;
      }

      userIdToUsernameFunction = new UnaryFunction<BigDecimal, String, RuntimeException>() {
         @Override
         public String execute(BigDecimal o) {
            return UserCore.getUsername(o);
         }
      };

      userIdMappingExtractor = new ResultSetExtractor() {
         public Object extractData(ResultSet rs) throws SQLException, DataAccessException
         {
            Map<Long, String> map = CollectionsFactory.newHashMap();
            // A new map is built on each extraction, so every getUserIdMapping call returns its
            // own map.
            while(rs.next()) {
               map.put(rs.getLong(1), rs.getString(2));
            }
            return map;
         }
      };

   }

   /**
    * For each requested participant, resolves its address in its own versioning context, expands
    * the address to usernames and keeps the user ids of those names found in the user id mapping.
    * The full id-to-username map is returned together with the info for each participant.
    */
   @Override
   @TransactionType(propagation = Propagation.SUPPORTS)
   public ParticipantUserMap getParticipantUserMap(Map<ID<POType.Participant>, Pair<VersioningContext, Reference<POType.Participant>>> participants, String perfServerName) throws AlraNoException
   {
      Map<Long, String> userIdToUsername = getUserIdMapping();

      // The reversed map lets usernames from group membership be turned back into ids from the
      // same table.
      Map<String, Long> usernameToUserId = CollectionsFactory.reverseMap(userIdToUsername);

      // Presized for the number of participants, so the map is not resized while it fills.
      Map<ID<POType.Participant>, ParticipantInfo> participantIdToParticipantInfo = CollectionsFactory.newHashMap(CollectionsFactory.hashMapRequiredCapacity(participants.size()));
      for (Map.Entry<ID<POType.Participant>, Pair<VersioningContext, Reference<POType.Participant>>> entry: participants.entrySet())
      {
         ID<POType.Participant> id = entry.getKey();
         VersioningContext rootContext = entry.getValue().getFirst();
         Reference<POType.Participant> ref = entry.getValue().getSecond();

         Participant participant = ParticipantFactory.getInstance().findByPrimaryKey(rootContext, ref);
         Address address = ParticipantGroupsDelegateFactory.getInstance().newInstance().resolveAddress(rootContext, ref);

         List<String> usernames = getUsernamesForParticipantDefinition(address);
         List<Long> userIds = CollectionsFactory.newArrayList(usernames.size());
         for (String username: usernames)
         {
            // Usernames missing from the mapping table are dropped, so the id array can be shorter
            // than the membership list.
            Long userId = usernameToUserId.get(username);
            if (userId != null)
            {
               userIds.add(userId);
            }
         }
         long[] userIdArray = new long[userIds.size()];
         // Unboxes each id into the primitive array. Each index is written exactly once, so the
         // loop direction does not affect the result.
         for (int i = userIds.size() - 1; i >= 0; i--)
         {
            userIdArray[i] = userIds.get(i);
         }
         participantIdToParticipantInfo.put(id, new ParticipantInfo(participant.getName(), address.toString(), userIdArray));
      }

      return new ParticipantUserMap(userIdToUsername, participantIdToParticipantInfo);
   }

   /**
    * Accepts only group addresses and throws IllegalArgumentException for any other. If the group
    * has no participant mappings yet, they are created for the group's root context and read
    * again; a null root context leaves the list empty. The usernames come from the group's current
    * membership.
    */
   @Override
   @TransactionType(propagation = Propagation.SUPPORTS)
   public GroupInfo getGroupInfo(String groupName) throws AlraNoException
   {
      Address address = new Address(groupName);
      if (!address.isToGroup())
      {
         throw new IllegalArgumentException("must pass toGroup group");
      }

      //ensure participant to group mappings are up to date
      ParticipantGroupDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_PARTICIPANT_GROUP);
      Collection<ID<POType.Participant>> participantIds = dao.getGroupParticipants(address.getName());
      if (participantIds.isEmpty())
      {
         VersioningContext rootContext = UserGroup.getRootContextFromGroupName(groupName);
         if (rootContext != null)
         {
            ParticipantGroupsDelegateFactory.getInstance().newInstance().createParticipantGroups(rootContext);
            participantIds = dao.getGroupParticipants(address.getName());
         }
      }

      List<String> userNames = getUsernamesForParticipantDefinition(address);

      String roleName = address.getName();
      // The display name comes from the group record returned for the address name.
      UserGroup group = GroupCore.getOrCreateGroup(roleName);
      return new GroupInfo(group.getDisplayName(), participantIds, userNames);
   }


   /**
    * Reads the whole user table on every call, through the shared extractor.
    */
   @Override
   @TransactionType(propagation = Propagation.SUPPORTS)
   public Map<Long, String> getUserIdMapping()
   {
      //Extract ID to name mapping from the PS DB
      SimpleJdbcTemplate jdbc = SpringUtils.getJdbcTemplate("jdbc/AlraNoDB");
      return (Map)jdbc.getJdbcOperations().query("select user_id, user_name from lsw_usr_xref", userIdMappingExtractor);
   }

   /**
    * Expands an address to usernames. A group gives the names of its members, a user gives its own
    * name when UserCore returns an id for it, and null or any other address gives an empty list.
    */
   private List<String> getUsernamesForParticipantDefinition(Address address) throws AlraNoException
   {
      if (address == null)
      {
         return Collections.emptyList();
      }
      else if (address.isToGroup())
      {
         String roleName = address.getName();
         com.alvilin.client.persistence.UserGroup group = GroupCore.getOrCreateGroup(roleName);
         if (group == null)
         {
            return Collections.emptyList();
         }
         // Member ids are turned into usernames through userIdToUsernameFunction.
         List<BigDecimal> userIds = GroupCore.getGroupMemberIds(ID.getBigDecimal(group.getGroupId()));
         return CollectionsFactory.transformCollection(userIds, userIdToUsernameFunction);
      }
      else if (address.isToUser())
      {
         String userName = address.getName();
         // The lookup result only decides whether the name is returned; the name itself goes back
         // exactly as given.
         BigDecimal userId = UserCore.getOrCreateUserId(userName);
         if (userId == null)
         {
            return Collections.emptyList();
         }
         return Collections.singletonList(userName);
      }
      else
      {
         return Collections.emptyList();
      }
   }
}
