/*
 * Starts a sub-process beneath an activity node. execute loads the referenced diagram in the
 * node's versioning context and requires an empty start event. It then adds a
 * SubBPDExecutionTreeNode under the activity node and, under that, a start-event node holding a
 * token taken from the net state found from the new sub-process node. The input assignments are
 * then written into the start-event node. isJobCompleted returns false, so creating the
 * sub-process does not report the activity node as completed.
 */
package com.alvilin.bpd.component.flowcomponent.activity.worker.workresult;

import com.alvilin.bpd.component.flowcomponent.activity.worker.SubBPDExecutionTreeNode;
import com.alvilin.bpd.model.bpmn.BpmnObject;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.bpd.runtime.engine.FlowObjectExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * WorkResult to create a new sub-BPD instance from the specified BPD reference.
 */
public class CreateSubBPDActivityWorkResult implements WorkResult {
    private static final Category logger = Category.getInstance(CreateSubBPDActivityWorkResult.class);

    /**
     * Passed to the sub-process node as the id of the calling activity.
     */
    private final BpmnObjectId parentActivityId;
    private final Reference<POType.BPD> subBpdRef;
    /**
     * Raw map from variable name to value; it may be null as a whole, and its keys are cast to
     * String when assigned.
     */
    private final HashMap assignments;
    /**
     * Forwarded unchanged to SubBPDExecutionTreeNode.
     */
    private final boolean isDiagramRefRelativeToParent;

    public CreateSubBPDActivityWorkResult(BpmnObjectId parentActivityId, Reference<POType.BPD> subBpdRef,
                                          boolean isDiagramRefRelativeToParent, HashMap assignments) {
        this.parentActivityId = parentActivityId;
        this.subBpdRef = subBpdRef;
        this.assignments = assignments;
        this.isDiagramRefRelativeToParent = isDiagramRefRelativeToParent;
    }

    public boolean isJobCompleted() {
        return false;
    }

    public void execute( BPDExecutionContext executionContext, BPDExecutionTreeNode treeNode ) throws com.alvilin.core.AlraNoException {
        if( logger.isDebugEnabled() ) {
            logger.debug( "BEGIN: execute(), subBpdRef = " + subBpdRef + ", treeNode = " + treeNode );
        }
        // The diagram reference is resolved against the calling node's versioning context.
        BPDBusinessProcessDiagram diagram = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(treeNode.getVersioningContext(), subBpdRef );
        BpmnObject startObject = diagram.findTheEmptyStartEvent();

        // Without an empty start event, nothing is added to the tree, and the AlraNoException
        // message carries the diagram name.
        if( startObject == null ) {
            throw new AlraNoException( MessageCache.getInstance().getMessage(
            		"server.ejb.bpd.BPDEngineServicesBean.cannot_start_bpd_no_start_event_of_type_none_found", new Object[] {diagram.getName()}                    
            ));
        }

        // this is the job to run the sub-BPD.
        SubBPDExecutionTreeNode subBPDJob =
                new SubBPDExecutionTreeNode(treeNode, parentActivityId, subBpdRef, isDiagramRefRelativeToParent);

        // and under the sub-BPD, we need to add a job to run the start step.
        BPDToken token = subBPDJob.findNetState().createToken(startObject.getBpmnId());
        // The token above is created only after the sub-process node exists, because it comes from
        // the net state found through that node.
        FlowObjectExecutionTreeNode startEventSubBPDJob =
                new FlowObjectExecutionTreeNode(subBPDJob, startObject.getBpmnId(), token);

        if (assignments != null) {
            Iterator iter = assignments.entrySet().iterator();
            // Looked up once before the loop and reused as the location argument of every assign
            // call.
            String errorMessageLocation = MessageCache.getInstance().getMessage(
                    "bpd.component.flowcomponent.activity.worker.workresult.CreateSubBPDActivityWorkResult.jsLocation.inputParameterMappings"
            );
            while(iter.hasNext()) {
                Map.Entry current = (Map.Entry)iter.next();
                // Entries with null values are skipped, leaving those variables unassigned in the
                // new start-event node.
                if (current.getValue() != null) {
                    startEventSubBPDJob.assign((String)current.getKey(), current.getValue(), errorMessageLocation);
                }
            }
        }
        if( logger.isDebugEnabled() ) {
            logger.debug( "END: execute()" );
        }

    }

}
