package com.alvilin.component.trackingpoint.worker;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TrackedVariable;
import com.alvilin.client.persistence.TrackingGroup;
import com.alvilin.client.persistence.TrackingGroupFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.VersionedPOWrapper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.worker.TWComponentWorkerException;
import com.alvilin.component.common.worker.TWComponentWorkerImpl;
import com.alvilin.component.common.worker.TWComponentWorkerResult;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.component.common.workflow.WorkflowManagerException;
import com.alvilin.component.trackingpoint.persistence.TrackedVariableUse;
import com.alvilin.component.trackingpoint.persistence.TrackingPoint;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.script.JavaScriptContext;
import com.alvilin.core.script.js.objects.TWDateSCR;
import com.alvilin.core.util.DateFormatRegistry;
import com.alvilin.server.core.TaskUtil;
import com.alvilin.server.queue.TransferQueue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;

/**
 * This is the worker class that does the job that a TrackingPoint component needs to get done.
 */
public class TrackingPointWorker extends TWComponentWorkerImpl {

  public static final long serialVersionUID = 7793601702583624791L;

  private DateFormat dateFormat;

  protected String componentName;

  private static final Logger log = Logger.getLogger(TrackingPointWorker.class);

  /**
   * Construct a worker object
   * 
   * @param componentName the name of this tracking point component
   */
  protected TrackingPointWorker(String componentName) {
    // Set by the factory from the configured component name and read only by toString.
    this.componentName = componentName;

    // formatter to be used for datetime values --- conforms to W3C recommended
    // convention (ISO 8601). This is independent of the format in the
    // AlraNo configuration file
    this.dateFormat = DateFormatRegistry.getInstance().getDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    // The pattern ends in a literal 'Z', so the formatter must run in UTC or the suffix would
    // mislabel local time.
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  @Override
  public TWComponentWorkerResult doJob(TWComponentPO componentPO)
  throws BusinessDelegateException, TWComponentWorkerException {
    // Guarded so the configuration lookup for the debug message is only paid when debug logging is
    // on.
    if (log.isDebugEnabled()) {
      log.debug("TrackingPointWorker.doJob() communication enabled " +
          TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().isEnabled());
    }
    TrackingPoint trackingPointPO = (TrackingPoint) componentPO;
    // With no tracking group reference nothing is tracked, but the component still leaves through
    // its "Out" end state below.
    if (trackingPointPO.getTrackingGroupRef() != null) {
      // track the data only if communication is enabled in TW configuration
      if (TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().isEnabled()) {
        // The synchronization id is used only for the debug log; a null here means tracking is off
        // for this process.
        String synchronizationId = trackData(componentPO);
        if (log.isDebugEnabled()) {
          log.debug("synchronizationId is " + synchronizationId); 
        }
      }
    } else {
      if (log.isDebugEnabled()) {
        log.debug("No tracking group id specified");
      }
    }
    EndState endState = new EndState("Out", TrackingPoint.END_STATE_NAME);
    if (log.isDebugEnabled()) {
      log.debug("TrackingPoint.doJobProcessItemFinish(), " + "endState = " + endState);
    }
    // Every path, tracked or not, continues the workflow; workflow failures are rewrapped as
    // worker exceptions.
    try {
      return continueWithEndState(endState);
    } catch (WorkflowManagerException e) {
      throw new TWComponentWorkerException(e);
    }
  }

  /**
   * Create TrackedValuesRecords for the store of tracked values and asynch transfer.
   * 
   * @param componentPO
   * @throws TWComponentWorkerException
   */
  private String trackData(TWComponentPO componentPO) throws TWComponentWorkerException {
    // Checked before any lookup or script evaluation, so a process with tracking off costs nothing
    // and yields a null id.
    if (!ExecutionContextRegistry.getExecutionContext().isTrackingEnabled()) {
      // tracking is disabled for this process
      return null;
    }
    try {
      /*
       * The following block of code achieves the following: 1. identify the VC's of the tracking
       * point and tracking group needed for get the correct version of each. 2. get the correct
       * versions of TrackingPoint and TrackingGroup 3. identify the TrackedVariables of the
       * TrackingGroup 4. for each tracked variable use in the TrackingPoint, apply the expression
       * and convert the value to a String. 5. filter out tracked variable use where none of the
       * expressions are present. 6. save TrackedValuesRecords that will be delivered by the
       * TransferManager to the performance server.
       */

      TrackingPoint trackingPointPO = (TrackingPoint) componentPO;
      // The tracking point's versioning context is also used to look up the group, so both come
      // from the same version.
      VersioningContext trackingPointVC = workerContext.getExecutionContext().getCurrentVersioningContext();

      // get the version of the trackingGroup in effect when the tracking
      // point was created
      VersionedPOWrapper<POType.TrackingGroup, TrackingGroup> trackingGroupWrapper = 
        TrackingGroupFactory.getInstance().findWrapperByPrimaryKey(trackingPointVC, trackingPointPO.getTrackingGroupRef());

      // Built first because its constructor picks the task (or execution context) the values are
      // attributed to.
      TrackedValuesRecord trackedValuesRecord = createTrackedValuesRecord(trackingPointPO);

      // key reference information and process instance variables
      trackedValuesRecord.setGroupExternalUniqueId((trackingGroupWrapper.getPo()).getExternalUniqueId());
      trackedValuesRecord.setGroupVersioningContext(trackingGroupWrapper.getVersioningContext());
      trackedValuesRecord.setPointExternalUniqueId(trackingPointPO.getExternalUniqueId());
      trackedValuesRecord.setPointVersioningContext(trackingPointVC);

      // The record's time is taken when the point fires, not when the queue later transfers it.
      trackedValuesRecord.setWhen(new Timestamp(System.currentTimeMillis()));

      // a map from tracked variable ids to tracked variables. This will be used
      // to
      // do the update of values.
      Map<ID<POType.TrackedVariable>, TrackedVariable> trackedVariablesById = 
        CollectionsFactory.newHashMap();

      // Indexed by id so each variable use below resolves in one lookup instead of scanning the
      // group.
      for (TrackedVariable trackedVariable : (trackingGroupWrapper.getPo()).getTrackedVariables()) {
        trackedVariablesById.put(trackedVariable.getTrackedVariableId(), trackedVariable);
      }

      // Traverse the through all tracked variables used in the trackingPoint.
      // For those with non-empty values, calculate value, update the value in
      // trackedValuesRecord
      for (TrackedVariableUse trackedVariableUse : trackingPointPO.getTrackedVariableUses()) {
        // Uses whose expression is switched off add no value to the record at all.
        if (!trackedVariableUse.getIsExpressionEnabled()) {
          continue; 
        }
        TrackedVariable trackedVariable = trackedVariablesById.get(trackedVariableUse.getTrackedVariableId());
        // A use whose variable is not in this group version is skipped silently rather than
        // failing the step.
        if (trackedVariable == null) { // shouldnt happen
          continue;
        }
        // evaluate the expression in the context.
        Object computedValue = workerContext.getExecutionContext().executeJSScript(trackingPointPO.getPreCompiledValueExpressions(),
            trackedVariableUse.getTrackedVariableId().toString(), trackedVariableUse.getValueExpression());
        // A type mismatch throws here and aborts the whole record, so no partial set of values is
        // queued.
        String stringComputedValue = transformComputedValue(trackedVariable, computedValue);
        
        trackedValuesRecord.addValue(
            trackedVariable.getExternalUniqueId(), 
            trackedVariable.getType().trim(),
            stringComputedValue);
      }

      // if data is enabled.
      if ((trackingGroupWrapper.getPo()).getIsEnabled()) {
        // A disabled group still builds the full record, so scripts still run, but it is only
        // logged at info level.
        new TransferQueue().queueForTransfer(trackedValuesRecord, 0L);
      } else {
        if (log.isInfoEnabled()) {
          log.info("TrackingGroup " + 
              (trackingGroupWrapper.getPo()).getName() + " is disabled." +
              " Data that would have been transferred is " + trackedValuesRecord.toString());
        }
      }
      // Returned whether or not the record was queued.
      return trackedValuesRecord.getSynchronizationId();
    } catch (TWComponentException e) {
      throw new TWComponentWorkerException(e);
    } catch (BusinessDelegateException e) {
      throw new TWComponentWorkerException(e);
    } catch (WorkflowManagerException e) {
      throw new TWComponentWorkerException(e);
    } catch (AlraNoException e) {
      throw new TWComponentWorkerException(e);
    }
  }

  /**
   * Create a TrackedValuesRecord for use by the transfer
   * queue mechanism. The association of the tracked values record and the related task is a little
   * complicated because of the mechanism for reporting tracked points that occur other than while
   * processing the task with which the form is associated.
   */
  private TrackedValuesRecord createTrackedValuesRecord(TrackingPoint trackingPointPO)
  throws AlraNoException {
    // Task chosen in priority order: evaluated other-task id, then the current task, else the
    // execution context alone.
    TrackedValuesRecord trackedValuesRecord;
    String otherTask = trackingPointPO.getOtherTaskId();
    // A null or empty other-task id both fall through to the task in process.
    if (otherTask != null && otherTask.length() > 0) {
      // The stored value is an expression, so it is evaluated to get the actual task id.
      String computedOtherTaskId = 
        workerContext.getExecutionContext().evalExpression(otherTask, "OTHER_TASK_ID");
      if (log.isDebugEnabled()) {
        log.debug("trackData - otherTask " + otherTask + " evaluates as " + computedOtherTaskId);
      }
      Task task = TaskUtil.getTask(computedOtherTaskId);
      trackedValuesRecord = new TrackedValuesRecord(task, workerContext.getUserId());
    } else {
      // the task that is in process
      if (workerContext.hasTask()) {
        Task task = workerContext.getTask();
        trackedValuesRecord = new TrackedValuesRecord(task, workerContext.getUserId());
      } else {
        trackedValuesRecord = new TrackedValuesRecord(workerContext.getExecutionContext(), workerContext.getUserId());
      }
    }
    return trackedValuesRecord;
  }  

  /**
   * Carry out type checks on a computedValue and convert to a string for storage in the
   * trackedValuesRecord.
   * 
   * @param trackedVariable
   *            the TrackedVariable for which the value was calculated.
   * @param computedValue
   *            the calculated value.
   * @return a String version of the computeValue.
   * @throws AlraNoException
   *             if something appears incompatible between the expression result and the
   *             declaration of the TrackedVariable
   */
  private String transformComputedValue(TrackedVariable trackedVariable, Object computedValue)
  throws AlraNoException {
    if (log.isDebugEnabled()) {
      log.debug("transformComputedValue(" + trackedVariable + ", " + computedValue + ")");
    }
    // An undefined script result stores as null instead of being rejected by the type checks.
    if (computedValue == JavaScriptContext.getUndefinedValue()) {
      return null;
    }

    // The type strings are compared padded to eight characters, so "number" without trailing
    // spaces would reach the unknown-type error.
    String type = trackedVariable.getType();

    if (type.equals("string  ")) {
      return JavaScriptContext.toString(computedValue);
    } else if (type.equals("number  ")) {
      // check that the number fits in a BigDecimal. If it fits, the value
      // will be a java.lang.Double or a java.lang.Integer, but it is possible
      // the JavaScript expression evaluator to generate a Java BigDecimal for
      // a NaN, Infinity or -Infinity. We attempt the BigDecimal conversion and
      // capture the exception if it gets thrown.
      try {
        // The BigDecimal is built only to validate; NaN or Infinity throw NumberFormatException,
        // which becomes a AlraNoException.
        new BigDecimal(Context.toString(computedValue));
      }
      catch (NumberFormatException e) {
        throw AlraNoException.asAlraNoException(e);
      }
      // The value is stored as the value's own toString, not the BigDecimal form used for the
      // check.
      return computedValue.toString();
    } else if (type.equals("datetime")) {
      // Only script date objects are accepted; a number or string of millis is rejected.
      if (computedValue instanceof TWDateSCR) {
        // convert to W3C Standard date/time string (ISO 8601)
        long millis = (long) JavaScriptContext.toNumber(computedValue);
        // For example millis 0 formats as "1970-01-01T00:00:00.000Z".
        return dateFormat.format(new Date(millis));
      } else {
        throw new AlraNoException("VALUE_IS_NOT_A_DATE : " + computedValue);
      }
    } else {
      throw new AlraNoException("UNKNOWN_TRACKED_VARIABLE_TYPE" + type);
    }
  }

  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("componentName = " + componentName);
    return buf.toString();
  }

}
