/*
 * Declares the performance server's instrumentation tree as static constants: a root folder, Data
 * Transfer and Persistence folders with nested subfolders, and the counters, timed periods and
 * points filed under them. Other classes time work by calling begin on a period field and passing
 * the returned int to end in a finally block. BasicDataLoaderImpl does this with validateData and
 * storeData, DataLoaderStrategy with lockSystem, and TimedLoadVisitor with visit. register()
 * itself only delegates to the common server registration.
 */
package com.alvilin.server.tracking;

import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.instrumentation.GenericStringInstrumentationPeriod;
import com.alvilin.instrumentation.InstrumentationPeriod;
import com.alvilin.instrumentation.InstrumentationPoint;
import com.alvilin.instrumentation.InstrumentationValue;
import com.alvilin.instrumentation.core.InstrumentationFolder;

public class PerformanceServerInstrumentations {
  /**
   * Invoking this static method also initializes this class, which runs the static initializers
   * that construct every field below in declaration order.
   */
  public static void register() {
    CommonServerInstrumentations.register();
  }

  /**
   * Static fields initialize in textual order, so each parent folder must be declared above any
   * entry that names it; a parent referenced before its declaration would still be null here.
   */
  public static final InstrumentationFolder performanceServer = new InstrumentationFolder("Performance Server");
  public static final InstrumentationFolder dataTransfer = new InstrumentationFolder(performanceServer, "Data Transfer");

  public static final InstrumentationValue recordsClaimed = new InstrumentationValue(dataTransfer, "Records Claimed", "RecordsClaimed");
  public static final InstrumentationValue recordsProcessed = new InstrumentationValue(dataTransfer, "Records Processed");
  public static final InstrumentationValue recordsInError = new InstrumentationValue(dataTransfer, "Records in Error");
  public static final InstrumentationValue recordsReleased = new InstrumentationValue(dataTransfer, "Records Released");
  public static final InstrumentationValue claimCollisions = new InstrumentationValue(dataTransfer, "Claim Collisions");
  public static final InstrumentationValue runningProcessors = new InstrumentationValue(dataTransfer, "Running Processors", "RunningProcessors");

  /**
   * For generic string periods the last constructor argument names the string given to begin.
   * lockSystem below is begun with a system name under "System", and visit with a method signature
   * under "Method name", as DataLoaderStrategy and TimedLoadVisitor show.
   */
  public static final GenericStringInstrumentationPeriod dataLoads = new GenericStringInstrumentationPeriod(dataTransfer, "Data Loads", null, "Type");

  /*****************************
   * Data Loads tracking points
   *****************************/

  public static final GenericStringInstrumentationPeriod claimData = new GenericStringInstrumentationPeriod(dataTransfer, "Claim data", null, "Type");
  public static final GenericStringInstrumentationPeriod pullData = new GenericStringInstrumentationPeriod(dataTransfer, "Pull data", null, "Type");
  public static final GenericStringInstrumentationPeriod loadData = new GenericStringInstrumentationPeriod(dataTransfer, "Load data", null, "Type");
  /**
   * Plain periods whose begin() takes no label; BasicDataLoaderImpl brackets validate() and
   * store() with these two, ending each in a finally block.
   */
  public static final InstrumentationPeriod validateData = new InstrumentationPeriod(dataTransfer, "Validate data", null);
  public static final InstrumentationPeriod storeData = new InstrumentationPeriod(dataTransfer, "Store data", null);
  public static final GenericStringInstrumentationPeriod deleteTransferRows =  new GenericStringInstrumentationPeriod(dataTransfer, "Delete transfer rows", null, "Type");

  /*****************************
   * Store data tracking points
   *****************************/

  public static final InstrumentationPeriod loadOrCreateTasks = new InstrumentationPeriod(dataTransfer, "Load or Create Tasks");

  public static final InstrumentationPeriod saveTrackedValues = new InstrumentationPeriod(dataTransfer, "Insert tracked values");
  public static final InstrumentationValue trackedValuesBatchSize = new InstrumentationValue(dataTransfer, "Tracked Values batch size");

  public static final InstrumentationPeriod insertOptimizerDataPoints = new InstrumentationPeriod(dataTransfer, "Insert OptimizerData");
  public static final InstrumentationValue optimizerDataPointsBatchSize = new InstrumentationValue(dataTransfer, "OptimizerData batch size");

  public static final InstrumentationValue postLoadMessageSize = new InstrumentationValue(dataTransfer, "PostLoad message size");

  public static final InstrumentationPeriod saveUserMappings = new InstrumentationPeriod(dataTransfer, "Save user mappings");

  /**
   * Nested folders under Data Transfer; the folder argument, not the name string, decides where an
   * entry sits in the tree.
   */
  public static final InstrumentationFolder lockingFolder = new InstrumentationFolder(dataTransfer, "Locking");
  public static final GenericStringInstrumentationPeriod lockSystem = new GenericStringInstrumentationPeriod(lockingFolder, "Lock System", null, "System");

  public static final InstrumentationFolder traversalFolder = new InstrumentationFolder(dataTransfer, "Traversals");
  /**
   * traversal and visit share the Traversals folder; TimedLoadVisitor begins visit once per
   * overridden visit or postVisit call, passing strings such as "visit(Group)" or
   * "postVisit(Task)".
   */
  public static final GenericStringInstrumentationPeriod traversal = new GenericStringInstrumentationPeriod(traversalFolder, "Traverse", null, "Method name");
  public static final GenericStringInstrumentationPeriod visit = new GenericStringInstrumentationPeriod(traversalFolder, "Visit", null, "Method name");

  public static final InstrumentationPeriod updateAndSaveCurrentTask = new InstrumentationPeriod(traversalFolder, "Update and save task");
  public static final GenericStringInstrumentationPeriod updateCurrentTask = new GenericStringInstrumentationPeriod(traversalFolder, "Update current task", null, "section");

  public static final InstrumentationFolder taskCreationFolder = new InstrumentationFolder(dataTransfer, "Loading and Creating Tasks");
  public static final InstrumentationPoint attemptTaskCreation = new InstrumentationPoint(taskCreationFolder, "Attempted Task Creations");
  public static final InstrumentationPoint taskCreationCollision = new InstrumentationPoint(taskCreationFolder, "Task Creation Collisions");

  /**
   * Persistence hangs directly off the root folder, as a sibling of Data Transfer rather than
   * inside it.
   */
  public static final InstrumentationFolder persistenceFolder = new InstrumentationFolder(performanceServer, "Persistence");
  public static final GenericStringInstrumentationPeriod findByFilter = new GenericStringInstrumentationPeriod(persistenceFolder, "findByFilter", null, "type");

  public static final GenericStringInstrumentationPeriod sqlQueries = new GenericStringInstrumentationPeriod(persistenceFolder, "SQL Queries", null, "query");

  /**
   * The Timing Interval Builder periods sit directly in the root folder with no subfolder of their
   * own.
   */
  public static final InstrumentationPeriod timingIntervalBuilder = new InstrumentationPeriod(performanceServer, "Timing Interval Builder");

  public static final InstrumentationPeriod timingIntervalBuilderStep0 = new InstrumentationPeriod(performanceServer, "Timing Interval Builder Step 0");

  public static final InstrumentationPeriod timingIntervalBuilderStep1 = new InstrumentationPeriod(performanceServer, "Timing Interval Builder Step 1");

  public static final InstrumentationPeriod timingIntervalBuilderStep2 = new InstrumentationPeriod(performanceServer, "Timing Interval Builder Step 2");

  public static final InstrumentationPeriod timingIntervalBuilderStep3 = new InstrumentationPeriod(performanceServer, "Timing Interval Builder Step 3");

  public static final InstrumentationPeriod timingIntervalBuilderStep4 = new InstrumentationPeriod(performanceServer, "Timing Interval Builder Step 4");
}
