/*
 * Declares the event manager's instrumentation objects as static final fields: counters, points
 * and timing periods, grouped under an "Event Manager" folder and a nested "Task Loader" folder.
 * Every object is built when the class initializes. register() has an empty body, so calling it
 * only forces that initialization and the creation of these fields.
 */
package com.alvilin.server.scheduler;

import com.alvilin.instrumentation.GenericStringInstrumentationPeriod;
import com.alvilin.instrumentation.GenericStringInstrumentationPoint;
import com.alvilin.instrumentation.GenericStringInstrumentationValue;
import com.alvilin.instrumentation.InstrumentationPeriod;
import com.alvilin.instrumentation.InstrumentationPoint;
import com.alvilin.instrumentation.InstrumentationValue;
import com.alvilin.instrumentation.core.InstrumentationFolder;

/**
 * Scheduling instrumentation
 */
public class SchedulerInstrumentations
{
   /**
    * Calling any static method triggers class initialization, which runs every field initializer
    * below; the empty body needs no other work.
    */
   public static void register()
   {
   }

   /**
    * Static initializers run in textual order, so this folder must stay above every field that
    * passes it in. Moved lower, it would still be null when they are built.
    */
   public static final InstrumentationFolder eventMgrFolder = new InstrumentationFolder("Event Manager");
   public static final InstrumentationValue tasksCancelled = new InstrumentationValue( eventMgrFolder, "Tasks Cancelled", "TasksCancelled" );
   public static final InstrumentationValue tasksAdded = new InstrumentationValue( eventMgrFolder, "Tasks Added", "TasksAdded" );
   public static final InstrumentationValue tasksRescheduled = new InstrumentationValue( eventMgrFolder, "Tasks Rescheduled", "TasksRescheduled" );

   public static final InstrumentationValue syncQueuesOwned = new InstrumentationValue( eventMgrFolder, "Sync Queues Owned", "SyncQueuesOwned" );
   public static final
   GenericStringInstrumentationPoint syncQueueStalls = new GenericStringInstrumentationPoint( eventMgrFolder, "Sync Queue Stalls", null, "Sync Queue" );
      // # times a sync queue reached its limit and stopped trying to take more tasks.

   public static final GenericStringInstrumentationPeriod emTaskExecution = new GenericStringInstrumentationPeriod(
                                       eventMgrFolder, "Tasks Executed", "TasksExecuted", "Task Type" );

   public static final
   GenericStringInstrumentationPeriod loadTasks = new GenericStringInstrumentationPeriod( eventMgrFolder, "TaskLoader Load Tasks", null, "Queue" );
      // Average Load Tasks time per major/minor tick.

   public static final InstrumentationPeriod releaseTasks = new InstrumentationPeriod( eventMgrFolder, "TaskLoader Load Release Tasks" );
      // Average time to load release tasks.

   public static final InstrumentationPeriod engineLoadTask = new InstrumentationPeriod( eventMgrFolder, "Load Task for Execution" );
      // Avg total time to load a task for execution.

   public static final InstrumentationPeriod engineBulkLoadTask = new InstrumentationPeriod( eventMgrFolder, "Bulk-Load Tasks for Execution" );
      // Avg total time to bulk-load tasks for execution.

   public static final InstrumentationPeriod engineMarkTaskComplete = new GenericStringInstrumentationPeriod( eventMgrFolder, "Mark Task Complete" );
      // Average time to mark a task as successfully executed.

   public static final InstrumentationPoint tasksStolen = new InstrumentationPoint( eventMgrFolder, "Tasks Stolen" );
      // # tasks stolen (after single or bulk load).

   public static final InstrumentationPeriod addTaskSQL = new InstrumentationPeriod( eventMgrFolder, "Add Task SQL" );
      // Average time to perform add task SQL.
   public static final InstrumentationPeriod addTaskSQLBatch = new InstrumentationPeriod( eventMgrFolder, "Add Task SQL (Batch)" );
   public static final InstrumentationPeriod cancelTaskSQL = new InstrumentationPeriod( eventMgrFolder, "Cancel Task SQL" );
      // Average time for cancel SQL.
   public static final InstrumentationPeriod cancelTaskSQL2 = new InstrumentationPeriod( eventMgrFolder, "Cancel Task SQL 2" );
      // Average time for cancel SQL.

   public static final InstrumentationFolder taskLoaderFolder = new InstrumentationFolder( eventMgrFolder, "Task Loader" );
   /**
    * taskLoaderFolder, declared just above, is nested inside eventMgrFolder and likewise has to
    * precede the points that name it.
    */
   public static final InstrumentationPoint taskLoaderKicked = new InstrumentationPoint( taskLoaderFolder, "Kicked into major tick", "TaskLoaderKicks" );
   public static final InstrumentationPoint taskLoaderMajorTick = new InstrumentationPoint( taskLoaderFolder, "Major Tick", "MajorTicks" );
   public static final InstrumentationPoint taskLoaderMinorTick = new InstrumentationPoint( taskLoaderFolder, "Minor Tick", "MinorTicks" );
   public static final GenericStringInstrumentationPeriod loadOnMajorTick = new GenericStringInstrumentationPeriod(
                                            taskLoaderFolder, "Load on major tick", "MajorTickLoads", "Queue" );
   public static final GenericStringInstrumentationPeriod loadOnMinorTick = new GenericStringInstrumentationPeriod(
                                            taskLoaderFolder, "Load on minor tick", "MinorTickLoads", "Queue" );
   public static final GenericStringInstrumentationPoint resaturatedOnLoad = new GenericStringInstrumentationPoint(
                                            taskLoaderFolder, "Resaturated queue", "ResaturatedQueue", "Queue" );

   /**
    * Tagged by queue like the loader periods, and stored directly under the top-level folder
    * rather than the Task Loader folder.
    */
   public static final GenericStringInstrumentationValue lagTimeByQueue = new GenericStringInstrumentationValue( eventMgrFolder, "EventManager Lag (seconds)", "EventMgrLagTime", "Queue" );
}
