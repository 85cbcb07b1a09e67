/*
 * Runs one process-diagram flow object as a node of the execution tree, using a worker built from
 * the flow object's component type. doWork drives each step: it attaches boundary events as child
 * nodes once, and on the first call it records the create time, counts the execution, runs
 * pre-assignments and pre auto-tracking. It then calls the worker, runs the attached events once,
 * and, when the job completes, runs post-assignments, post tracking with metrics and SLA checks,
 * and detaches the events. Failures other than concurrency failures are offered to attached events
 * through deliverException. The flags attachedEventsAttached and jobDoWorkInitializationDone
 * persist between doWork calls, so a node that is called again skips the setup it already did.
 */
package com.alvilin.bpd.runtime.engine;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.worker.BPDActivityWorker;
import com.alvilin.bpd.component.flowcomponent.activity.worker.notification.TaskActivityWorkerData;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorker;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerContext;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerData;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerFactory;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDTrackingFactory;
import com.alvilin.bpd.model.runtime.BPDAssignment;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.bpd.model.runtime.BPDTrackedField;
import com.alvilin.bpd.runtime.engine.util.BPDEngineUtils;
import com.alvilin.bpd.runtime.engine.workresult.NoOperationWorkResult;
import com.alvilin.client.persistence.Metric;
import com.alvilin.client.persistence.SLA;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.VersionedPOWrapper;
import com.alvilin.component.trackingpoint.worker.TrackedValuesRecord;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.metric.MetricRuntime;
import com.alvilin.core.script.JavaScriptContext;
import com.alvilin.core.script.js.objects.TWDateSCR;
import com.alvilin.core.sla.SLATrackingGroupHelper;
import com.alvilin.core.util.DateFormatRegistry;
import com.alvilin.core.util.MessageCache;
import com.alvilin.data.metric.MultipleMetricSettings;
import com.alvilin.data.sla.SLATargetReference;
import com.alvilin.server.queue.TransferQueue;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Category;
import org.jdom.Element;

/**
 * The node is serializable, so the transient fields (dateFormat, slaTargetReference) are rebuilt
 * lazily by their getters after deserialization instead of being set in the constructor.
 */
public class FlowObjectExecutionTreeNode extends BPDExecutionTreeNode {
	private static final Category logger = Category.getInstance(FlowObjectExecutionTreeNode.class);
	private static final long serialVersionUID = -3067587026118750838L;

	/**
	 * Created once in the constructor from the component type and used for every lifecycle
	 * callback: pre/post checks, doWork, attached-event permission and cancelWork.
	 */
	private BPDFlowComponentWorker worker;
	/**
	 * Set to true only after the whole first-call setup in doWork succeeds, and exported by toXML.
	 */
	private boolean jobDoWorkInitializationDone;
	/**
	 * Transient cache filled by getDateFormat.
	 */
	private transient DateFormat dateFormat;
	/**
	 * Set on the first doWork whether or not the worker allows attached events, so attaching is
	 * never attempted twice.
	 */
	private boolean attachedEventsAttached;
    /**
     * Captured during first-call initialization; post tracking computes metric durations only when
     * it is non-null.
     */
    private Timestamp createTime;

    /**
     * Lazily computed by getSLATargetReference; transient, so it is recomputed after
     * deserialization.
     */
    transient private SLATargetReference slaTargetReference;

    public FlowObjectExecutionTreeNode(
            BPDExecutionTreeNode parent,
            BpmnObjectId flowObjectId,
            BPDToken token) throws AlraNoException {

        super(parent, flowObjectId, token);

        // getFlowObject is only usable after the super constructor has stored the flow object id.
        BPDFlowObject flowObject = getFlowObject();
        if (logger.isDebugEnabled()) {
            logger.debug("flowObject = " + flowObject);
            logger.debug("flowObject.getComponent() = " + flowObject.getComponent());
        }
        String componentType = flowObject.getComponent().getComponentType();
        // Whatever worker the factory for this component type creates is kept for the node's
        // lifetime.
        worker = BPDFlowComponentWorkerFactory.getInstance(componentType).createWorker();
    }

    /**
     * Lazily builds a millisecond-precision timestamp format in UTC used for tracked datetime
     * values; it is rebuilt on demand because the field is transient.
     */
    private DateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = DateFormatRegistry.getInstance().getDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return dateFormat;
    }

    /**
     * Builds a worker context with no worker data and asks the worker whether it can proceed
     * anyway; the checked exception is rethrown unchecked so callers need no throws clause.
     */
    public boolean canContinueWithoutWorkerData() {
        if (logger.isDebugEnabled()) {
            logger.debug("BEGIN: canContinueWithoutWorkerData(), flowObject = " + getFlowObjectName());
        }

        BPDExecutionContext execContext = findBPDExecutionContext();
        BPDFlowComponentWorkerContextImpl workerContext =
                new BPDFlowComponentWorkerContextImpl(execContext, this, null);

        boolean result;
        try {
            result = worker.canContinueWithoutWorkerData(workerContext, getFlowObject().getComponent());
        }
        catch (AlraNoException e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("END: canContinueWithoutWorkerData(), result = " + result);
        }
        return result;
    }

    /**
     * Each call builds a fresh context bound to this node and the nearest BPD execution context;
     * workerData may be null, as in cancel and attached-event calls.
     */
    public BPDFlowComponentWorkerContext createWorkerContext(BPDFlowComponentWorkerData workerData) {
        BPDExecutionContext execContext = findBPDExecutionContext();
        BPDFlowComponentWorkerContextImpl workerContext =
                new BPDFlowComponentWorkerContextImpl(execContext, this, workerData);
        return workerContext;
    }

    /**
     * Called once per engine step for this node, possibly several times before the worker reports
     * completion. The result tells the caller what to do next; it is a NoOperationWorkResult when
     * an attached event detached this node or took the exception.
     */
    public WorkResult doWork(BPDFlowComponentWorkerData workerData) throws AlraNoException {
        if (logger.isDebugEnabled()) {
            logger.debug("BEGIN: doWork(), workerData = " + workerData);
        }
        WorkResult workResult = null;
        try {
            BPDExecutionContext execContext = findBPDExecutionContext();
            BPDFlowComponentWorkerContext workerContext =
                    createWorkerContext(workerData);

            BPDFlowObject flowObject = getFlowObject();
            // May be null, which is handled before iterating.
            List preAssignments = flowObject.getPreAssignments();

            // The same worker predicate gates post-assignments later; it is asked again there
            // because the worker state may have changed during doWork.
            boolean canExecutePreAssignments = worker.canExecutePreAndPostAssignments(workerContext, getFlowObject().getComponent());
            if (logger.isDebugEnabled()) {
                logger.debug("canExecutePreAssignments = " + canExecutePreAssignments);
            }
            boolean canExecuteAttachedEvents = worker.canExecuteAttachedEvents(workerContext,
                    getFlowObject().getComponent());
            if (logger.isDebugEnabled()) {
                logger.debug("canExecuteAttachedEvents = " + canExecuteAttachedEvents);
            }
            // need to attach the events before any pre-work is done
            if (!attachedEventsAttached) {
                if (canExecuteAttachedEvents) {
                    attachEvents(flowObject);
                }
                // Set outside the inner check so that a worker that forbids attached events is not
                // asked again on later calls.
                attachedEventsAttached = true;
            }

            // Snapshot taken before the initialization below flips the flag, so attached events
            // run only on the call that performed initialization. Example: first call, false, so
            // initialization runs and then the attached events run after the worker; second call,
            // true, so both are skipped.
            boolean attachedEventsInitializationDone = jobDoWorkInitializationDone;
            if (!jobDoWorkInitializationDone) {
                // The start point for the metric durations computed in trackData.
                createTime = execContext.getCurrentTimestamp();
                // This count is what evaluateParametricScript compares against its parameter.
                findNetState().incrementExecutionCount(getFlowObjectId());

                // Called even when the worker forbids pre-assignments.
                worker.beforePreAssignmentsExecution(workerContext, flowObject.getComponent());
                if (canExecutePreAssignments) {
                    if (preAssignments != null) {
                        Iterator iter = preAssignments.iterator();
                        while (iter.hasNext()) {
                            BPDAssignment current = (BPDAssignment) iter.next();
                            String errorMessageLocation = MessageCache.getInstance().getMessage(
                                "bpd.runtime.engine.BPDJob.jsLocation.preAssignments");
                            // The expression held in getTo is evaluated and its value is written
                            // to the target named by getFrom; assignments run in list order, so a
                            // later one can read what an earlier one wrote.
                            Object value = evaluateExpression(
                                current.getTo(), errorMessageLocation);
                            if (logger.isDebugEnabled()) {
                                logger.debug("In preAssignments, current = " + current + ", value = " + value);
                            }
                            assign(current.getFrom(),
                                value,
                                errorMessageLocation);
                        }
                    }
                }

                // Pre auto-tracking needs auto-tracking switched on in the default pool (a null
                // flag counts as off), and the flow object must not itself be attached to another
                // flow object.
                if (getDiagram().getDefaultPool() != null
                     && Boolean.TRUE.equals(getDiagram().getDefaultPool().getAutoTrackingEnabled())
                    && !flowObject.isAttachedToFlowObject()) {
                    if (shouldAutoTrack(worker, workerContext, flowObject)) {
                        trackData(execContext, flowObject, workerContext, false);
                    }
                }

                // If anything above throws, the flag stays false and the next call repeats the
                // whole initialization, including the execution count increment.
                jobDoWorkInitializationDone = true;
            }

            // The worker's own work runs on every call, after setup and before the attached
            // events.
            workResult = worker.doWork(workerContext, flowObject.getComponent());

            if (!attachedEventsInitializationDone) {
                if (canExecuteAttachedEvents) {
                    // Each child runs in turn; a false result means one of them detached this
                    // node, so post-assignments, tracking and detaching are all skipped.
                    boolean canContinue = executeAttachedEvents(execContext);
                    if (!canContinue) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("doWork(...) one of the attached events has detached this node. Returning NoOperationWorkResult()");
                        }
                        // an attached event has detached this job
                        return new NoOperationWorkResult();
                    }
                }
                attachedEventsInitializationDone = true;
            }

            // Post-assignments run only on the call in which the worker reports the job complete.
            if (workResult.isJobCompleted()) {
                boolean canExecutePostAssignments = worker.canExecutePreAndPostAssignments(workerContext, getFlowObject().getComponent());
                if (canExecutePostAssignments) {
                    List postAssignments = flowObject.getPostAssignments();
                    if (postAssignments != null) {
                        Iterator iter = postAssignments.iterator();
                        while (iter.hasNext()) {
                            BPDAssignment current = (BPDAssignment) iter.next();
                            String errorMessageLocation = MessageCache.getInstance().getMessage(
                                "bpd.runtime.engine.BPDJob.jsLocation.postAssignments");
                            Object value = evaluateExpression(
                                current.getTo(), errorMessageLocation);
                            if (logger.isDebugEnabled()) {
                                logger.debug("In postAssignments, current = " + current + ", value = " + value);
                            }
                            assign(current.getFrom(),
                                value,
                                errorMessageLocation);

                        }
                    }
                }
            }

            // see if we have to evaluate the instance name for the bpd diagram.
            if (getDiagram().getInstanceNameExpression() != null) {
                String errorMessageLocation = MessageCache.getInstance().getMessage(
                    "bpd.runtime.engine.BPDJob.jsLocation.instanceNameExpression");
                String newName = (String) evaluateExpression(
                   getDiagram().getInstanceNameExpression(), errorMessageLocation);
                // The null-safe comparison avoids resetting the instance name to the same value; a
                // null result still replaces a non-null name.
                if (!areEqual(newName, execContext.getInstanceName())) {
                    execContext.setInstanceName(newName);
                }
            }

            //see if we have to set a custom due date on the process instance
            if (getDiagram().getDueDateType() != null &&
                 getDiagram().getDueDateType().equals(BPDTaskActivityImpl.DUE_DATE_TYPE_CUSTOM)) {
                BPDExecutionContext bpdExecContext = findBPDExecutionContext();
                Object value = evaluateExpression(getDiagram().getDueDateCustom(), "Instance Due Date - Custom Expression");
                if (value instanceof TWDateSCR)
                    bpdExecContext.setDueDate(new Timestamp(((TWDateSCR) value).getDate().getTime()));
                else if (value instanceof Calendar)
                    bpdExecContext.setDueDate(new Timestamp(((Calendar) value).getTimeInMillis()));
                else
                    throw new RuntimeException("Instance DueDate Custom script must return TWDate (returned: "
                            + value.getClass() + ") " + value);
            }

            // Post tracking reads the auto-tracking flag from the root diagram's default pool and
            // checks the server communication switch, while pre tracking reads this node's own
            // diagram. Unlike pre tracking, it does not exclude flow objects attached to another
            // one.
            if (workResult.isJobCompleted() && getDiagram().getDefaultPool() != null
                    && TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().isEnabled()
                    && Boolean.TRUE.equals(execContext.getExecutionTree().getRoot().getDiagram().getDefaultPool()
                    .getAutoTrackingEnabled())) {

                if (shouldAutoTrack(worker, workerContext, flowObject)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("About to execute post auto-tracking point.  Symbol table is:\r\n" +
                                XMLUtilities.getXMLAsString(getLocalSymbolTable().toXML()));
                    }
                    trackData(execContext, flowObject, workerContext, true);
                }
            }

            // Attached events stay live until the job completes and are cancelled here only on
            // completion.
            if (workResult.isJobCompleted() && canExecuteAttachedEvents) {
                detachEvents();
            }

        }
        catch (AlraNoException e) {
            // Concurrency failures are never offered to attached events; they are always rethrown
            // unchanged.
            if (ProgrammaticTransactionSupport.isConcurrencyFailure(e))
                throw e;

            // A non-null result means an attached event accepted the exception; otherwise the
            // original exception is rethrown.
            WorkResult exceptionalWorkResult = deliverException(e);
            if (exceptionalWorkResult == null) {
                throw e;
            }
            workResult = exceptionalWorkResult;
        }
        catch (Throwable t) {
            if (ProgrammaticTransactionSupport.isConcurrencyFailure(t))
                throw AlraNoException.asAlraNoException(t);

            WorkResult exceptionalWorkResult = deliverException(t);
            if (exceptionalWorkResult == null) {
                throw AlraNoException.asAlraNoException(t);
            }
            workResult = exceptionalWorkResult;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("END: doWork()");
        }
        return workResult;
    }


    /**
     * Any worker that is not an activity worker is always tracked. An activity worker whose
     * activity has loop type 1 or 2 is tracked only when the worker says to ignore multi-instance
     * data.
     */
    private boolean shouldAutoTrack(BPDFlowComponentWorker worker, BPDFlowComponentWorkerContext workerContext, BPDFlowObject flowObject) {
        if (worker instanceof BPDActivityWorker) {
            BPDActivityWorker activityWorker = (BPDActivityWorker) worker;
            BPDActivity activity = (BPDActivity) flowObject.getComponent();

            if (!activityWorker.shouldIgnoreMIData()) {
                int loopType = activity.getLoopType();
                if (loopType == 2 || loopType == 1) {
                    return false;
                }
            }

        }
        return true;
    }


    /**
     * Each attached event gets its own token from the net state and its own child node under this
     * node; a null event list attaches nothing.
     */
    protected void attachEvents(BPDFlowObject flowObject) throws AlraNoException {
        if (logger.isDebugEnabled()) {
            logger.debug("attachEvents(" + flowObject + ")");
        }

        if (flowObject.getAttachedEvents() != null) {
            Iterator iter = flowObject.getAttachedEvents().iterator();
            while (iter.hasNext()) {
                BPDFlowObject attachedEventFlowObject = (BPDFlowObject) iter.next();
                attachEvent(attachedEventFlowObject);
            }
        }
    }

    public void attachEvent(BPDFlowObject attachedEventFlowObject) throws AlraNoException {
        if (logger.isDebugEnabled()) {
            logger.debug("BEGIN: attachEvent(), attachedEventFlowObject = " + attachedEventFlowObject);
        }

        BPDToken token = findNetState().createToken(attachedEventFlowObject.getBpmnId());
        // The node is not kept in a variable here; later steps reach attached events through
        // getChildren().
        new AttachedFlowObjectExecutionTreeNode(this, attachedEventFlowObject.getBpmnId(), token);
    }


    protected boolean executeAttachedEvents(BPDExecutionContext execContext) throws AlraNoException {
        if (logger.isDebugEnabled()) {
            logger.debug("executeAttachedEvents(" + execContext + ")");
        }

        // Children of this node are its attached events, created by attachEvent.
        List attachedEvents = getChildren();
        if (attachedEvents != null) {
            for (int i=0; i<attachedEvents.size(); i++) {
                FlowObjectExecutionTreeNode attachedEventNode = (FlowObjectExecutionTreeNode) attachedEvents.get(i);
                // Attached events run with no worker data, and the result of each is applied right
                // away, before the next event runs.
                WorkResult attachedEventWorkResult = attachedEventNode.doWork(null);
                attachedEventWorkResult.execute(execContext, attachedEventNode);

                // once an event has detached this job, no more events should execute
                if (!isAttached()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Cancels all attached event job nodes.
     */
    protected void detachEvents() throws AlraNoException {
        if (logger.isDebugEnabled()) {
            logger.debug("detachEvents()");
        }

        if (getChildren() != null) {
            // Iterates over a copy so the loop stays valid if cancelling a child changes this
            // node's children list.
            Iterator iter = new ArrayList(getChildren()).iterator();
            while (iter.hasNext()) {
                FlowObjectExecutionTreeNode attachedEventJob = (FlowObjectExecutionTreeNode) iter.next();
                attachedEventJob.cancelJob();
            }
        }
    }

    /**
     * Builds one tracking record for the pre point (post false) or the post point (post true) and
     * queues it. It does nothing unless tracking is enabled for the instance and performance
     * server communication is on. The post record can also carry metric values, and SLA threshold
     * records are queued separately.
     */
    private void trackData(BPDExecutionContext execContext, BPDFlowObject flowObject,
                           BPDFlowComponentWorkerContext workerContext, boolean post) throws AlraNoException {
        if (execContext.isTrackingEnabled()
                && TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().isEnabled()) {
            BPDBusinessProcessDiagram bpd = getDiagram();

            TrackedValuesRecord trackedValuesRecord = new TrackedValuesRecord(execContext, null);
            // Creation time is cleared and then set again only in the non-task branch.
            trackedValuesRecord.setCreationTime(null);
            String taskId = null;
            Timestamp taskStartTime = null;
            BPDFlowComponentWorkerData workerData = workerContext.getWorkerData();
            // Task activity data with a task id makes this a task-level record; such data with a
            // null task id leaves these fields unset but still goes on to queue the record.
            if (workerData instanceof TaskActivityWorkerData) {
                TaskActivityWorkerData taWorkerData = (TaskActivityWorkerData) workerData;
                if (taWorkerData.getTaskId() != null) {
                    taskId = taWorkerData.getTaskId() + "a"; // 'a' suffix for 'activity'
                    taskStartTime = taWorkerData.getStartTime();
                    trackedValuesRecord.setTaskId(taskId);
                    trackedValuesRecord.setBpdName(bpd.getDisplayName());
                    trackedValuesRecord.setStartingProcessGuid(((BPDBusinessProcessDiagramImpl) bpd).getGuid());
                    trackedValuesRecord.setStartingProcessContext(bpd.getVersioningContext());

                    if (post)
                        trackedValuesRecord.setEndTime(taWorkerData.getCompletionTime());
                }
            } else if (Boolean.TRUE.equals(bpd.getDefaultPool().getAutoTrackingEnabled())) {
                // When there is no task data, the process instance's create time stands in for
                // both creation and start time.
                trackedValuesRecord.setCreationTime(execContext.getCreateDateTime());
                trackedValuesRecord.setStartTime(execContext.getCreateDateTime());
            } else {
                // With no task data and auto-tracking off, no record is queued.
                return; // no tracking
            }

            // Auto-tracking fills in the group and point identifiers, the step and node values,
            // the pool's tracked fields and, on the post point, the metrics.
            if ( Boolean.TRUE.equals(bpd.getDefaultPool().getAutoTrackingEnabled()) ) {
                trackedValuesRecord.setGroupExternalUniqueId(((BPDBusinessProcessDiagramImpl) bpd).getGuid());
                trackedValuesRecord.setGroupVersioningContext(workerContext.getBPDExecutionTreeNode().getVersioningContext());

                trackedValuesRecord.setPointExternalUniqueId(BPDTrackingFactory.generateActivityPrePostEuid(flowObject, post));
                trackedValuesRecord.setPointVersioningContext(workerContext.getBPDExecutionTreeNode().getVersioningContext());

                trackedValuesRecord.setWhen(execContext.getCurrentTimestamp());

                // Each tracked record takes a new sequence id from the execution context, so pre
                // and post records of one node get different STEP values.
                trackedValuesRecord.addValue(((BPDBusinessProcessDiagramImpl) bpd).getGuid() + ":STEP", "number", String.valueOf(execContext.getNextTrackingSequenceId()));
                trackedValuesRecord.addValue(((BPDBusinessProcessDiagramImpl) bpd).getGuid() + ":NODE_ID", "number", String.valueOf(getId()));

                addAutoTrackedValues(trackedValuesRecord, workerContext, post);


                // Metrics are computed only for the post point and only when first-call
                // initialization recorded createTime.
                if (post) {
                    if (createTime != null) {
                        final MetricRuntime.SortedMetrics metrics = execContext.getSortedMetrics(getDependencyPathFromRoot());

                        final MetricRuntime.SLAMetricMapping slaMetricMapping = execContext.getSLAMetricMapping();

                        final MultipleMetricSettings mms = flowObject.getComponent().getMetricSettings();

                        final BPDFlowComponentWorkerContext finalworkerContext = workerContext;
                        // Adapter through which MetricRuntime reads this node's metrics, SLAs,
                        // script results and execution count.
                        MetricRuntime.EnvironmentAdapter environment = new MetricRuntime.EnvironmentAdapter() {
                            public MetricRuntime.SortedMetrics getSortedMetrics() {
                                return metrics;
                            }

                            public Collection<VersionedPOWrapper<POType.SLA, SLA>> getMetricSLAs(Reference<POType.Metric> localMetricRef) {
                                return slaMetricMapping.getSLAs(getDependencyPathFromRoot(), localMetricRef);
                            }

                            public void warn(String message) {
                                logger.warn(message);
                            }

                            // A null script gives null. Otherwise the result's script string form
                            // is parsed as a BigDecimal; for example a result of 12.5 gives 12.5,
                            // and a non-numeric result fails with an unchecked exception.
                            public BigDecimal evaluateScript(String script) {
                                if (script == null)
                                    return null;
                                try {
                                    Object value = finalworkerContext.evaluateExpression(script, MessageCache.getInstance().getMessage(
                                            "bpd.runtime.engine.js.FlowObjectExecutionTreeNode.kpi_expression_evaluation"));
                                    return new BigDecimal(JavaScriptContext.toString(value));
                                } catch (NumberFormatException e) {
                                    throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                                } catch (AlraNoException e) {
                                    throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                                }
                            }
                            
                            // The script text is ignored. It returns 1 when this flow object's
                            // execution count exceeds the parameter's integer part and 0
                            // otherwise, including for a null parameter. Example: param 2.9
                            // becomes 2; a count of 3 gives 1 and a count of 2 gives 0.
                            public BigDecimal evaluateParametricScript(String script, BigDecimal param) {
                                if (param == null)
                                    return BigDecimal.valueOf(0);
                                int executionCount = findNetState().getExecutionCount(getFlowObjectId());
                                if (executionCount > param.intValue())
                                    return BigDecimal.valueOf(1);
                                return BigDecimal.valueOf(0);
                            }
                        };

                        // This calculation is correct only if we call the metric traversal immediately,
                        // i.e, before the "end timestamp" becomes out of date.
                        long totalTimeClock = execContext.getCurrentTimestamp().getTime() - createTime.getTime();
                        long totalTimeCalendar = totalTimeClock;
                        long totalTimeWork = totalTimeClock;

                        // Execution time runs from the task start when task data supplied one,
                        // otherwise it equals the total. Example: task started at 10:00:03.000 and
                        // now 10:00:05.000 gives 2000 ms.
                        long execTimeClock = (taskStartTime == null) ? totalTimeClock : execContext.getCurrentTimestamp().getTime() - taskStartTime.getTime();
                        long execTimeCalendar = execTimeClock;
                        long execTimeWork = execTimeClock;

                        // Java requires "effectively final" local variables for inner classes
                        final String taskIdFinal = taskId;

                        // The traversal reports results through the sink below: metric values go
                        // into the main record, and SLA threshold crossings go into records of
                        // their own.
                        MetricRuntime.evaluateTraversalMetrics(environment, getSLATargetReference(), mms,
                                execTimeClock, execTimeCalendar, execTimeWork,
                                totalTimeClock, totalTimeCalendar, totalTimeWork,

                                new MetricRuntime.MetricSink() {
                                    public void metricValue(Metric metric, BigDecimal value) {
                                        // Added to the main record before it is queued at the end
                                        // of trackData, with the metric guid as the key.
                                        trackedValuesRecord.addValue(metric.getGuid(), "kpinum", value.toString());
                                    }

                                    // Each crossing is tracked in a fresh record stamped with
                                    // wall-clock time, and it is queued only when the helper
                                    // reports it filled the record in. A failure is logged and
                                    // swallowed, so the main record is still queued.
                                    public void metricThresholdSLATraversal(VersionedPOWrapper<POType.SLA, SLA> slaWrapper,
                                                                            double violationLevel,
                                                                            Metric metric,
                                                                            BigDecimal targetValue,
                                                                            BigDecimal value) {
                                        try {
                                            TrackedValuesRecord trackedValuesRecord = new TrackedValuesRecord(execContext, null);
                                            if (taskIdFinal != null) {
                                                trackedValuesRecord.setTaskId(taskIdFinal);
                                            }
                                            trackedValuesRecord.setWhen(new Timestamp(System.currentTimeMillis()));

                                            String euid = BPDTrackingFactory.generateActivityPrePostEuid(flowObject, post);
                                            if (SLATrackingGroupHelper.fillInSLAThresholdTraversal(trackedValuesRecord, euid, slaWrapper,
                                                    metric, value, targetValue, violationLevel)) {
                                                TransferQueue q = new TransferQueue();
                                                q.queueForTransfer(trackedValuesRecord, 0);
                                            }
                                        } catch (AlraNoException e) {
                                            logger.error("failed to track sla violation", e);
                                        }
                                    }
                                });

                    }
                }
            }
            // Reached for both the task branch and the auto-tracking branch, whether or not the
            // auto-tracking block above ran.
            TransferQueue q = new TransferQueue();
            q.queueForTransfer(trackedValuesRecord, 0);
        }
    }

    /**
     * Adds one value per tracked field in the diagram's default pool, keyed by the field's object
     * id. Fields are evaluated in this worker's script context; a failing expression or conversion
     * is logged and tracked as null, so one bad field does not stop the others.
     */
    public void addAutoTrackedValues(TrackedValuesRecord trackedValuesRecord, BPDFlowComponentWorkerContext workerContext, boolean post) throws AlraNoException {
        BPDBusinessProcessDiagram bpd = getDiagram();
        Iterator it = bpd.getDefaultPool().getTrackedFields().iterator();
        while (it.hasNext()) {
            BPDTrackedField trackedField = (BPDTrackedField)it.next();
            String valueString = null;
            try {
                Object value = workerContext.evaluateExpression(trackedField.getValueExpression().getExpression(),
                        MessageCache.getInstance().getMessage(
                            "bpd.runtime.engine.js.FlowObjectExecutionTreeNode.tracked_field_expression_evaluation"));
                // Conversion errors, such as a non-numeric value for a number field, are caught
                // below as well and leave the value null.
                valueString = transformComputedValue(trackedField.getType(), value);
            } catch (Exception e) {
                // log and go on - will track null if expression is unavailable
                logger.warn("Error evaluation expression '"+ trackedField.getValueExpression().getExpression() + "'", e);
            }
            String variableType;
            if (BPDTrackedField.STRING_TYPE.equals(trackedField.getType())) {
                variableType = "string";
            } else if (BPDTrackedField.NUMBER_TYPE.equals(trackedField.getType())) {
                variableType = "number";
            } else {
                // Any type that is not string or number is labelled datetime. An unknown type
                // still gets a null value, because the conversion above throws.
                variableType = "datetime";
            }
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder().append("After the ").append(post ? "POST":"PRE").append(" for flow object '")
                        .append(getFlowObject().getName()).append("', assigning tracked ").append("field '")
                        .append(trackedField.getName()).append("' with tracked variable type '").append(variableType)
                        .append("' with expression '").append(trackedField.getValueExpression().getExpression()).append("' value '")
                        .append(valueString).append("'.").toString());
            }
            trackedValuesRecord.addValue(trackedField.getBpmnId().getObjectId(), variableType, valueString);
        }
    }

    /**
     * Lazily computed and cached. Activity workers get a reference built from the constant kind 4,
     * the diagram's local reference and the flow object id; every other worker gets NONE.
     */
    protected SLATargetReference getSLATargetReference() {
        if (slaTargetReference == null) {
            if (worker instanceof BPDActivityWorker) {
                slaTargetReference = new SLATargetReference(4,
                        Reference.getLocalReference(getDiagramId()),
                        getFlowObjectId().getObjectId());
            }
            else {
                slaTargetReference = SLATargetReference.NONE;
            }
        }
        return slaTargetReference;
    }


    /**
     * Always logs the failure at error level. It returns a NoOperationWorkResult only when the
     * engine utility hands the throwable to one of the attached event children; with no children,
     * or when no child takes it, it returns null and doWork rethrows.
     */
    private WorkResult deliverException(Throwable t) throws AlraNoException {
        if (logger.isDebugEnabled()) {
            logger.debug("deliverException(...) ");
        }
        logger.error("deliverException(...)", t);
        List attachedEvents = getChildren();
        if (attachedEvents == null) {
            return null;
        }

        if (BPDEngineUtils.tryToDeliverExceptionToEvent(findBPDExecutionContext(), attachedEvents, t)) {
            return new NoOperationWorkResult();
        } else {
            return null;
        }

    }

    /**
     * Null-safe equality: two nulls are equal, and one null is never equal to a non-null.
     */
    private boolean areEqual(Object obj1, Object obj2) {
        if (obj1 == null && obj2 == null) {
            return true;
        }
        if (obj1 == null || obj2 == null) {
            return false;
        }
        return obj1.equals(obj2);
    }

    public BPDFlowComponentWorker getWorker() {
        return worker;
    }

    /**
     * Cancels only this node's own work through the worker, with no worker data; attached children
     * are not handled here.
     */
    protected void doCancelJobWithoutChildren() throws AlraNoException {
        BPDFlowObject flowObject = getFlowObject();
        BPDFlowComponentWorkerContext workerContext = createWorkerContext(null);
        worker.cancelWork(workerContext, flowObject.getComponent());
    }


    /**
     * Adds only the initialization flag to the base XML; the attached-events flag and createTime
     * are not exported.
     */
    public Element toXML() {
        Element result = super.toXML();
        result.addContent(XMLUtilities.createElementWithText("job-do-work-initialization-done", String.valueOf(jobDoWorkInitializationDone)));
        return result;
    }

    /**
     * The flow object name is inserted into a localized label template.
     */
    public String getNodeName() throws AlraNoException {
        String name = getFlowObjectName();

        return MessageCache.getInstance().getMessage("bpd.runtime.engine.FlowObjectExecutionTreeNode.nodeLabel", new Object[]{ name });
    }

    /**
     * Converts a script result to the text stored for a tracked field. Null or the script
     * undefined value gives null, and string fields use the script string form. Number fields must
     * parse as a BigDecimal or an AlraNoException is thrown. Datetime fields accept TWDateSCR or
     * Calendar and are formatted in UTC; for example a Calendar at epoch millis 0 gives
     * 1970-01-01T00:00:00.000Z.
     */
    private String transformComputedValue(Integer variableType, Object computedValue) throws AlraNoException {
        if (logger.isDebugEnabled()) {
            logger.debug("transformComputedValue(" + computedValue + ")");
        }
        String valueString = null;
        // Undefined is matched by identity against the script context's undefined value.
        if (computedValue == JavaScriptContext.getUndefinedValue() || computedValue == null) {
            return null;
        } else if ( variableType.equals(BPDTrackedField.STRING_TYPE) ) {
            valueString = JavaScriptContext.toString(computedValue);
        } else if (variableType.equals(BPDTrackedField.NUMBER_TYPE) ) {
            try {
                // validates that the value is numeric
                new BigDecimal(JavaScriptContext.toString(computedValue));
                // The stored text is the object's own toString, not the script string that was
                // validated.
                valueString = computedValue.toString();
            } catch (NumberFormatException e) {
                throw AlraNoException.asAlraNoException(e);
            }
        } else if (variableType.equals(BPDTrackedField.DATETIME_TYPE) ) {
            if (computedValue instanceof TWDateSCR) {
                // The script date is converted to epoch milliseconds through its numeric value
                // before formatting.
                long millis = (long)JavaScriptContext.toNumber(computedValue);
                valueString = getDateFormat().format(new Date(millis));
            } else if (computedValue instanceof Calendar) {
                long millis = ((Calendar)computedValue).getTimeInMillis();
                valueString = getDateFormat().format(new Date(millis));
            } else {
                throw new AlraNoException("VALUE_IS_NOT_A_DATE : " + computedValue);
            }
        } else {
            throw new AlraNoException("UNKNOWN_TRACKED_VARIABLE_TYPE : " + variableType);
        }
        return valueString;
    }

    protected BigDecimal calculateSubDiagramId() {
        // copy parent's sub diagram unique id.
        return getParent().getSubDiagramId();
    }
}
