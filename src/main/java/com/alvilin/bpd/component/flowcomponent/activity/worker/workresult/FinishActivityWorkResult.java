/*
 * Completes an activity flow object: it first clears its node's net state, then runs the standard
 * flow-object completion inherited from FlowObjectCompletedWorkResult, and reports the job as
 * done.
 */
package com.alvilin.bpd.component.flowcomponent.activity.worker.workresult;

import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.workresult.FlowObjectCompletedWorkResult;
import com.alvilin.core.AlraNoException;

import org.apache.log4j.Category;

public class FinishActivityWorkResult extends FlowObjectCompletedWorkResult {

    private static final Category logger = Category.getInstance(FinishActivityWorkResult.class);

    public boolean isJobCompleted()
    {
        return true;
    }

    public void execute(BPDExecutionContext executionContext,
            final BPDExecutionTreeNode treeNode) throws AlraNoException
    {
        if (logger.isDebugEnabled())
            logger.debug("BEGIN: execute()");
        // clear the net state before completing the flow object
        treeNode.setNetState(null);
        // Runs after the net state is cleared, so the base completion works on a node whose net
        // state is null.
        super.execute(executionContext, treeNode);
    }

}
