/*
 * Decides whether a sequence flow may be followed and, once it is followed, records the traversal
 * for the Performance Data Warehouse. isEnabled evaluates the flow's condition through the worker
 * context and treats a missing or blank condition as enabled. doWork checks three switches and
 * finds the ProcessFlows tracking group for the execution node's versioning context. It then
 * indexes that group's tracked variables by name and fills a TrackedValuesRecord with instance,
 * diagram, snapshot, flow, step and source identifiers. Finally it queues the record for transfer.
 */
package com.alvilin.bpd.component.connection.sequenceflow.worker;

import com.alvilin.bpd.component.connection.common.model.BPDConnectionModel;
import com.alvilin.bpd.component.connection.common.worker.BPDConnectionWorker;
import com.alvilin.bpd.component.connection.common.worker.BPDConnectionWorkerContext;
import com.alvilin.bpd.component.connection.sequenceflow.model.BPDSequenceFlow;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.view.BPDViewBusinessProcessDiagram;
import com.alvilin.bpd.simulation.GPerfTrackingUtility;
import com.alvilin.client.persistence.TrackedVariable;
import com.alvilin.client.persistence.TrackingGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.VersionedPOWrapper;
import com.alvilin.component.trackingpoint.worker.TrackedValuesRecord;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.queue.TransferQueue;
import com.alvilin.server.tracking.EuidUtils;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Does the "work" of a sequence flow, which is testing the condition of the
 * flow and tracking its traversal
 */
public class SequenceFlowWorker implements BPDConnectionWorker {
    private static final Category logger = Category.getInstance(SequenceFlowWorker.class);

    /**
     * Tests whether control following a flow should be executed
     * @param workContext Context how the work will be executed
     * @param connection with the next control
     * @return true if the control flow should be followed
     */
    public boolean isEnabled(BPDConnectionWorkerContext workContext, BPDConnectionModel connection)
        throws AlraNoException {
        if (logger.isDebugEnabled()) { logger.debug("BEGIN: isEnabled(), flow = " + connection.getFlow().getName()); }

        // Both methods cast without checking, so a connection that is not a BPDSequenceFlow throws
        // ClassCastException here.
        BPDSequenceFlow sequenceFlow = (BPDSequenceFlow) connection;

        boolean result;
        if (logger.isDebugEnabled()) {
            logger.debug("sequenceFlow.getCondition().getExpression() = " + (sequenceFlow.getCondition() != null
                    ? sequenceFlow.getCondition().getExpression() : null));
        }
        // A condition counts only if it is present and non-blank after trimming. A null condition,
        // a null expression or an expression such as "  " leaves result true, so unconditional
        // flows are always enabled.
        if (sequenceFlow.getCondition() != null
            && sequenceFlow.getCondition().getExpression() != null
            && sequenceFlow.getCondition().getExpression().trim().length() > 0) {
            // The localized location text goes to evaluateExpression together with the expression,
            // and it is looked up only when there is something to evaluate.
            String jsLocation = MessageCache.getInstance().getMessage("bpd.component.connection.sequenceflow.worker.SequenceFlowWorker.jsLocation.expression");
            Object expressionResult = workContext.evaluateExpression(sequenceFlow.getCondition().getExpression(), jsLocation);
            if (logger.isDebugEnabled()) { logger.debug("expressionResult = " + expressionResult); }
            // Only a Boolean true enables the flow. Boolean.FALSE, null, the string "true" or the
            // number 1 all give false, because Boolean.equals requires a Boolean argument.
            result = Boolean.TRUE.equals(expressionResult);
        } else {
            result = true;
        }
        if (logger.isDebugEnabled()) { logger.debug("END: isEnabled(), result = " + result); }
        return result;
    }

    /**
     * Records the traversal of the flow for the Performance Data Warehouse when
     * tracking and auto-tracking are enabled
     * @param workContext Context how the work will be executed
     * @param connection to be executed
     */
    public void doWork(BPDConnectionWorkerContext workContext, BPDConnectionModel connection) 
        throws AlraNoException {
        // Tracking is skipped unless the BPD execution context has tracking enabled and
        // performance server communication is switched on in the configuration.
        if (! workContext.getBPDExecutionTreeNode().findBPDExecutionContext().isTrackingEnabled()) return;
        if (! TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().isEnabled()) return;
        BPDSequenceFlow sequenceFlow = (BPDSequenceFlow)connection;
        final Boolean autoTracked = sequenceFlow.getFlow().getSource().getLane().getPool().getAutoTrackingEnabled();
        // The null test must come before the negation, since !autoTracked unboxes the Boolean and
        // would throw NullPointerException on null.
        if (autoTracked == null || !autoTracked) return;

        // The group is resolved per versioning context, so different snapshots can resolve to
        // different groups or to none.
        VersionedPOWrapper<POType.TrackingGroup,TrackingGroup> processFlowsTGWrapper = getProcessFlowsTrackingGroupWrapper(workContext);
        if (processFlowsTGWrapper == null) {
            logger.error("Cannot find the system tracking group 'ProcessFlows' with external id: j191150c60501. " +
                "The engine will not track the sequence flow in the Performance Data Warehouse");
            return;
        }
        // Indexes the group's tracked variables by name so the values below can be attached by
        // their external ids. If two variables share a name, the later one wins.
        final HashMap<String, TrackedVariable> trackedVariableByName = new HashMap<String, TrackedVariable>();
        for (final Iterator<TrackedVariable> trackedVariableIterator = processFlowsTGWrapper.getPo().getTrackedVariables().iterator()
            ;trackedVariableIterator.hasNext();) {
            final TrackedVariable trackedVariable = trackedVariableIterator.next();
            trackedVariableByName.put(trackedVariable.getName(), trackedVariable);
        }

        // The record carries two identities: the group, with its own versioning context, and the
        // point, which is this flow's tracking id versioned by the execution node.
        final TrackedValuesRecord trackedValuesRecord = workContext.createTrackedValuesRecord();
        trackedValuesRecord.setGroupExternalUniqueId(processFlowsTGWrapper.getPo().getExternalUniqueId());
        trackedValuesRecord.setGroupVersioningContext(processFlowsTGWrapper.getVersioningContext());
        trackedValuesRecord.setPointExternalUniqueId(sequenceFlow.getFlow().getTrackingId());
        trackedValuesRecord.setPointVersioningContext(workContext.getBPDExecutionTreeNode().getVersioningContext());
        trackedValuesRecord.setWhen(new Timestamp(System.currentTimeMillis()));

        // Each lookup below needs the group to define that variable name; get returns null for an
        // absent name, and the chained getExternalUniqueId call then throws. Numbers are passed as
        // text, so instance id 42 is sent as "42" with type "number".
        trackedValuesRecord.addValue(trackedVariableByName.get("BPD_INSTANCE_ID").getExternalUniqueId(), "number",
            workContext.getBPDExecutionTreeNode().findBPDExecutionContext().getInstanceId().getData().toString());
        // The diagram is cast twice: to the view interface here for its id and snapshot, and to
        // the implementation class below for its GUID.
        final BPDViewBusinessProcessDiagram diagram = (BPDViewBusinessProcessDiagram)sequenceFlow.getFlow().getDiagram();
        trackedValuesRecord.addValue(trackedVariableByName.get("BPD_ID").getExternalUniqueId(), "string",
            ID.getUUID(diagram.getId()));
        trackedValuesRecord.addValue(trackedVariableByName.get("LOCAL_SNAPSHOT_ID").getExternalUniqueId(), "string",
            ID.getUUID(diagram.getVersioningContext().getSnapshotId()));
        trackedValuesRecord.addValue(trackedVariableByName.get("SEQUENCE_FLOW_ID").getExternalUniqueId(), "string",
            sequenceFlow.getFlow().getTrackingId());
        // STEP_NUMBER is the execution context's current tracking sequence id at the moment of
        // traversal.
        trackedValuesRecord.addValue(trackedVariableByName.get("STEP_NUMBER").getExternalUniqueId(), "number",
            String.valueOf(workContext.getBPDExecutionTreeNode().findBPDExecutionContext().getCurrentTrackingSequenceId()));

        // The source EUID combines the diagram GUID with the BPMN object id of the flow's source
        // element, with the third argument set to true.
        final String sourceEuid = EuidUtils.generateActivityPrePostEuid(((BPDBusinessProcessDiagramImpl)sequenceFlow.getFlow().getDiagram()).getGuid(),
            sequenceFlow.getFlow().getSource().getBpmnId().getObjectId(), true);
        trackedValuesRecord.addValue(trackedVariableByName.get("SOURCE_EUID").getExternalUniqueId(), "string",
            sourceEuid);

        // A new TransferQueue is created for each record, and the record is handed over with 0L as
        // the second argument.
        final TransferQueue queue = new TransferQueue();
        queue.queueForTransfer(trackedValuesRecord, 0L);
    }

    /**
     * Looks up the group by the execution node's versioning context. A null result leads doWork to
     * log an error and skip tracking.
     */
    private VersionedPOWrapper<POType.TrackingGroup,TrackingGroup> getProcessFlowsTrackingGroupWrapper(BPDConnectionWorkerContext workContext) throws AlraNoException {
        return GPerfTrackingUtility.getProcessFlowsTrackingGroupWrapper(workContext.getBPDExecutionTreeNode().getVersioningContext());
    }
}
