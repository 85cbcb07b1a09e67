/*
 * Finishes a flow object: isJobCompleted reports true and execute detaches the node's tree node
 * with detach(true), changing nothing else in the tree or the execution context.
 */
package com.alvilin.bpd.runtime.engine.workresult;

import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.core.AlraNoException;

import org.apache.log4j.Category;

public class FlowObjectCompletedWorkResult implements WorkResult
{
    private static final Category logger = Category.getInstance(FlowObjectCompletedWorkResult.class);

    public boolean isJobCompleted() { return true; }
    public void execute(BPDExecutionContext executionContext, BPDExecutionTreeNode treeNode) throws AlraNoException 
    {
        if (logger.isDebugEnabled()) logger.debug("BEGIN: execute(), treeNodeName = " + treeNode.getNodeName());
        // Same call AttachedEventCompletedWorkResult makes, but with no net state handling and no
        // re-attached events.
        treeNode.detach(true);
    }
}
