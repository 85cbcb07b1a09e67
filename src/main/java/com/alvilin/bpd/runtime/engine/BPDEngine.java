/*
 * Drives one process instance whose state lives entirely in a BPDExecutionContext. resume keeps
 * running tree leaves that need no worker data and enabling transitions until neither makes
 * progress, then settles the execution status. processNotification runs the node matched by an
 * incoming notification with its worker data and then normally calls resume. Each node runs
 * through executeTreeNode, which wraps doWork and its WorkResult in timing and process-monitor
 * enter and exit calls. A failing node's exception is first offered to event nodes up the tree; if
 * none takes it, it is stored as a RuntimeError and rethrown, decorated with the node's flow
 * object reference.
 */
package com.alvilin.bpd.runtime.engine;

import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerData;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventImpl;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.notification.BPDFlowObjectNotification;
import com.alvilin.bpd.runtime.engine.util.BPDEngineUtils;
import com.alvilin.client.delegate.RuntimeErrorAPIDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.trackingpoint.worker.TrackedValuesRecord;
import com.alvilin.core.AlraNoDecoratingException;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.data.RuntimeError;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.processmonitor.mon.ProcessMon;
import com.alvilin.server.queue.TransferQueue;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

import org.apache.log4j.Category;

public class BPDEngine {

    private static final Category logger = Category.getInstance(BPDEngine.class);
    /**
     * Separate log category, named after this class plus a suffix, that carries the begin and end
     * tracing of resume, node execution and notifications, so it can be switched on apart from the
     * class logger.
     */
    public static final Category twBPDLogger = Category.getInstance(BPDEngine.class.getName() + ".tw_bpd_logger");

    /**
     * The engine holds no other state. The first constructor builds a new context from the
     * instance id, versioning context, diagram reference, start object and start lane owner; the
     * second wraps a context that already exists.
     */
    private BPDExecutionContext bpdExecutionContext;

    public BPDEngine(BPDInstanceId id, VersioningContext rootVersioningContext, Reference<POType.BPD> diagramRef, BpmnObjectId startObjectId, BigDecimal startLaneOwnerId) throws AlraNoException {
        this.bpdExecutionContext = new BPDExecutionContext(id, rootVersioningContext, diagramRef, startObjectId, startLaneOwnerId);
    }

    public BPDEngine(BPDExecutionContext bpdEngineState) {
        this.bpdExecutionContext = bpdEngineState;
    }

    /**
     * Runs the instance until it can go no further in this call. Every exception leaves as an
     * AlraNoException: one that already has that type is rethrown unchanged, and anything else is
     * wrapped. The processExit call in the finally block runs whether or not the loop ended
     * normally.
     */
    public void resume() throws AlraNoException {
        try {
            if (twBPDLogger.isDebugEnabled()) {
                twBPDLogger.debug("BEGIN: resume(), bpdInstanceId = " + bpdExecutionContext.getInstanceId() + ", Root BPD Name = " + bpdExecutionContext.getExecutionTree().getRoot().getDiagramName());
            }

            if (ProcessServerInstrumentations.processMonitor.isEnabled()) {
                ResolvedID<POType.BPD> resolvedId = Reference.resolve(bpdExecutionContext.getRootVersioningContext(), bpdExecutionContext.getExecutionTree().getRoot().getDiagramRefFromRoot());
                ProcessServerInstrumentations.processMonitor.processEnter(bpdExecutionContext.getInstanceId().getData(), resolvedId);
            }

            bpdExecutionContext.setEpvAssignDateToNow();

            // Ready leaves always run before transitions are enabled, and the loop ends the first
            // time enableTransitions returns false. For example, with two ready leaves the loop
            // runs both of them and then enables transitions; if that succeeds, it looks for newly
            // ready leaves again.
            boolean stop = false;
            while (!(stop)) {
                BPDExecutionTreeNode treeNode = bpdExecutionContext.getExecutionTree().findLeafThatCanContinueWithoutWorkerData();
                if (treeNode != null) {
                     // The worker data is null because only leaves that can continue without it
                     // are chosen.
                     executeTreeNode(treeNode, null);
                } else if (!enableTransitions()) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("No transitions were enabled. Exiting resume()...");
                    }
                    stop = true;
                }
            }

            // Status 1 becomes 2 only when the whole execution tree is completed. Values 2 to 5
            // are left as they are, and any other value is an error.
            switch (bpdExecutionContext.getExecutionStatus()) {
                case 1:
                    if (this.bpdExecutionContext.getExecutionTree().isCompleted()) {
                        this.bpdExecutionContext.setExecutionStatus(2);
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    break;
                default:
                    throw new AlraNoException("Unknown execution status  " + this.bpdExecutionContext.getExecutionStatus());
            }

            // A final tracked values record, stamped with the current time, is queued only when
            // the status is no longer 1 after the switch, tracking is on for this instance and
            // performance server communication is enabled in the configuration.
            if (bpdExecutionContext.getExecutionStatus() != 1 && bpdExecutionContext.isTrackingEnabled() && TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().isEnabled()) {
                TrackedValuesRecord trackedValuesRecord = new TrackedValuesRecord(bpdExecutionContext, null, new Timestamp(System.currentTimeMillis()));
                new TransferQueue().queueForTransfer(trackedValuesRecord, 0L);
            }

            if (twBPDLogger.isDebugEnabled()) {
                twBPDLogger.debug("END: resume()" + ", bpdInstanceId = " + bpdExecutionContext.getInstanceId() + " status " + bpdExecutionContext.getExecutionStatus());
            }
        } catch (Throwable e) {
            if (e instanceof AlraNoException) {
                throw (AlraNoException) e;
            }
            throw AlraNoException.asAlraNoException(e);
        } finally {
            if (ProcessServerInstrumentations.processMonitor.isEnabled()) {
                ProcessServerInstrumentations.processMonitor.processExit(bpdExecutionContext.getInstanceId().getData());
            }
        }
    }

    /**
     * Runs one node: doWork yields a WorkResult, which is then executed against the shared
     * context. workerData is null when the call comes from resume and is taken from the
     * notification otherwise.
     */
    private void executeTreeNode(final BPDExecutionTreeNode treeNode, final BPDFlowComponentWorkerData workerData) throws AlraNoException {
        if (twBPDLogger.isDebugEnabled()) {
            twBPDLogger.debug("Invoking doWork() on nodeName= " + treeNode.getNodeName() + ", node: " + treeNode);
        }

        int period;
        String workflowUnitId = null;
        String workflowUnitName = null;
        // Timing and the process monitor identify the node by its flow object id and name when it
        // has a flow object, and otherwise by its numeric tree id and node name; a node with id 42
        // is reported as "42".
        if (treeNode.getFlowObjectQuietly() != null) {
            workflowUnitId = treeNode.getFlowObjectId().getObjectId();
            workflowUnitName = treeNode.getFlowObject().getName();
        } else {
            workflowUnitId = Integer.toString(treeNode.getId());
            workflowUnitName = treeNode.getNodeName();
        }

        // The period returned here reaches end() in the finally block on success, on a handled
        // exception and on a rethrow alike.
        period = ProcessServerInstrumentations.bpdExecuteTreeNode.begin(workflowUnitName);
        if (ProcessServerInstrumentations.processMonitor.isEnabled()) {
            ProcessServerInstrumentations.processMonitor.processWorkflowUnitEnter(bpdExecutionContext.getInstanceId().getData(), workflowUnitId, Reference.resolve(treeNode.getRootVersioningContext(), treeNode.getDiagramRefFromRoot()));
        }

        // The parent is read before doWork so that fillDecorations still has a node to report if
        // the failing node has no parent afterwards.
        BPDExecutionTreeNode parentTreeNode = treeNode.getParent();
        try {
        	//if a BPD was halted via the process monitor, then we expect the monitor to have set a halted flag in the 
        	//PM-related data structures. If the node is part of a BPD that has been halted, then throw an exception.
        	if(ProcessServerInstrumentations.processMonitor.isEnabled()) {
        		ProcessMon procMon = ProcessServerInstrumentations.processMonitor.getProcessMon(bpdExecutionContext.getInstanceId().getData());
        		if(procMon != null && procMon.isHaltedBySupervisor()) 
        			throw new BPDHaltedException("BPD Workflow Engine halted by Process Monitor supervisor");
        	}
        	
            WorkResult workResult = treeNode.doWork(workerData);
            if (twBPDLogger.isDebugEnabled()) {
                twBPDLogger.debug("treeNode.doWork() completed nodeName=" + treeNode.getNodeName() + ", result = " + workResult);
            }
            workResult.execute(bpdExecutionContext, treeNode);
        } catch (Throwable throwable) {
        	//if the failure was due to an explicit halt call from the process monitor, let it pass through
        	if(throwable instanceof BPDHaltedException)
        		throw (BPDHaltedException)throwable;
        	
            // A concurrency failure bypasses exception events and error recording; it is only
            // wrapped and rethrown.
            if (ProgrammaticTransactionSupport.isConcurrencyFailure(throwable)) {
                throw AlraNoException.asAlraNoException(throwable);
            }

            // When an event up the tree accepts the exception, the method returns normally. The
            // node's WorkResult is not executed, and resume carries on with its loop as it would
            // after a successful node.
            if (canFindExceptionEvent(treeNode, throwable)) {
                return;
            } else {
                // A BPDCaughtException is not stored as a RuntimeError, but it is still decorated
                // and rethrown below.
                if (!(throwable instanceof BPDCaughtException)) {
                    // The record takes the instance id from the node's token when the node has
                    // one, and from the execution context otherwise. Any failure while saving is
                    // only logged, so the original exception is still thrown.
                    try {
                        RuntimeError err = new RuntimeError();
                        err.setTwTrace(treeNode.getTwTrace());
                        err.setErrorMessage(throwable.getMessage());
                        if (treeNode.getToken() != null) {
                            ID<POType.BPDInstance> instanceId = ID.get((POType.WithNumericID) POType.BPDInstance, treeNode.getToken().getBpdInstanceId().getData());
                            err.setInstanceId(instanceId);
                        } else {
                            ID<POType.BPDInstance> instanceId = ID.get((POType.WithNumericID) POType.BPDInstance, bpdExecutionContext.getInstanceId().getData());
                            err.setInstanceId(instanceId);
                        }
                        VersioningContext versioningContext = bpdExecutionContext.getRootVersioningContext();
                        err.setTip(versioningContext.isTip());
                        err.setSnapshotId(versioningContext.getSnapshotId());
                        err.setBpdRef(treeNode.getDiagramRefFromRoot());
                        err.setJavaTrace(throwable);
                        RuntimeErrorAPIDelegateFactory.getInstance().newInstance().insertError(err);
                    } catch (Exception e) {
                        logger.error("Unable to save error details: " + e);
                    }
                }
                // The throwable is converted to an AlraNoException, wrapped in a decorating
                // exception, given the failing node's flow object reference, and then thrown.
                AlraNoDecoratingException decoratingException = new AlraNoDecoratingException(AlraNoException.asAlraNoException(throwable));
                this.fillDecorations(decoratingException, treeNode, parentTreeNode);
                throw decoratingException;
            }
        } finally {
            ProcessServerInstrumentations.bpdExecuteTreeNode.end(period);
            if (ProcessServerInstrumentations.processMonitor.isEnabled()) {
                ProcessServerInstrumentations.processMonitor.processWorkflowUnitExit(bpdExecutionContext.getInstanceId().getData(), workflowUnitId);
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    private boolean canFindExceptionEvent(final BPDExecutionTreeNode treeNode, final Throwable t) throws AlraNoException {
        if (logger.isDebugEnabled()) {
            logger.debug("canFindExceptionEvent(" + treeNode + ", " + t + ")");
        }
        try {
            BPDExecutionTreeNode parent;
            if ((parent = treeNode.getParent()) != null) {
                List children;
                if (((children = parent.getChildren()) != null) && (!children.isEmpty())) {
                    if ((treeNode.getFlowObject() != null) && (treeNode.getFlowObject().getComponent() instanceof BPDEventImpl)) {
                        // don't deliver exception down to the same throw event
                        children.remove(treeNode);
                    }
                    if (BPDEngineUtils.tryToDeliverExceptionToEvent(bpdExecutionContext, children, t)) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("canFindExceptionEvent(...) returning true");
                        }
                        return true;
                    }
                }
                return canFindExceptionEvent(parent, t);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("canFindExceptionEvent(...) no parent. returning false");
            }
            return false;
        } catch (final AlraNoException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("canFindExceptionEvent(...) caught an exception", e);
            }
            throw e;
        }
    }

    /**
     * Adds the flow object reference of the failing node to the decorating exception, or that of
     * the saved parent when the node no longer has a parent. If no node is available or the
     * reference cannot be built, the same exception is thrown from here without the reference, so
     * the caller still ends up with that exception.
     */
    private void fillDecorations(final AlraNoDecoratingException decoratingException, BPDExecutionTreeNode leafNode, BPDExecutionTreeNode parentNode) throws AlraNoException {
        if (leafNode.getParent() == null) {
            leafNode = parentNode;
        }
        if (leafNode == null) {
            logger.error("Unable to retrieve a node for error locating.");
            throw decoratingException;
        }
        try {
            decoratingException.addFlowObjectId(leafNode.toFlowObjectReference().toString());
        } catch (Throwable exception) {
            logger.error("Unable to obtain the node id or node name.", exception);
            throw decoratingException;
        }
    }

    /**
     * Delegates to the execution tree. A false result ends the loop in resume once no ready leaf
     * remains.
     */
    private boolean enableTransitions() throws AlraNoException {
        return this.bpdExecutionContext.getExecutionTree().enableTransitionsInAllNetStates();
    }

    public BPDExecutionContext getBpdExecutionContext() {
        return this.bpdExecutionContext;
    }

    /**
     * Shorthand that always resumes after the notified node runs.
     */
    public void processNotification(BPDFlowObjectNotification notification) throws AlraNoException {
        processNotification(notification, true);
    }

    /**
     * Looks up the node for the notification through the context. If a node is found, it runs with
     * the notification's worker data, and resume then continues the rest of the instance when
     * allowToRun is true. If no node is found, the notification is only logged at warn level.
     */
    public void processNotification(BPDFlowObjectNotification notification, boolean allowToRun) throws AlraNoException {

        // The enter call here sits outside the try block. The nested resume call makes its own
        // enter and exit pair inside this one.
        if (ProcessServerInstrumentations.processMonitor.isEnabled()) {
            ResolvedID<POType.BPD> resolvedId = Reference.resolve(bpdExecutionContext.getRootVersioningContext(), bpdExecutionContext.getExecutionTree().getRoot().getDiagramRefFromRoot());
            ProcessServerInstrumentations.processMonitor.processEnter(bpdExecutionContext.getInstanceId().getData(), resolvedId);
        }

        try {
            if (twBPDLogger.isDebugEnabled()) {
                twBPDLogger.debug("BEGIN: processNotification(), notification = " + notification);
            }

            BPDExecutionTreeNode treeNode = bpdExecutionContext.findAndRemoveTreeNodeForNotification(notification);
            if (logger.isDebugEnabled()) {
                logger.debug("processNotification(), treeNode = " + ((treeNode == null) ? "NULL" : treeNode.getNodeName()));
            }
            if (treeNode != null) {
                BPDFlowComponentWorkerData workerData = notification.getWorkerData(treeNode);
                this.executeTreeNode(treeNode, workerData);

                // With allowToRun false, only the notified node runs, and the status switch in
                // resume is not reached.
                if (allowToRun) {
                    this.resume();
                }
            } else {
                twBPDLogger.warn("Ignoring notification " + notification + " for which a node could not be found");
            }
        } finally {
            if (ProcessServerInstrumentations.processMonitor.isEnabled()) {
                ProcessServerInstrumentations.processMonitor.processExit(bpdExecutionContext.getInstanceId().getData());
            }
        }
    }

}
