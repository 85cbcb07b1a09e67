/*
 * Turns a tracked-values record into a TrackingData tree and stores it, serialized, as a database
 * row for later sending to the performance server. queueForTransfer is the entry point: it returns
 * early when performance server communication is switched off or when the record names no starting
 * process. Otherwise createTrackingData builds the tree and insertIntoDatabase writes it in a
 * transaction keyed by the synchronization id. The tree nests system data, then a task, then an
 * optional group with one point holding the tracked fields, each tagged with a snapshot id derived
 * from the record's versioning contexts.
 */
package com.alvilin.server.queue;

import com.alvilin.api.tracking.data.Field;
import com.alvilin.api.tracking.data.Group;
import com.alvilin.api.tracking.data.ParentTasks;
import com.alvilin.api.tracking.data.Point;
import com.alvilin.api.tracking.data.SystemData;
import com.alvilin.api.tracking.data.Task;
import com.alvilin.api.tracking.data.TrackingData;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.persistence.VersionDetailsLookup;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.versioning.VersionDetails;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.trackingpoint.worker.TrackedValuesRecord;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.TrackingUUID;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.db.DbUtils;
import com.alvilin.utility.db.QueryUtil;
import com.alvilin.utility.db.SpringConnectionFactory;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public class TransferQueue
{

   private static final Logger log = Logger.getLogger(TransferQueue.class);

   public static final String ERROR_COUNT_PROPERTY_NAME = "ErrorCount";

   /**
    * Resolved once at class load; it turns the root versioning context into version details, from
    * which the task's project id is taken.
    */
   private static VersionDetailsLookup versionDetailsLookup =
      Registry.getInstance().getObject(
         PsRegistryConstants.VERSION_DETAILS_LOOKUP);

   /**
    * Both early exits return without writing anything, so a skipped record can only be told from a
    * stored one through the log.
    */
   public void queueForTransfer(TrackedValuesRecord valuesRecord, long errorCount)
      throws AlraNoException
   {

      // is the server communication switch turned on?
      if (!TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().isEnabled())
      {
         // Logged with a fresh RuntimeException so the warning carries the caller's stack trace.
         log.warn(
            "queueForTransfer called with performance server communication turned off. The message will be ignored: " + valuesRecord,
            new RuntimeException());
         return;
      }

      if (log.isDebugEnabled())
         log.debug("queue(" + valuesRecord + ")");

      // Either a GUID or a reference is enough to go on; createTrackingData chooses which one
      // fills the starting process id.
      if (valuesRecord.getStartingProcessGuid() == null &&
         valuesRecord.getStartingProcessRef() == null)
      {
         // No process guid or reference, so the data can't be transferred
         if (log.isDebugEnabled())
         {
            log.debug("queue() - no process so not transfering data");
         }
         return;
      }

      // The tree is built before anything is written, so a failure while building it, such as in a
      // version lookup, leaves no row behind.
      insertIntoDatabase(createTrackingData(valuesRecord));
   }

   /**
    * Builds the tracking data to be sent to the PerformanceServer
    * 
    * @param trackedValuesRecord the data already tracked
    * 
    * @return TrackingData the tracking data
    */
   private TrackingData createTrackingData(final TrackedValuesRecord trackedValuesRecord)
   {

      // The process server name labels the system data and supplies the hash suffix of newly made
      // synchronization ids.
      final String processServerName = TWConfiguration.getInstance().getCommon()
         .getProcessServerId().getName();

      TrackingData trackingData = new TrackingData();

      // Use existing sync id if available
      String idString = trackedValuesRecord.getSynchronizationId();
      if (idString == null)
      {
         // A new id is the next tracking UUID followed by the decimal hashCode of the server name;
         // a name hashing to -12345 gives the UUID plus "-12345", so the id can contain a minus
         // sign.
         idString = TrackingUUID.getNextTrackingUUID()
            + Integer.toString(processServerName.hashCode());
      }
      trackingData.setSynchronizationId(idString);

      if (log.isDebugEnabled())
         log.debug("Synchronization ID [" + idString + "] for trackedValuesRecord ["
            + trackedValuesRecord + "]");

      SystemData systemData = new SystemData();
      trackingData.addSystemData(systemData);
      systemData.setName(processServerName);

      Task task = new Task();
      systemData.addTask(task);
      task.setEuid(trackedValuesRecord.getTaskId());
      // Snapshot and project ids are stored in their external string form, both derived from the
      // record's root versioning context.
      task.setSnapshotId(ID.toExternalString(VersioningContext.toSnapshot(
         trackedValuesRecord.getRootVersioningContext()).getSnapshotId()));
      task.setProjectId(ID.toExternalString(versionDetailsLookup.lookup(
         trackedValuesRecord.getRootVersioningContext()).getProjectId()));

      BigDecimal userId = trackedValuesRecord.getUserId();
      String username = trackedValuesRecord.getUsername();
      // The user id is written as "id:name" with an empty side for a missing part: id 42 and name
      // "jo" give "42:jo", only 42 gives "42:", only "jo" gives ":jo", and neither gives null.
      if (userId == null && username == null)
      {
         task.setUserId(null);
      }
      else if (userId == null)
      {
         task.setUserId(":" + username);
      }
      else if (username == null)
      {
         task.setUserId(userId + ":");
      }
      else
      {
         task.setUserId(userId + ":" + username);
      }

      // With a GUID, the task gets the BPD name, the GUID and the snapshot id of the starting
      // process context.
      if (trackedValuesRecord.getStartingProcessGuid() != null)
      {
         task.setBpdName(trackedValuesRecord.getBpdName());
         task.setStartingProcessId(trackedValuesRecord.getStartingProcessGuid());
         task.setStartingProcessSnapshotId(ID.toExternalString(VersioningContext.toSnapshot(
            trackedValuesRecord.getStartingProcessContext()).getSnapshotId()));
      }
      else
      {
         String functionalTaskId = trackedValuesRecord.getFunctionalTaskId();
         // With no GUID, queueForTransfer has already ensured the reference is set, so a null
         // functional task id, or one starting with "X" or ending with "a", gives the reference as
         // text, for example 17 becomes "17".
         if (functionalTaskId == null || functionalTaskId.startsWith("X")
            || functionalTaskId.endsWith("a"))
         {
            task.setStartingProcessId(String.valueOf(trackedValuesRecord.getStartingProcessRef()));
         }
         else
         {
            ThunderdomeMarker.todoNeedsIssue("why is this codepath here?");
            task.setBpdName(trackedValuesRecord.getBpdName());
            task.setStartingProcessId(trackedValuesRecord.getStartingProcessGuid());
         }
      }
      task.setActivityName(trackedValuesRecord.getActivityName());
      task.setCreatedByProcessItemId(trackedValuesRecord.getCreatedByProcessItemId());
      task.setCreationTime(trackedValuesRecord.getCreationTime());
      task.setStartTime(trackedValuesRecord.getStartTime());
      task.setEndTime(trackedValuesRecord.getEndTime());
      // The status is sent as its String.valueOf text rather than as a number.
      task.setStatus(String.valueOf(trackedValuesRecord.getStatus()));
      task.setAssignedGroupId(trackedValuesRecord.getAssignedGroupId());

      // Links the task to its functional task and its parent task by id.
      ParentTasks parentTasks = new ParentTasks();
      task.setParentTasks(parentTasks);
      parentTasks.setFunctionalTaskId(trackedValuesRecord.getFunctionalTaskId());
      parentTasks.setSuperTaskId(trackedValuesRecord.getParentTaskId());

      String groupExternalUniqueId = trackedValuesRecord.getGroupExternalUniqueId();
      // Only a record with a group external id gets a group, a point and fields; without one the
      // task is sent with no tracked values.
      if (groupExternalUniqueId != null)
      {
         Group group = new Group();
         task.addGroup(group);
         group.setEuid(trackedValuesRecord.getGroupExternalUniqueId());
         group.setSnapshotId(ID.toExternalString(VersioningContext.toSnapshot(
            trackedValuesRecord.getGroupVersioningContext()).getSnapshotId()));

         Point point = new Point();
         group.addPoint(point);
         point.setEuid(trackedValuesRecord.getPointExternalUniqueId());
         point.setSnapshotId(ID.toExternalString(VersioningContext.toSnapshot(
            trackedValuesRecord.getPointVersioningContext()).getSnapshotId()));
         point.setTimeStamp(trackedValuesRecord.getWhen());

         List variables = trackedValuesRecord.getValues();

         // Each tracked value becomes one Field that shares the point's snapshot id; the list is
         // raw, so an element of another type throws ClassCastException at the cast.
         for (int i = 0; i < variables.size(); i++)
         {
            TrackedValuesRecord.TrackedValue trackedValue = (TrackedValuesRecord.TrackedValue) variables.get(i);

            Field field = new Field();
            point.addField(field);
            field.setEuid(trackedValue.getExternalUniqueId());
            field.setSnapshotId(point.getSnapshotId());
            field.setType(trackedValue.getType());
            field.setValue(trackedValue.getValue());
         }
      }

      return trackingData;
   }

   /**
    * Insert this object into the DB so it can be picked up later and sent to
    * the Performance server.
    * 
    * @param trackingData to insert into the DB
    * @throws com.alvilin.core.AlraNoException
    */
   private void insertIntoDatabase(final TrackingData trackingData)
      throws AlraNoException
   {
      // Serialized before the transaction starts, so only the insert runs inside it.
      final byte[] serializedValuesRecord = DAOHelper.serializeObject(trackingData);
      DbUtils.executeInTransaction(new SpringConnectionFactory(),
         new DbUtils.ConnectionExecuteFunction()
         {
            @Override
            public Object execute(Connection c) throws SQLException, AlraNoException
            {
               // The insert SQL comes from configuration and must take the synchronization id as
               // parameter 1 and the serialized bytes as parameter 2.
               String insertStatement = TWConfiguration.getInstance()
                  .getServer().getPerformanceDataSql().getInsertStatement();

               PreparedStatement statement = null;
               try
               {
                  // Run the insert
                  statement = c.prepareStatement(insertStatement);
                  statement.setString(1, trackingData.getSynchronizationId());
                  QueryUtil.setBytes(2, statement, serializedValuesRecord);

                  statement.executeUpdate();
               }
               finally
               {
                  // Closed in finally so the statement is released even when executeUpdate throws,
                  // before the exception reaches executeInTransaction.
                  if (statement != null)
                  {
                     statement.close();
                  }
               }
               return null;
            }
         });
   }

   /**
    * Returns the value's text, or the literal "null" with a warning naming the field when the
    * value is null.
    */
   private String safeBigDecimalToString(String fieldName, BigDecimal value)
   {
      if (value == null)
      {
         log.warn("NULL value for " + fieldName);
         return "null";
      }
      else
      {
         return value.toString();
      }
   }

}
