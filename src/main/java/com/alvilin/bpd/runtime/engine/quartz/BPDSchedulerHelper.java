package com.alvilin.bpd.runtime.engine.quartz;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.notification.BPDNotification;
import com.alvilin.bpd.runtime.engine.notification.BPDNotificationDAO;
import com.alvilin.client.persistence.BPDNotificationPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.ExceptionHandler;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.scheduler.BlackoutBehavior;
import com.alvilin.server.scheduler.ScheduledTask;
import com.alvilin.server.scheduler.TaskManager;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.SpringConnectionFactory;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Handles the quartz scheduler when we need to schedule BPD tasks.
 */
public class BPDSchedulerHelper
{
   private static final Logger logger = Logger.getLogger(BPDSchedulerHelper.class);

   /**
    * Keyword for notifications.
    */
   public static final String BPD_GROUP_NOTIFICATIONS = "BPDNotification";
   /**
    * Keyword for start timers. Used to identify start timer trigger events. Needed when rescheduling or canceling timer events.
    */
   public static final String BPD_GROUP_START_TIMER = "BPDStartTimerEvent";
   /**
    * Keyword for intermediate timers. Used to identify intermediate timer events. Needed when rescheduling or canceling
    * timer events.
    */
   public static final String BPD_GROUP_INTERMEDIATE_TIMER = "BPDIntermediateTimerEvent";
   /**
    * Keyword for system lane timers. Used to identify system lane (scheduled activity) events. Needed when rescheduling
    * or canceling system lane events.
    */
   public static final String BPD_GROUP_SYSTEM_LANE = "BPDSystemLane";

   private static final String TIMER_INSTANCE_FROM_GUID_SEPARATOR = ":";

   /**
    * Stores the notification record first, then schedules a task that carries only its id, so the
    * task reloads the notification from the database when it runs.
    */
   public static String scheduleNotification(BPDInstanceId bpdInstanceId, BPDNotification notification) throws AlraNoException {
      try {
         ID<POType.BPDNotification> newNotificationId = BPDNotificationDAO.createNotificationPO(bpdInstanceId, notification);
         // The returned guid is the task's job name; passing it to cancelJob or rescheduleJob
         // later finds this task again.
         return scheduleNotification(bpdInstanceId, ID.getBigDecimal(newNotificationId));
      }
      catch(AlraNoException twe ) {
         throw twe;
      }
      catch ( Exception e ) {
         throw ExceptionHandler.returnProcessedException( logger, e );
      }
   }
   /**
    * Schedules an immediate, non-repeating DbNotificationBpdTask for an already stored
    * notification and returns the guid keyword it was tagged with.
    */
   private static String scheduleNotification(BPDInstanceId bpdInstanceId, BigDecimal notificationId) throws AlraNoException
   {
      try
      {
         String guid = GUID.generateGUID();
         ScheduledTask task = new ScheduledTask();

         task.setScheduledTime(new Date());
         task.setRepeatString(null);
         task.setExecClassName(DbNotificationBpdTask.class.getName());
         // Argument format is "instanceId;notificationId", e.g. "42;7", which
         // DbNotificationBpdTask.Arguments.fromString splits at the first ';'.
         String argsString = new DbNotificationBpdTask.Arguments(bpdInstanceId.getData(), notificationId).toString();
         if (logger.isDebugEnabled()) {
            logger.debug("Creating args with raw data ("+bpdInstanceId.getData()+", "+notificationId+"); args = "+argsString);
         }
         task.setArguments(argsString);
         task.setDescription("Notify BPD "+bpdInstanceId.getData()+" of notification");
         task.setQueueId(-101);
         task.setBlackoutCalendarId(1);
// todo: can we set this to something other than one on BPDNotificationsDeleaget and it still work?
         task.setBlackoutBehavior(BlackoutBehavior.EXECUTE_ONE_AFTER_BLACKOUT);
         task.setInClosingTransaction(false);
     
         // Cancel and reschedule match on the guid keyword alone; the instance and group keywords
         // are only tagged on, not used for lookup here.
         List<String> keywords = CollectionsFactory.newLinkedList();
         keywords.add(getGuidKeyword(guid));
         keywords.add(getBpdInstanceKeyword(bpdInstanceId.getData()));
         keywords.add(getBpdGroupKeyword(BPD_GROUP_NOTIFICATIONS));
         task.setKeywords(keywords);

         scheduleTask(task, true);
         return guid;
      }
      catch(AlraNoException twe ) {
         throw twe;
      }
      catch ( Exception e )
      {
         throw ExceptionHandler.returnProcessedException( logger, e );
      }
   }
   /**
    * Each stored notification gets a new task and a new guid; the returned guids are dropped, so
    * earlier guids no longer find these tasks.
    */
   public static void rescheduleNotifications(BPDInstanceId bpdInstanceId, BPDNotificationPO[] notifications) throws AlraNoException
   {
// todo: can I schedule these with their old guids?  Why did we save them if not for this very reason?
// todo: What does caller do with return value from BPDRuntimeManagerDelegate.saveResumeAndStartNotifications()?
      for (int i = 0; i < notifications.length; i++)
      {
         scheduleNotification(bpdInstanceId, ID.getBigDecimal(notifications[i].getId()));
      }
   }

// todo: how do I get a handle to the TWDataSource?
   private static final ConnectionFactory JNDI_CONNECTION_POOL = new SpringConnectionFactory();

   /**
    * Returns true only when the task manager reports exactly one task scheduled from the
    * single-element list.
    */
   public static boolean scheduleTask(ScheduledTask task, boolean adjustTime) throws AlraNoException
   {
      return TaskManager.getInstance().scheduleTasks(JNDI_CONNECTION_POOL, Collections.singletonList(task), adjustTime) == 1;
   }

   /**
    * Builds "instanceId:guid", e.g. "42:ab12"; the two parsers below split it at the first ':'.
    */
   public static String getTimerId(BPDInstanceId bpdInstanceId, String guid)
   {
      return bpdInstanceId.getData() + TIMER_INSTANCE_FROM_GUID_SEPARATOR + guid;
   }

   /**
    * Throws IllegalArgumentException when there is no ':', and NumberFormatException when the text
    * before it is not a number.
    */
   public static BigDecimal bpdInstanceIdFromTimerId(String timerId)
   {
      int sep = timerId.indexOf(TIMER_INSTANCE_FROM_GUID_SEPARATOR);
      if (sep < 0) {
         throw new IllegalArgumentException("Couldn't parse timerId '" + timerId + "'");
      }
      return new BigDecimal(timerId.substring(0, sep));
   }

   /**
    * Everything after the first ':' is returned, so a guid that itself contains ':' survives
    * intact.
    */
   public static String guidFromTimerId(String timerId)
   {
      int sep = timerId.indexOf(TIMER_INSTANCE_FROM_GUID_SEPARATOR);
      if (sep < 0) {
         throw new IllegalArgumentException("Couldn't parse timerId '" + timerId + "'");
      }
      return timerId.substring(sep + 1);
   }

   /**
    * Removes job from the quartz scheduler
    *
    * @param guid The jobName is the guid for notifications, and for new blart-style timer events.
    * @param instanceId The unique ID for the BPD instance
    * @param group The group the job belongs to. Could be one of the <code>BPD_GROUP_*</code> constants.
    *
    * @throws AlraNoException If there's a problem
    */
   public static void cancelJob(String guid, BPDInstanceId instanceId, String group) throws AlraNoException
   {
      if (logger.isDebugEnabled()) {
         logger.debug("BEGIN: cancelJob(),  guid = " + guid + ", instanceId = " + instanceId + ", group = " + group);
      }

      List<String> keywords = getCancelOrRescheduleKeywords(guid, instanceId, group);
      int cancelled = cancelTasks(keywords);
      if (logger.isDebugEnabled()) {
         logger.debug("END: cancelJob(): " + cancelled + " tasks were cancelled");
      }
   }

   private static List<String> getCancelOrRescheduleKeywords(String guid, BPDInstanceId instanceId, String group)
   {
      return getCancelOrRescheduleKeywords(guid, instanceId.getData(), group);
   }

   /**
    * The instance id and group are accepted but ignored; only the guid identifies the tasks.
    */
   private static List<String> getCancelOrRescheduleKeywords(String guid, BigDecimal bpdInstanceId, String group)
   {
      List<String> keywords = CollectionsFactory.newLinkedList();
      // Only the guid is used to identify the tasks.
      keywords.add(getGuidKeyword(guid));
      return keywords;
   }

   public static String getBpdGroupKeyword(String group)
   {
      return "bpd.group." + group;
   }

   public static String getBpdInstanceKeyword(BigDecimal bpdInstanceId)
   {
      return "bpd.instance." + bpdInstanceId;
   }

   public static String getGuidKeyword(String guid)
   {
      return "bpd.guid." + guid;
   }

   private static int cancelTasks(List keywords) throws AlraNoException
   {
      return TaskManager.getInstance().cancelTasks(JNDI_CONNECTION_POOL, keywords);
   }

   /**
    * Returns the count reported by the task manager for tasks matching the guid, which is zero
    * when none matched.
    */
   public static int rescheduleJob(
      String guid,
      BigDecimal instanceId,
      String groupName,
      Date newScheduledTime,
      boolean adjustTime
   ) throws AlraNoException
   {
      List keywords = getCancelOrRescheduleKeywords(guid, instanceId, groupName);
      return TaskManager.getInstance().rescheduleTasks(JNDI_CONNECTION_POOL, keywords, newScheduledTime, adjustTime);
   }

}
