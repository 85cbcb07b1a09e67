/*
 * Loads one parsed tracking-data document into the performance store by acting as a visitor over
 * its Task, Group, Point and Field nodes. The visit of the root runs a quick pre-pass that
 * collects the external ids of every task, group and point, plus user id/name pairs. The
 * SystemData visit then resolves the system definition, saves those user pairs, and loads every
 * referenced task, group and point in one query each. Later node visits work through shared
 * "current" fields, so a Task and a Group must be visited before any Point, and a Point before its
 * Fields. Work is batched in lists that the root's postVisit writes out in a fixed order before it
 * queues one post-load calculation message.
 */
package com.alvilin.server.tracking.dataloader;

import com.gartaro.langutil.EqualityUtils;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.api.tracking.data.Field;
import com.alvilin.api.tracking.data.Group;
import com.alvilin.api.tracking.data.ParentTasks;
import com.alvilin.api.tracking.data.Point;
import com.alvilin.api.tracking.data.SystemData;
import com.alvilin.api.tracking.data.TrackingData;
import com.alvilin.client.delegate.APIServicesDelegateFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.Column;
import com.alvilin.client.persistence.tracking.SystemDefinition;
import com.alvilin.client.persistence.tracking.SystemDefinitionFactory;
import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.client.persistence.tracking.TableFactory;
import com.alvilin.client.persistence.tracking.Task;
import com.alvilin.client.persistence.tracking.TaskFactory;
import com.alvilin.client.persistence.tracking.TrackedField;
import com.alvilin.client.persistence.tracking.TrackedFieldUse;
import com.alvilin.client.persistence.tracking.TrackedValue;
import com.alvilin.client.persistence.tracking.TrackingGroup;
import com.alvilin.client.persistence.tracking.TrackingGroupFactory;
import com.alvilin.client.persistence.tracking.TrackingPoint;
import com.alvilin.client.persistence.tracking.TrackingPointFactory;
import com.alvilin.client.persistence.tracking.TrackingPointValue;
import com.alvilin.client.persistence.tracking.TrackingPointValueFactory;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.PKGeneratorSingleton;
import com.alvilin.server.tracking.PerformanceServerInstrumentations;
import com.alvilin.server.tracking.loader.LoadVisitorBase;
import com.alvilin.server.tracking.loader.LoaderException;
import com.alvilin.server.tracking.loader.StoreException;
import com.alvilin.server.tracking.postloadcalculation.BulkPostLoadCalculationMessage;
import com.alvilin.server.tracking.queue.PostLoadCalculationQueue;
import com.alvilin.utility.db.QueryUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.core.support.AbstractInterruptibleBatchPreparedStatementSetter;

/**
 * Keeps per-document state in instance fields, so each instance handles one document at a time on
 * one thread.
 */
public class LoadVisitor extends LoadVisitorBase implements TrackingDataVisitor
{
  /**
   * Shared random source used only to spread out the retry delays in loadTasksByEuids.
   */
  private static final Logger log = Logger.getLogger(LoadVisitor.class);
  private static final Random random = new Random();

  /**
   * Gives 10 attempts in all: the counter is decremented after each failure and the method throws
   * once it reaches zero.
   */
  private static final int MAX_LOAD_TASK_RETRY_COUNT = 10;
  /**
   * Upper bound, exclusive, of the random sleep between task-load attempts, so each wait is 0 to
   * 1999 ms.
   */
  private static final int RETRY_DELAY_MAX_MILLIS = 2000;
  /**
   * Gives 10 attempts in saveUserMappings, which retries at once with no delay.
   */
  private static final int MAX_USER_MAPPING_RETRY_COUNT = 10;

  // Cache of step number field euids so we don't have to hit the database on every update.
  private final Set<String> bpdStepNumberFieldEuids = CollectionsFactory.newHashSet();

  private BigDecimal userid;

  /**
   * Ids of the tracking points visited under the current task; postVisit(Point) adds to it and
   * postVisit(Task) moves it into postLoadData and clears it.
   */
  private Set<ID<POType.Perf.TrackingPoint>> trackingPointIds = CollectionsFactory.newHashSet();
  
  // These contain the external unique Ids of the various AlraNo objects we see in the data
  private Set<String> taskEuids = CollectionsFactory.newHashSet();
  /**
   * Filled by the pre-pass in visit(TrackingData) and read by visit(SystemData) to load all groups
   * in one query.
   */
  private Set<String> trackingGroupEuids = CollectionsFactory.newHashSet();
  /**
   * Filled by the pre-pass and used to load all tracking points in one query; points created on
   * the fly by getTrackingPoint are added to the resulting map, not here.
   */
  private Set<String> trackingPointEuids = CollectionsFactory.newHashSet();

  // Contains the actual objects resulting from the query of the euid set
  private Map<String,Task> tasksByEuid;
  /**
   * Each list holds every snapshot of one group, in the order set by
   * TrackingGroup.lastModifiedComparator; getTrackingGroup falls back to the last entry when no
   * snapshot matches.
   */
  private Map<String,List<TrackingGroup>> trackingGroupsByEuid;
  /**
   * Same layout as trackingGroupsByEuid; getTrackingPoint may append dummy points to these lists.
   */
  private Map<String,List<TrackingPoint>> trackingPointsByEuid;

  // This is used to store information about tables corresponding to the tracking groups above
  private Map<ID<POType.Perf.Table>, Table> tablesById;
  
  /**
   * Keyed by functional task id, not by the visited task, so all tasks that share a functional
   * task merge their point ids into one entry; replaced in visit(TrackingData) and set to null
   * once queued.
   */
  private Map<ID<POType.Perf.Task>, Set<ID<POType.Perf.TrackingPoint>>> postLoadData = CollectionsFactory.newHashMap();

  // Store currently active tasks/values
  private Task currentTask;
  /**
   * Either the task named as the functional parent or, when the task has no parents, the task
   * itself; its id is stamped on every value record built for points under it.
   */
  private Task currentFunctionalTask;
  /**
   * Built by visit(Point) with a freshly generated id so the tracked value can reference it before
   * either is saved.
   */
  private TrackingPointValue currentTrackingPointValue;
  /**
   * Receives one field value per Field visit and is queued with its group in postVisit(Point).
   */
  private TrackedValue currentTrackedValue;

  /**
   * Holds only tasks whose fields changed; allocated in visit(TrackingData) and set to null after
   * postVisit(TrackingData) saves it.
   */
  private List<Task> tasksToSave;
  private List<TrackingPointValue> trackingPointValuesToSave;
  /**
   * Each pair keeps the group, because rows are inserted per group into that group's own table.
   */
  private List<Pair<TrackingGroup, TrackedValue>> trackedValuesToSave;
  
  // Queue of optimizer data
  private List<OptimizerDataPoint> currentOptimizerData;
  
  // Accumulate the mappings of user IDs to user names: we want to save them all in the bulk tracking load
  private Set<Pair<BigDecimal, String>> userMappings;

  /**
   * Set when a new tracked-field use is added to the current point and reset in visit(Point);
   * postVisit(Point) saves the point only when it is true.
   */
  private boolean variableUseEntriesAdded;

  // Use this to convert model dates in the "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" format to timestamps
  private SimpleDateFormat dateFormat;

  public LoadVisitor(BigDecimal userid)
  {
    // Reads the step-number field ids once per visitor so getStepNumber can test each point's
    // fields without a query.
    super();
    this.userid = userid;
    this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    // The tracked fields are the performance server's: read through its template, like its DAOs.
    SimpleJdbcTemplate jdbc = Registry.getInstance().getObject("perfJdbcTemplate", SimpleJdbcTemplate.class);
    // Matches tracked fields named either STEP_NUMBER or STEP; every matching external id is
    // cached.
    List stepEuids = jdbc.query("select f.external_unique_id from lsw_tracked_field f where f.name in (?, ?)",
        new ParameterizedRowMapper<String>() {
          public String mapRow(ResultSet rs, int rowNum) throws SQLException
          {
            return rs.getString(1); 
          }
        }, "STEP_NUMBER", "STEP");
    bpdStepNumberFieldEuids.addAll(stepEuids);
  }
  
  
  //******************************************************************************************
  // METHODS CALLED WHEN EACH NODE IS VISITED

  public void visit(TrackingData trackingData) throws AlraNoException, LoaderException
  {
    // Fresh batches for each document; the initial size of 1000 only presizes them and does not
    // cap how many entries they hold.
    postLoadData = CollectionsFactory.newHashMapToFit(1000);
    tasksToSave = CollectionsFactory.newArrayList(1000);
    trackingPointValuesToSave = CollectionsFactory.newArrayList(1000);
    trackedValuesToSave = CollectionsFactory.newArrayList(1000);
    currentOptimizerData = CollectionsFactory.newArrayList(1000);
    userMappings = CollectionsFactory.newHashSet();

    // During pre-traversal, we build up a set of external IDs corresponding to objects referenced
    // in the data.  We store them here so that we can query in one shot rather than getting them
    // one at a time as we update individual objects in the data traverser, and so that we can deal
    // with mapping to existing objects in different snapshots, etc.
    new TrackingDataTraverser().traverse(trackingData, new TrackingDataVisitor.Stub() {

            // Records the task's own id and any functional or super parent ids, so that
            // loadTasksByEuid also fetches the parents; a task with parents F and S adds three
            // ids.
            public void visit(com.alvilin.api.tracking.data.Task task)
                throws AlraNoException, LoaderException
            {
              taskEuids.add(task.getEuid());
              ParentTasks parentTasks = task.getParentTasks();
              if (parentTasks != null)
              {
                String parentTaskId;
                if ((parentTaskId = parentTasks.getFunctionalTaskId()) != null) taskEuids.add(parentTaskId);
                if ((parentTaskId = parentTasks.getSuperTaskId()) != null) taskEuids.add(parentTaskId);
              }
              // A user id string "42:ops" yields the pair (42, "ops"); "42" or ":ops" give a
              // missing part and no mapping is recorded.
              String taskUserId = task.getUserId();
              if (taskUserId != null)
              {
                Pair<String, String> userInfo = parseUserInfo(taskUserId);
                String userIdString = userInfo.getFirst();
                String username = userInfo.getSecond();
                if (userIdString != null && username != null)
                {
                  // The set drops duplicate pairs across tasks; a user id part that is not numeric
                  // makes the BigDecimal constructor throw NumberFormatException.
                  userMappings.add(Pair.create(new BigDecimal(userIdString), username));
                }
              }
            }

            public void visit(Group group)
                throws AlraNoException, LoaderException
            {
              // Only the external id is collected here; snapshot selection happens later in
              // getTrackingGroup.
              trackingGroupEuids.add(group.getEuid());
            }

            public void visit(Point point)
              throws AlraNoException, LoaderException
            {
              // Ids of points not yet known to the store are still collected; getTrackingPoint
              // creates them when the lookup finds nothing.
              trackingPointEuids.add(point.getEuid());
            }
          });
  }

  /**
   * Save the accumulated user mappings, retrying a limited number of times on failure.
   * @param userMappings The mappings to save.
   * @param systemId The id of the system defition. 
   * @throws AlraNoException
   */
  private void saveUserMappings(Set<Pair<BigDecimal, String>> userMappings, ID systemId)
      throws AlraNoException
  {
    // The end call sits in finally so timing is recorded on success, on the final failure, and on
    // any unchecked error alike.
    int instId = PerformanceServerInstrumentations.saveUserMappings.begin();
    try
    {
      // Rather than letting the exception be thrown up to the client delegate, we retry a certain number
      // of times to deal with any collisions.
      int retryCount = MAX_USER_MAPPING_RETRY_COUNT;
      while (true) // note return below
      {
        try 
        {
          // A new delegate is created for each attempt; returning from inside the loop is the only
          // way out apart from the exception.
          APIServicesDelegateFactory.getInstance().newInstance().saveUserMappings(userMappings, systemId);
          return;
        }
        catch (Exception e)
        {
          // Every failed attempt is logged, including the last one before the exception.
          log.warn("Exception saving user mappings", e);
          if (--retryCount <= 0)
          {
            throw new AlraNoException("Couldn't save user mappings: reached maximum retry count");
          }
        }
      }
    }
    finally
    {
      PerformanceServerInstrumentations.saveUserMappings.end(instId);
    }
  }

  public void visit(SystemData systemData) throws AlraNoException, StoreException
  {
    // Must run before the lookups below, since they all filter by this system's id; an unknown
    // system name stops the load with SYSTEM_NOT_DEFINED.
    currentSystemDefinition = getSystemDefinition(systemData);
    
    // User mappings are written before any task is loaded or updated.
    if (!userMappings.isEmpty()) saveUserMappings(userMappings, currentSystemDefinition.getId());
    
    // Query the database to map all the euids to appropriate database-linked objects.
    tasksByEuid = loadTasksByEuids(taskEuids);
    trackingGroupsByEuid = loadTrackingGroupsByEuids(trackingGroupEuids);
    trackingPointsByEuid = loadTrackingPointsByEuids(trackingPointEuids);
  }
  
  private Map<String,Task> loadTasksByEuids(Collection<String> taskEuids) throws AlraNoException
  {
    // Timing covers all attempts and sleeps, because begin is called once outside the loop.
    int instId = PerformanceServerInstrumentations.loadOrCreateTasks.begin();
    try
    {
      // Attempt to create the tasks, retrying a finite number of times
      int retryCount = MAX_LOAD_TASK_RETRY_COUNT;
      while (true) // note return below
      {
        try
        {
          return APIServicesDelegateFactory.getInstance().newInstance()
            .loadTasksByEuid(currentSystemDefinition.getId(), taskEuids);
        }
        catch (Exception e)
        {
          // Each failure is logged and counted as a task-creation collision before the wait.
          log.warn("Exception getting tasks by euids:", e);
          PerformanceServerInstrumentations.taskCreationCollision.record();
          retryCount--;
          // nextInt(2000) gives 0 to 1999 ms; an interrupt only cuts the wait short and the loop
          // carries on, and the wait also happens after the tenth failure, just before the throw.
          try { Thread.sleep(random.nextInt(RETRY_DELAY_MAX_MILLIS)); } catch (InterruptedException ie) {};
          if (retryCount <= 0)
          {
            throw new AlraNoException("Couldn't load tasks by euid: reached maximum retry count");
          }
        }
      }
    }
    finally
    {
      PerformanceServerInstrumentations.loadOrCreateTasks.end(instId);
    }
  }
  
  private Map<String,List<TrackingGroup>> loadTrackingGroupsByEuids(Collection<String> trackingGroupEuids)
    throws AlraNoException
  {
    // One query returns every snapshot of every requested group in the current system.
    List<TrackingGroup> trackingGroups =
      TrackingGroupFactory.getInstance().findByExternalIds(currentSystemDefinition.getId(), trackingGroupEuids); 
    Collections.sort(trackingGroups, TrackingGroup.lastModifiedComparator);
    
    // Distinct table ids let all tables of these groups load in a single lookup; the set removes
    // repeats when several groups share a table.
    Set<ID<POType.Perf.Table>> tableIds = new HashSet<ID<POType.Perf.Table>>();
    for (TrackingGroup trackingGroup: trackingGroups)
    {
      tableIds.add(trackingGroup.getTableId());
    }
    // Replaces tablesById as a whole; getTable reads only from this map.
    tablesById = TableFactory.getInstance().findByPrimaryKeys(tableIds);
    
    // Map the tracking groups by their euid, giving us multiple ones for each euid.  Each group
    // will represent a different snapshot of the group.
    return CollectionsFactory.buildMapOfLists(trackingGroups, TrackingGroup.getTrackingGroupEuidFunction);
  }
  
  private Map<String,List<TrackingPoint>> loadTrackingPointsByEuids(Collection<String> trackingPointEuids)
    throws AlraNoException
  {
    // One query returns every snapshot of every requested point; the sort sets which entry
    // getTrackingPoint uses when no snapshot matches.
    List<TrackingPoint> trackingPoints =
      TrackingPointFactory.getInstance().findByExternalIds(currentSystemDefinition.getId(), trackingPointEuids);
    Collections.sort(trackingPoints, TrackingPoint.lastModifiedComparator);

    // Map the tracking points by their euid, giving us multiple ones for each euid.  Each point
    // will represent a different snapshot of the point.
    return CollectionsFactory.buildMapOfLists(trackingPoints, TrackingPoint.getTrackingPointEuidFunction);
  }
  
  private Table getTable(TrackingGroup trackingGroup)
  {
    // Returns null when the group's table was not among those loaded in loadTrackingGroupsByEuids.
    return tablesById.get(trackingGroup.getTableId());
  }
  
  public void visit(com.alvilin.api.tracking.data.Task task)
    throws AlraNoException
  {
    ParentTasks parentTasks = task.getParentTasks();
    
    // First, check that the task exists.
    String euid = task.getEuid();
    // Every task in the data must have been returned by loadTasksByEuids; otherwise the whole load
    // stops with an unchecked exception.
    if (!tasksByEuid.containsKey(euid))
    {
      throw new IllegalStateException("Referenced task " + euid + " does not exist.");
    }

    // Only need to check the parent tasks if there were parents to start with
    String parentFunctionalTaskId = parentTasks == null ? null : parentTasks.getFunctionalTaskId();
    // A task whose functional parent is itself skips the parent checks, because its own id has
    // just been checked.
    if (parentTasks != null && !euid.equals(parentFunctionalTaskId))
    {
      // Check the functional task euid and super task euid to ensure that they exist correctly.
      if (!tasksByEuid.containsKey(parentFunctionalTaskId))
      {
        throw new IllegalStateException("Referenced functional task " + parentFunctionalTaskId + " does not exist.");
      } 
      
      String superEuid = parentTasks.getSuperTaskId();
      // The super task is checked only when it is present and differs from the functional task,
      // which was checked above; for functional F and super S both F and S must be in the map.
      if (superEuid != null && !superEuid.equals(parentFunctionalTaskId) && !tasksByEuid.containsKey(superEuid))
      {
        throw new IllegalStateException("Referenced super task " + superEuid + " does not exist.");
      } 
    }
    
    // Must be set before the update, because updateCurrentTask works on this field rather than on
    // a parameter.
    currentTask = tasksByEuid.get(task.getEuid());
    int instId = PerformanceServerInstrumentations.updateAndSaveCurrentTask.begin();
    try
    {
      // Runs after the existence checks, so updateCurrentTask can look up the functional parent
      // without a null test.
      updateAndSaveCurrentTask(task, tasksByEuid);
    }
    finally
    {
      PerformanceServerInstrumentations.updateAndSaveCurrentTask.end(instId);
    }
    
    // Now determine the functional task associated with the task instance. 
    if (parentTasks != null) currentFunctionalTask = tasksByEuid.get(parentFunctionalTaskId);
    else                     currentFunctionalTask = currentTask;
  }

  private void updateAndSaveCurrentTask(com.alvilin.api.tracking.data.Task task, Map<String,Task> newTaskMap)
    throws AlraNoException
  {
    // Only queue the task for saving if the update changed something.
    if (updateCurrentTask(task, newTaskMap)) tasksToSave.add(currentTask);
  }

  public void visit(Group group) throws AlraNoException, StoreException
  {
    // Later Point and Field visits use this group for ids, tracked-field lookup and error
    // messages.
    currentGroup = getTrackingGroup(group);
  }

  public void visit(Point point) throws AlraNoException, StoreException
  {
    // Order matters: the point must exist before the point value copies its id, and the point
    // value must exist before the tracked value copies its id.
    currentTrackingPoint = getTrackingPoint(point);
    currentTrackingPointValue = createTrackingPointValue(point);
    currentTrackedValue = createTrackedValue(point);
    // Reset per point so postVisit(Point) resaves only points that gained a new field use.
    variableUseEntriesAdded = false;
  }

  public void visit(Field field) throws AlraNoException, StoreException
  {
    // Throws TRACKED_FIELD_NOT_DEFINED when the current group has no field with this external id.
    TrackedField trackedField = findTrackedField(field);
    // Runs before the type check, so a field that then fails with VARIABLE_TYPE_MISMATCH has still
    // had its use added to the point.
    createTrackedFieldUseIfRequired(trackedField);
    Integer variableType = TrackedField.getVariableType(field.getType());
    // The declared type from the data is mapped to the same integer codes the stored field uses;
    // any difference stops the load.
    if (!variableType.equals(trackedField.getFieldType()))
    {
      throw new StoreException("VARIABLE_TYPE_MISMATCH", trackedField.getName(), currentGroup.getName(),
          currentSystemDefinition.getName(), TrackedField.getVariableType(trackedField.getFieldType()),
          field.getType());
    }
    // A null value leaves the field unset on the tracked value, so it is later written as SQL
    // NULL.
    if (field.getValue() != null)
    {
      if (variableType.equals(TrackedField.STRING_TYPE))
      {
        currentTrackedValue.setFieldValue(trackedField.getName(), field.getValue());
      }
      else if (variableType.equals(TrackedField.NUMBER_TYPE) || variableType.equals(TrackedField.KPI_NUMBER_TYPE))
      {
        // Number and KPI values must be valid decimal strings, otherwise NumberFormatException is
        // thrown.
        BigDecimal bigDecimal = new BigDecimal(field.getValue());
        currentTrackedValue.setFieldValue(trackedField.getName(), bigDecimal);
      }
      else if (variableType.equals(TrackedField.DATETIME_TYPE))
      {
        try
        {
          // Parsed with the UTC pattern set in the constructor; text that does not match the
          // pattern becomes a BAD_DATETIME_DATA error naming the field, group and system.
          Timestamp timestamp = new Timestamp(dateFormat.parse(field.getValue()).getTime());
          currentTrackedValue.setFieldValue(trackedField.getName(), timestamp);
        } catch (ParseException e)
        {
          throw new StoreException("BAD_DATETIME_DATA", field.getValue(), trackedField.getName(), currentGroup
              .getName(), currentSystemDefinition.getName());
        }
      }
    }
  }
  

  //******************************************************************************************
  // METHODS CALLED POST-TRAVERSAL THAT SAVE A CERTAIN LEVEL


  public void postVisit(TrackingData trackingData) throws AlraNoException, LoaderException
  {
    // After all the data is traversed and BaseTasks updated, save the whole lot out
    // to the database in batch.  This avoids doing individual updates on each task, etc.
    // as the data is traversed.
    if (tasksToSave != null && !tasksToSave.isEmpty()) 
    {
      // Tasks are written first; each batch is set to null after saving so a repeat call does
      // nothing.
      saveTasks(tasksToSave);
      tasksToSave = null;
    }
    if (trackingPointValuesToSave != null && !trackingPointValuesToSave.isEmpty())
    {
      // Point values are written before the tracked values that carry their ids.
      saveTrackingPointValues(trackingPointValuesToSave);
      trackingPointValuesToSave = null;
    }
    if (trackedValuesToSave != null && !trackedValuesToSave.isEmpty())
    {
      // This call also fills currentOptimizerData, so it must run before the optimizer check
      // below.
      saveTrackedValues(trackedValuesToSave);
      trackedValuesToSave = null;
    }
    if (currentOptimizerData != null && !currentOptimizerData.isEmpty())
    {
      // Saved last among the batches because its rows were produced by the tracked-value save
      // above.
      saveOptimizerData(currentOptimizerData);
      currentOptimizerData = null;
    }
    
    if (!postLoadData.isEmpty())
    {
      // One message carries every functional task touched by this document, each with a list copy
      // of its point ids.
      BulkPostLoadCalculationMessage message = new BulkPostLoadCalculationMessage();
      for (Map.Entry<ID<POType.Perf.Task>, Set<ID<POType.Perf.TrackingPoint>>> entry : postLoadData.entrySet())
      {
        message.addMessage(entry.getKey(), CollectionsFactory.newArrayList(entry.getValue()));
      }
      PostLoadCalculationQueue.queue(message);
      // The recorded size is the number of functional tasks in the message, not the number of
      // point ids.
      PerformanceServerInstrumentations.postLoadMessageSize.set(postLoadData.size());
      postLoadData = null;
    }
  }
  
  public void postVisit(com.alvilin.api.tracking.data.Task task)
    throws AlraNoException, LoaderException
  {
    // trackingPointIds is cleared after each task, so each task's entry holds only the points seen
    // for that task.
    if (trackingPointIds.isEmpty()) return;
    
    // Keyed by the functional task, so tasks A and B under the same functional task F, seeing
    // points {p1,p2} and {p2,p3}, leave F mapped to {p1,p2,p3}.
    ID<POType.Perf.Task> currentTaskId = currentFunctionalTask.getTaskId();
    if (log.isDebugEnabled())
    {
      log.debug("Posting message for functional task ID " + currentTaskId +
          " with " + trackingPointIds.size() + " tracking point IDs.");
    }
    
    Set<ID<POType.Perf.TrackingPoint>> visitedTrackingPointIds = postLoadData.get(currentTaskId);
    if (visitedTrackingPointIds == null)
    {
      // A copy is stored, so later additions to trackingPointIds do not show up under this task.
      postLoadData.put(currentTaskId, new HashSet<ID<POType.Perf.TrackingPoint>>(trackingPointIds));
    }
    else
    {
      // Handle the case when we see extra tracking points that have not been processed yet.
      if (trackingPointIds.size() > visitedTrackingPointIds.size() ||
          !visitedTrackingPointIds.containsAll(trackingPointIds))
      {
        visitedTrackingPointIds.addAll(trackingPointIds);
      }
    }
    // Clearing here, after the copy or merge, keeps the next task's points separate.
    trackingPointIds.clear();
  }
  
  public void postVisit(SystemData systemData) throws AlraNoException, LoaderException
  {
  }
  
  public void postVisit(Group group) throws AlraNoException, LoaderException
  {
  }
  
  public void postVisit(Point point) throws AlraNoException, LoaderException
  {
    // The point is saved right away, not batched, and only when visit(Field) added a tracked-field
    // use to it.
    if (variableUseEntriesAdded) TrackingPointFactory.getInstance().save((AbstractPO) currentTrackingPoint);
    trackingPointIds.add(currentTrackingPoint.getTrackingPointId());
    // The group stored with the value picks which table the row goes into.
    trackedValuesToSave.add(Pair.create(currentGroup, currentTrackedValue));
    // Cleared so a finished point's value is not reused by the next node.
    currentTrackedValue = null;
  }
  
  private void saveTasks(List<Task> tasksToSave)
    throws AlraNoException
  {
    // All changed tasks are saved in one factory call.
    TaskFactory.getInstance().save(tasksToSave);
  }
  
  private void saveTrackingPointValues(List<TrackingPointValue> values)
    throws AlraNoException
  {
    TrackingPointValueFactory.getInstance().save(values);
  }
  
  private void saveTrackedValues(List<Pair<TrackingGroup, TrackedValue>> valuesToSave)
    throws AlraNoException
  {
    // The batch-size metric is set in finally, so it records the number of pairs even when the
    // insert fails.
    int instId = PerformanceServerInstrumentations.saveTrackedValues.begin();
    try
    {
      batchSaveTrackedValues(valuesToSave);
    }
    finally
    {
      PerformanceServerInstrumentations.saveTrackedValues.end(instId);
      PerformanceServerInstrumentations.trackedValuesBatchSize.set(valuesToSave.size());
    }
  }
  
  /**
   * Supplies parameters for one group's insert statement, one row per tracked value.
   */
  private static class TrackedValuesBatchInserter extends AbstractInterruptibleBatchPreparedStatementSetter
  {
    private TrackingGroup group;
    private List<TrackedValue> trackedValues;
    /**
     * The table plus the field-id-to-column map from getTableMapping; only fields in this map
     * receive a parameter.
     */
    private Pair<Table, Map<ID<POType.Perf.TrackedField>, Column>> mapping;
    
    public TrackedValuesBatchInserter(TrackingGroup group, List<TrackedValue> trackedValues,
        Pair<Table, Map<ID<POType.Perf.TrackedField>, Column>> mapping)
    {
      this.group = group;
      this.trackedValues = trackedValues;
      this.mapping = mapping;
    }
    
    @Override
    protected boolean setValuesIfAvailable(PreparedStatement ps, int i) throws SQLException
    {
      // Returning false ends the batch, so exactly trackedValues.size() rows are sent.
      if (i >= trackedValues.size()) return false;
      
      TrackedValue trackedValue = trackedValues.get(i);
      int pos;
      pos = 0;
      // The eight fixed parameters must stay in the same order as the fixed columns written by
      // getInsertDataQuery; pos is pre-incremented because JDBC parameters start at 1.
      ps.setBigDecimal(++pos, ID.getBigDecimal(trackedValue.getTrackingPointValueId()));
      ps.setBigDecimal(++pos, ID.getBigDecimal(trackedValue.getSystemId()));
      ps.setBigDecimal(++pos, ID.getBigDecimal(trackedValue.getTrackingGroupId()));
      ps.setBigDecimal(++pos, ID.getBigDecimal(trackedValue.getTrackingPointId()));
      ps.setBigDecimal(++pos, ID.getBigDecimal(trackedValue.getTaskId()));
      ps.setBigDecimal(++pos, ID.getBigDecimal(trackedValue.getFunctionalTaskId()));
      ps.setTimestamp(++pos, trackedValue.getTimeStamp());
      ps.setString(++pos, (String) ID.getDBValue(trackedValue.getSnapshotId()));

      // Walks the group's fields in the same order, with the same column test, as
      // getInsertDataQuery, which keeps each value aligned with its placeholder.
      for (TrackedField field : group.getTrackedFields())
      {
        Column column = mapping.getSecond().get(field.getId());
        if (column == null) continue; // TODO: add warning
        Object fieldValue = trackedValue.getFieldValue(field.getName());
        // Type codes follow the case labels: 0 string, 1 number, 3 KPI number, 2 date/time.
        switch (field.getFieldType())
        {
        case 0: // string
          ps.setString(++pos, (String) fieldValue);
          break;
        case 1: // number
        case 3: // KPI number
          if (fieldValue == null)
            ps.setNull(++pos, java.sql.Types.DOUBLE);
          else
            ps.setDouble(++pos, ((BigDecimal) fieldValue).doubleValue());
          break;
        case 2: // date/time
          ps.setTimestamp(++pos, (Timestamp) fieldValue);
          break;
        default:
          // An unknown type code throws an unchecked exception from inside the batch, which aborts
          // the insert for this group.
          throw new AlraNoRuntimeException("Unknown field type " + field.getFieldType() + " for tracked field with externalUniqueId=" + field.getExternalUniqueId());
        }
      }
      return true;
    }
  }

  private void batchSaveTrackedValues(List<Pair<TrackingGroup, TrackedValue>> values)
    throws AlraNoException
  {
    // Groups the pairs by their group, so each group's table gets one statement and one batch.
    Map<TrackingGroup, List<TrackedValue>> valuesByGroup = CollectionsFactory.buildMapOfLists(values);
    SimpleJdbcTemplate jdbc = getJdbcTemplate();
    for (Map.Entry<TrackingGroup, List<TrackedValue>> entry : valuesByGroup.entrySet())
    {
      TrackingGroup group = entry.getKey();
      List<TrackedValue> trackedValues = entry.getValue();
      Pair<Table, Map<ID<POType.Perf.TrackedField>, Column>> mapping = getTableMapping(group);
      // The SQL is built per group because each group maps to its own table and column set.
      String insertQuery = getInsertDataQuery(group, mapping);
      // Insert failures here are not wrapped, since only the optimizer block below sits inside the
      // try.
      jdbc.getJdbcOperations().batchUpdate(insertQuery, new TrackedValuesBatchInserter(group, trackedValues, mapping));
      try
      {
      // A copy of the field list, so the removals below leave the group's own list unchanged.
      List<TrackedField> trackedFields = CollectionsFactory.newArrayList(group.getTrackedFields());
      // Remove all tracked fields that are not mapped to database columns
      Iterator<TrackedField> it = trackedFields.iterator();
      while (it.hasNext())
      {
        TrackedField field = it.next();
        Column column = mapping.getSecond().get(field.getId());
        // Fields without a column are dropped; the fields that remain are the ones that do have a
        // column.
        if (column == null) it.remove();
      }
      
      // If there are any tracked fields left over, we are going to create optimizer data
      // for these fields/values (suitably restricted to the different types).
      if (!trackedFields.isEmpty())
      {
        // For every row, each remaining field with a non-null value adds one optimizer point; for
        // example, 3 rows with that field non-null in 2 of them add 2 points.
        for (TrackedValue trackedValue : trackedValues)
        {
          for (TrackedField field : trackedFields)
          {
            Object value = trackedValue.getFieldValue(field.getName());
            if (value != null)
            {
              currentOptimizerData.add(
                  new OptimizerDataPoint(trackedValue.getTrackingPointValueId(), field.getId(), field.getFieldType().intValue(), value));
            }
          }
        }
      }
      } catch (Exception e)
      {
        // Any failure while building optimizer data is rethrown as an AlraNoException.
        throw AlraNoException.asAlraNoException(e);
      }
    }
  }

  private Pair<Table, Map<ID<POType.Perf.TrackedField>, Column>> getTableMapping(TrackingGroup group)
  {
    // Uses the table cached by loadTrackingGroupsByEuids for this group.
    Table table = getTable(group);
    Map<ID<POType.Perf.TrackedField>, Column> fieldToColumn = new HashMap<ID<POType.Perf.TrackedField>, Column>();
    for (TrackedField field : group.getTrackedFields())
    {
      // A field is mapped only when it is not archived and its column exists, is allocated, is not
      // archived and has a name; any other field gets no insert column and no optimizer point.
      if (field.getArchived() != null) continue;
      Column column = table.findColumnForField(field);
      if (column == null) continue; // TODO: log warning
      if (column.getAllocated() == null) continue; // TODO: log warning
      if (column.getArchived() != null) continue; // TODO: log warning
      if (column.getColumnName() == null) continue; // TODO: log warning
      fieldToColumn.put(field.getId(), column); 
    }
    return Pair.create(table, fieldToColumn);
  }
  
  private String getInsertDataQuery(TrackingGroup group, Pair<Table, Map<ID<POType.Perf.TrackedField>, Column>> mapping)
  {
    StringBuilder buf = new StringBuilder(512);
    // The table and column names are joined straight into the SQL text; only the values below are
    // bound as parameters.
    buf.append("insert into ").append(mapping.getFirst().getTableName())
      .append(" (TRACKING_POINT_VALUE_ID, SYSTEM_ID, TRACKING_GROUP_ID, TRACKING_POINT_ID, TASK_ID, FUNCTIONAL_TASK_ID, TIME_STAMP, SNAPSHOT_ID");
    List<TrackedField> trackedFields = group.getTrackedFields();
    int fieldCount = 0;
    // Builds the column list from the same field order and mapping test as
    // TrackedValuesBatchInserter, counting the extra placeholders it will need.
    for (TrackedField field : trackedFields)
    {
      Column column = mapping.getSecond().get(field.getId());
      if (column != null)
      {
        buf.append(", ").append(column.getColumnName());
        ++fieldCount;
      }
    }
    // With two mapped columns C1 and C2 the statement ends "..., SNAPSHOT_ID, C1, C2) VALUES"
    // followed by ten placeholders: eight fixed plus two.
    buf.append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?");
    for (int i = 0; i < fieldCount; i++)
    {
      buf.append(", ?");
    }
    buf.append(")");
    return buf.toString();
  }
  
  /**
   * One optimizer row: a point value id, a tracked field id, the field's type code and a non-null
   * value for that field.
   */
  private static class OptimizerDataPoint
  {
    private ID<POType.Perf.TrackingPointValue> trackingPointValueId;
    private ID<POType.Perf.TrackedField> trackedFieldId;
    /**
     * Uses the same type codes as the tracked-value insert: 0 string, 1 number, 3 KPI number, 2
     * date/time.
     */
    private int fieldType;
    private Object value;
    
    public OptimizerDataPoint(ID<POType.Perf.TrackingPointValue> trackingPointValueId, ID<POType.Perf.TrackedField> trackedFieldId, int fieldType, Object value)
    {
      this.trackingPointValueId = trackingPointValueId;
      this.trackedFieldId = trackedFieldId;
      this.fieldType = fieldType;
      this.value = value;
    }

    public ID<POType.Perf.TrackingPointValue> getTrackingPointValueId()
    {
      return trackingPointValueId;
    }
    
    public ID<POType.Perf.TrackedField> getTrackedFieldId()
    {
      return trackedFieldId;
    }

    public int getFieldType()
    {
      return fieldType;
    }

    public Object getValue()
    {
      return value;
    }
  }
  
  private void saveOptimizerData(final List<OptimizerDataPoint> optimizerData)
  {
    int instId = PerformanceServerInstrumentations.insertOptimizerDataPoints.begin();
    try
    {
      // All points go into one shared table in one batch, whatever group they came from.
      getJdbcTemplate().getJdbcOperations().batchUpdate("insert into lsw_optimizer_data (tracking_point_value_id, tracked_field_id, number_value, date_value, string_value) values (?, ?, ?, ?, ?)",
        new AbstractInterruptibleBatchPreparedStatementSetter() 
          {
            @Override
            protected boolean setValuesIfAvailable(PreparedStatement ps, int i) throws SQLException
            {
              // Returning false past the end limits the batch to optimizerData.size() rows.
              if (i >= optimizerData.size()) return false;
              OptimizerDataPoint dataPoint = optimizerData.get(i);
              ps.setBigDecimal(1, ID.getBigDecimal(dataPoint.getTrackingPointValueId()));
              ps.setBigDecimal(2, ID.getBigDecimal(dataPoint.getTrackedFieldId()));
              Object value = dataPoint.getValue();
              // Each row fills only the column matching its type and sets the other two to null.
              switch (dataPoint.getFieldType())
              {
              case 0: // string
                ps.setNull(3, java.sql.Types.DOUBLE);
                ps.setTimestamp(4, null);
                ps.setString(5, (String) value);
                break;
              case 1: // number
              case 3: // KPI number
                // Accepts any Number, reduced to double precision before storing.
                if (value == null)
                  ps.setNull(3, java.sql.Types.DOUBLE);
                else
                  ps.setDouble(3, ((Number) value).doubleValue());
                ps.setTimestamp(4, null);
                ps.setString(5, null);
                break;
              case 2: // date/time
                ps.setNull(3, java.sql.Types.DOUBLE);
                // The value arrives from a tracked value's datetime field, which visit(Field)
                // stored as a Timestamp.
                ps.setTimestamp(4, QueryUtil.dateToTimestamp((Date) value));
                ps.setString(5, null);
                break;
              }
              return true;
            }          
          });
    }
    finally
    {
      PerformanceServerInstrumentations.insertOptimizerDataPoints.end(instId);
      // Set in finally so the batch size is recorded even when the insert fails.
      PerformanceServerInstrumentations.optimizerDataPointsBatchSize.set(optimizerData.size());
    }
  }
  
  private SystemDefinition getSystemDefinition(SystemData systemData)
    throws AlraNoException, StoreException
  {
    if (log.isDebugEnabled()) log.debug("getSystemDefinition(" + systemData + ")");
    String name = systemData.getName();
    // The system is looked up by name only; the visitor needs it to exist beforehand.
    SystemDefinition systemDefinition =
        SystemDefinitionFactory.getInstance().findByName(name);
    if (log.isDebugEnabled())
    {
      log.debug("getSystemDefinition - findByName returns " + name);
    }
    if (systemDefinition == null)
    {
      // Stops the whole load, since every later lookup and record needs this system's ids.
      throw new StoreException("SYSTEM_NOT_DEFINED", name);
    }
    return systemDefinition;
  }
  
  private boolean updateCurrentTask(com.alvilin.api.tracking.data.Task task, Map<String,Task> tasksByEuid)
  {
    // Timing is split into required, parent and optional sections under one overall measure.
    int instId = PerformanceServerInstrumentations.updateCurrentTask.begin("all");
    try
    {
      // Every setter call below is paired with setting this flag, so the result is true exactly
      // when at least one field was assigned.
      boolean changed = false;
      Task currentTask = this.currentTask;
      
      // Get the required information
      int requiredInstId = PerformanceServerInstrumentations.updateCurrentTask.begin("required");
      try
      {
        // Required values are compared with null-safe equality and overwritten even when the
        // incoming value is null.
        ID<POType.Perf.SystemDefinition> newSystemId = currentSystemDefinition.getSystemId();
        if (!EqualityUtils.objectsEqual(currentTask.getSystemId(), newSystemId))
        {
          currentTask.setSystemId(newSystemId);
          // Called after a change to either the system id or the system task id, since both are
          // inputs to the task's instance state.
          currentTask.updateIsInstance();
          changed = true;
        }

        String newSystemTaskId = task.getEuid();
        if (!EqualityUtils.objectsEqual(currentTask.getSystemTaskId(), newSystemTaskId))
        {
          currentTask.setSystemTaskId(newSystemTaskId);
          currentTask.updateIsInstance();
          changed = true;
        }
        
        // The snapshot and project ids arrive as external strings and are converted before
        // comparing with the stored ids.
        ID<POType.Snapshot> newSnapshotId = POType.Snapshot.cast(
            ID.fromExternalString(task.getSnapshotId()));
        if (!EqualityUtils.objectsEqual(currentTask.getSnapshotId(), newSnapshotId))
        {
          currentTask.setSnapshotId(newSnapshotId);
          changed = true;
        }
        
        ID<POType.Project> newProjectId = POType.Project.cast(
            ID.fromExternalString(task.getProjectId()));
        if (!EqualityUtils.objectsEqual(currentTask.getProjectId(), newProjectId))
        {
          currentTask.setProjectId(newProjectId);
          changed = true;
        }
        
        String combinedUserInfo = task.getUserId();
        // A task without user info keeps its stored system user id; "42:ops" stores "42" and
        // ignores the name, which was saved as a mapping earlier.
        if (combinedUserInfo != null)
        {
          Pair<String, String> userInfo = parseUserInfo(combinedUserInfo);
          String userIdString = userInfo.getFirst();
          if (!EqualityUtils.objectsEqual(currentTask.getSystemUserId(), userIdString))
          {
            currentTask.setSystemUserId(userIdString);
            changed = true;
          }
        }
      }
      finally
      {
        PerformanceServerInstrumentations.updateCurrentTask.end(requiredInstId);
      }
        
      // Do the parent tasks.
      int parentTasksInstId = PerformanceServerInstrumentations.updateCurrentTask.begin("parentTasks");
      try
      {
        ParentTasks parentTasks = task.getParentTasks();
        if (parentTasks != null) // we have to set the functional task id and super task id
        {
          String newFunctionalTaskId = parentTasks.getFunctionalTaskId();
          // Because we have checked for existence earlier, we can assume that the parent functional task exists.
          if (!EqualityUtils.objectsEqual(currentTask.getSystemFunctionalTaskId(), newFunctionalTaskId))
          {
            currentTask.setSystemFunctionalTaskId(newFunctionalTaskId);
            changed = true;
          }

          // The functional parent was confirmed by visit(Task), or is this task itself, so the
          // lookup returns a task.
          ID<POType.Perf.Task> parentFunctionalTaskId = tasksByEuid.get(newFunctionalTaskId).getTaskId();
          if (!EqualityUtils.objectsEqual(currentTask.getFunctionalTaskId(), parentFunctionalTaskId))
          {
            currentTask.setFunctionalTaskId(parentFunctionalTaskId);
            changed = true;
          }
       }
        else // there are no parents, so we set each field to itself
        {
          // With no parents the task is its own functional task, by external id and by database
          // id.
          String newSystemFunctionalTaskId = task.getEuid();
          if (!EqualityUtils.objectsEqual(currentTask.getSystemFunctionalTaskId(), newSystemFunctionalTaskId))
          {
            currentTask.setSystemFunctionalTaskId(newSystemFunctionalTaskId);
            changed = true;
          }
          
          ID<POType.Perf.Task> newFunctionalTaskId = currentTask.getTaskId();
          if (!EqualityUtils.objectsEqual(currentTask.getFunctionalTaskId(), newFunctionalTaskId))
          {
            currentTask.setFunctionalTaskId(newFunctionalTaskId);
            changed = true;
          }
        }
      }
      finally
      {
        PerformanceServerInstrumentations.updateCurrentTask.end(parentTasksInstId);
      }
      
      // Now get the optional information
      int optionalInstId = PerformanceServerInstrumentations.updateCurrentTask.begin("optional");
      try
      {
        // Optional values are applied only when present, so a null in the data never clears a
        // stored value.
        String newBpdName = task.getBpdName();
        if (newBpdName != null && !newBpdName.equals(currentTask.getBpdName()))
        {
          currentTask.setBpdName(newBpdName);
          changed = true;
        }

        String newStartingProcessId = task.getStartingProcessId();
        if (newStartingProcessId != null && !newStartingProcessId.equals(currentTask.getStartingProcessId()))
        {
          currentTask.setStartingProcessId(newStartingProcessId);
          changed = true;
        }
        
        ID<POType.Snapshot> newStartingProcessSnapshotId = POType.Snapshot.cast(
            ID.fromExternalString(task.getStartingProcessSnapshotId()));
        if (newStartingProcessSnapshotId != null && !EqualityUtils.objectsEqual(currentTask.getStartingProcessSnapshotId(), newStartingProcessSnapshotId))
        {
          currentTask.setStartingProcessSnapshotId(newStartingProcessSnapshotId);
          changed = true;
        }

        Date newCreationTime = task.getCreationTime();
        if (newCreationTime != null)
        {
          // Both sides are compared as Timestamps at millisecond precision.
          Timestamp creationTime = roundToMillis(newCreationTime);
          if (!creationTime.equals(currentTask.getCreationTime())) {
            currentTask.setCreationTime(creationTime);
            changed = true;
          }
        }
        
        Date newStartTime = task.getStartTime();
        if (newStartTime != null)
        {
          Timestamp startTime = roundToMillis(newStartTime);
          if (!startTime.equals(currentTask.getStartTime())) {
            currentTask.setStartTime(startTime);
            changed = true;
          }
        }
        
        Date newEndTime = task.getEndTime();
        if (newEndTime != null)
        {
          Timestamp endTime = roundToMillis(newEndTime);
          if (!endTime.equals(currentTask.getEndTime()))  {
            currentTask.setEndTime(endTime);
            changed = true;
          }
        }
        
        String newActivityName = task.getActivityName();
        if (newActivityName != null && !newActivityName.equals(currentTask.getActivityName()))
        {
          currentTask.setActivityName(newActivityName);
          changed = true;
        }

        String newCreatedByProcessItemId = task.getCreatedByProcessItemId();
        if (newCreatedByProcessItemId != null && !newCreatedByProcessItemId.equals(currentTask.getCreatedByProcessItemId()))
        {
          currentTask.setCreatedByProcessItemId(newCreatedByProcessItemId);
          changed = true;
        }

        String newStatusString = task.getStatus();
        if (newStatusString != null)
        {
          // The status string must be numeric.
          BigDecimal newStatus = new BigDecimal(newStatusString);
          BigDecimal currentStatus = currentTask.getStatus(); 
          // Once the stored status equals Task.FAILED_STATUS it is never replaced, whatever status
          // later data carries.
          if (!newStatus.equals(currentStatus) && !Task.FAILED_STATUS.equals(currentStatus))
          {
            currentTask.setStatus(newStatus);
            changed = true;
          }
        }

        String newAssignedGroupId = task.getAssignedGroupId();
        if (newAssignedGroupId != null && !newAssignedGroupId.equals(currentTask.getAssignedGroupId()))
        {
          currentTask.setAssignedGroupId(newAssignedGroupId);
          changed = true;
        }
      }
      finally
      {
        PerformanceServerInstrumentations.updateCurrentTask.end(optionalInstId);
      }

      return changed;
    }
    finally
    {
      PerformanceServerInstrumentations.updateCurrentTask.end(instId);
    }
  }
  
  /**
   * Parse a combined user ID/ user name string in the format "<userid>:<username>" or just "<userid>".
   * The result is a pair of the user id string and the user name string. If no user name was specified,
   * the user name part will be null.
   * @param combinedUserInfo The string containing the user info
   * @return a Pair; first element is the user id; second element is the user name
   */
  private Pair<String, String> parseUserInfo(String combinedUserInfo)
  {
    if (combinedUserInfo == null) return null; 
    // Splits at the first colon only, so "7:a:b" gives ("7", "a:b") and ":" gives (null, null).
    int sep = combinedUserInfo.indexOf(':');
    String userId = null;
    String username = null;
    if (sep >= 0)
    {
      userId = combinedUserInfo.substring(0, sep);
      if (userId.length() == 0) userId = null;
      username = combinedUserInfo.substring(sep + 1);
      if (username.length() == 0) username = null;
    }
    else
    {
      // Without a colon the whole string is the user id and the name stays null.
      userId = combinedUserInfo;
    }
    return Pair.create(userId, username);
  }

  private Timestamp roundToMillis(Date date)
  {
    Timestamp timestamp = new Timestamp(date.getTime());
    // Integer division truncates to whole milliseconds: nanos 123456789 become 123000000.
    timestamp.setNanos((timestamp.getNanos() / 1000000) * 1000000);
    return timestamp;
  }

  private TrackingGroup getTrackingGroup(Group group) throws AlraNoException, StoreException
  {
    // TODO: should set error collector and have it track whether there are any errors. Then can
    // use it to determine whether we should be throwing exceptions. As it stands now, if an
    // error occurs for this group (e.g., there are multiple groups and we don't know the snapshot ID
    // to disambiguate), we throw anyway.
    List<TrackingGroup> trackingGroups = trackingGroupsByEuid.get(group.getEuid());
    // A group id that the store does not know stops the load with TRACKING_GROUP_NOT_DEFINED.
    if (trackingGroups == null || trackingGroups.isEmpty())
    {
      throw new StoreException("TRACKING_GROUP_NOT_DEFINED", group.getEuid());
    }
    
    // If the snapshot matches, that's the one we want
    for (TrackingGroup trackingGroup : trackingGroups)
    {
      // The stored snapshot id is turned into its external string form before comparing with the
      // id in the data.
      if (ID.toExternalString(trackingGroup.getSnapshotId()).equals(group.getSnapshotId()))
      {
        return trackingGroup;
      }
    }
    
    // Otherwise take the last one -- TODO : should log error message if size > 1 at this point 
    return trackingGroups.get(trackingGroups.size() - 1);
  }

  private TrackingPoint getTrackingPoint(Point point) throws AlraNoException, StoreException
  {
    List<TrackingPoint> trackingPoints = trackingPointsByEuid.get(point.getEuid());
    // An unknown point is not an error: a placeholder point is created under the current group and
    // system.
    if (trackingPoints == null || trackingPoints.isEmpty())
    {
      // No tracking point is known for this euid, so create and save a dummy one.
      TrackingPoint trackingPoint = TrackingPointFactory.getInstance().createDummyTrackingPoint(
          currentSystemDefinition.getSystemId(),
          currentGroup.getId(),
          point.getEuid());
      trackingPoint.setSnapshotId(POType.Snapshot.cast(ID.fromExternalString(point.getSnapshotId())));
      // Saved at once, so its id exists before createTrackingPointValue copies it.
      TrackingPointFactory.getInstance().save((AbstractPO) trackingPoint);
      if (trackingPoints == null)
      {
        trackingPoints = new ArrayList<TrackingPoint>();
        // Caching the new point means later points with the same external id reuse it rather than
        // creating another.
        trackingPointsByEuid.put(point.getEuid(), trackingPoints);
      }
      trackingPoints.add(trackingPoint);
      return trackingPoint;
    }
    for (TrackingPoint trackingPoint : trackingPoints)
    {
      // Same snapshot match and last-entry fallback as getTrackingGroup.
      if (ID.toExternalString(trackingPoint.getSnapshotId()).equals(point.getSnapshotId()))
      {
        return trackingPoint;
      }
    }
    return trackingPoints.get(trackingPoints.size() - 1);
  }

  private TrackingPointValue createTrackingPointValue(Point point) throws AlraNoException
  {
    TrackingPointValue trackingPointValue = new TrackingPointValue();
    trackingPointValue.setSystemId(currentSystemDefinition.getSystemId());
    trackingPointValue.setTrackingPointId(currentTrackingPoint.getTrackingPointId());
    trackingPointValue.setTaskId(currentTask.getTaskId());
    trackingPointValue.setFunctionalTaskId(currentFunctionalTask.getTaskId());
    trackingPointValue.setTimeStamp(roundToMillis(point.getTimeStamp()));
    trackingPointValue.setSnapshotId(POType.Snapshot.cast(ID.fromExternalString(point.getSnapshotId())));
    // The step number is read from the point's own fields, separately from the Field visits.
    trackingPointValue.setStepNumber(getStepNumber(point));
    trackingPointValue.setTrackingGroupId(currentGroup.getTrackingGroupId());

    // The primary key is generated now, so the tracked value built next can reference this row
    // before the batch save.
    trackingPointValue.setId(PKGeneratorSingleton.getInstance()
        .getNewId(POType.Perf.TrackingPointValue));
    // Queued for the batch save; no database write happens here.
    trackingPointValuesToSave.add(trackingPointValue);
    return trackingPointValue;
  }

  private BigDecimal getStepNumber(Point point)
  {
    Field[] fields = point.getField();
    for (Field f : fields)
    {
      // The first field whose id is in the cached step-number set wins; a null value gives a null
      // step number and a non-numeric one throws.
      if (bpdStepNumberFieldEuids.contains(f.getEuid()))
      {
        return f.getValue() == null ? null : new BigDecimal(f.getValue());
      }
    }
    return null;
  }

  private TrackedValue createTrackedValue(Point point) throws AlraNoException
  {
    // Only the key columns are set here; field values are added later by visit(Field).
    TrackedValue trackedValue = new TrackedValue();
    trackedValue.setSystemId(currentSystemDefinition.getSystemId());
    trackedValue.setTrackingPointId(currentTrackingPoint.getTrackingPointId());
    trackedValue.setTrackingGroupId(currentGroup.getTrackingGroupId());
    trackedValue.setTaskId(currentTask.getTaskId());
    trackedValue.setFunctionalTaskId(currentFunctionalTask.getTaskId());
    trackedValue.setTimeStamp(roundToMillis(point.getTimeStamp()));
    // Links the row to the point value built just before in visit(Point).
    trackedValue.setTrackingPointValueId(currentTrackingPointValue.getTrackingPointValueId());
    trackedValue.setSnapshotId(POType.Snapshot.cast(ID.fromExternalString(point.getSnapshotId())));
    return trackedValue;
  }

  private TrackedField findTrackedField(Field field) throws AlraNoException, StoreException
  {
    List<TrackedField> trackedFields = currentGroup.getTrackedFields();
    for (TrackedField trackedVariable : trackedFields)
    { // TODO handle multiple snapshots of group?
      if (trackedVariable.getExternalUniqueId().equals(field.getEuid()))
      {
        return trackedVariable;
      }
    }
    // A field the group does not declare stops the load with TRACKED_FIELD_NOT_DEFINED.
    throw new StoreException("TRACKED_FIELD_NOT_DEFINED", currentGroup.getName(), field.getEuid());
  }

  //******************************************************************************************
  
  private static SimpleJdbcTemplate getJdbcTemplate()
  {
    // Looked up on each call under RegistryConstants.JDBC_TEMPLATE, which is a separate registry
    // key from the "perfJdbcTemplate" the constructor reads.
    return Registry.getInstance().getObject(
        RegistryConstants.JDBC_TEMPLATE);
  }
  
  private void createTrackedFieldUseIfRequired(TrackedField trackedField)
  {
    // TODO: use lower level DB APIs here
    List<TrackedFieldUse> trackedFieldUses = currentTrackingPoint.getTrackedFieldUses();
    // A point needs at most one use per tracked field; an existing one ends the method with no
    // change.
    for (TrackedFieldUse trackedFieldUse : trackedFieldUses)
    {
      if (trackedFieldUse.getTrackedFieldId().equals(trackedField.getTrackedFieldId()))
      {
        return; // this is for the right tracked field
      }
    }
    // If we get here then the tracked field use doesn't exist.
    TrackedFieldUse newTrackedFieldUse = currentTrackingPoint.addTrackedFieldUse();
    newTrackedFieldUse.setTrackedFieldId(trackedField.getTrackedFieldId());
    newTrackedFieldUse.setTrackingGroupId(currentTrackingPoint.getTrackingGroupId());
    newTrackedFieldUse.setSnapshotId(currentTrackingPoint.getSnapshotId());
    variableUseEntriesAdded = true;
  }
}
