/*
 * Work result that clears a tree node's net state, then detaches the node, and reports its job as
 * completed.
 */
package com.alvilin.bpd.component.flowcomponent.activity.worker.workresult;

import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.core.AlraNoException;

import org.apache.log4j.Category;

public class ComplexMIConditionActivityCompletedWorkResult implements WorkResult {

    private static final Category logger = Category.getInstance(ComplexMIConditionActivityCompletedWorkResult.class);

    public boolean isJobCompleted()
    {
        return true;
    }

    public void execute(BPDExecutionContext executionContext,
            final BPDExecutionTreeNode treeNode) throws AlraNoException
    {
        if (logger.isDebugEnabled())
            logger.debug("BEGIN: execute()");
        // The net state is cleared before detach(false) is called, so the node no longer holds
        // that state when it is detached.
        treeNode.setNetState(null);
        treeNode.detach(false);
    }
}
