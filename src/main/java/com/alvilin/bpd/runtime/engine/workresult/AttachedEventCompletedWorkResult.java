/*
 * Handles an attached event whose work has finished. It detaches the event's tree node from the
 * parent flow object node. When repeatable, it first attaches the event again. When
 * cancelParentFlowObject is set, it then cancels the parent's job. If the parent has a net state,
 * it is cleared around the detach and restored in a finally block, so it comes back even if
 * detaching throws.
 */
package com.alvilin.bpd.runtime.engine.workresult;

import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.FlowObjectExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.NetState;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.core.AlraNoException;

import org.apache.log4j.Category;

public class AttachedEventCompletedWorkResult implements WorkResult {
    private static final Category logger = Category.getInstance(AttachedEventCompletedWorkResult.class);
    /**
     * When true, execute cancels the parent flow object's job, only after the detach and the net
     * state restore are done.
     */
    private final boolean cancelParentFlowObject;
    /**
     * When true, the event's flow object is attached to the parent again before this node is
     * detached.
     */
    private final boolean repeatable;

    public AttachedEventCompletedWorkResult(boolean cancelParentFlowObject, boolean repeatable) {
        this.cancelParentFlowObject = cancelParentFlowObject;
        this.repeatable = repeatable;
    }

    public boolean isJobCompleted() {
        return true;
    }

    public void execute(BPDExecutionContext executionContext, BPDExecutionTreeNode treeNode) throws AlraNoException {
        if (logger.isDebugEnabled())
            logger.debug("BEGIN: execute() treeNode " + treeNode);
            
        // The flow object node the event hangs on; doDetachTreeNode reads it again through
        // treeNode.getParent().
        BPDExecutionTreeNode parentFlowObjectJob = treeNode.getParent();
    
        //we need to detach this tree node; the parent flow object may not have an associated net state
        if (parentFlowObjectJob.hasNetState()) {
            // Saved so the finally block can put it back whatever doDetachTreeNode does.
            NetState oldNetState = parentFlowObjectJob.findNetState();
            try {
                //clear the parent's net state while this tree node is detached
                parentFlowObjectJob.setNetState(null);
                
                doDetachTreeNode(executionContext, treeNode);
            } finally {
                //restore the parent's net state after detaching tree node
                parentFlowObjectJob.setNetState(oldNetState);
            }
        } else {
            doDetachTreeNode(executionContext, treeNode);           
        }
                
        if (cancelParentFlowObject) {
            parentFlowObjectJob.cancelJob();
        }
    }

    private void doDetachTreeNode(BPDExecutionContext executionContext, BPDExecutionTreeNode treeNode) throws AlraNoException {
        // Runs before detach(true); the cast throws ClassCastException if the parent is not a
        // FlowObjectExecutionTreeNode.
        if (repeatable)
            ((FlowObjectExecutionTreeNode)treeNode.getParent()).attachEvent(treeNode.getFlowObject());
        treeNode.detach(true);
    }
}
