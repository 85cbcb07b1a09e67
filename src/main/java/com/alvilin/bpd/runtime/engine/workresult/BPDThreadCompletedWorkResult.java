/*
 * Finishes a BPD thread: isJobCompleted reports true and execute detaches the given tree node with
 * detach(false), where the flow object and attached event results in this package pass true.
 */
package com.alvilin.bpd.runtime.engine.workresult;

import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.core.AlraNoException;

import org.apache.log4j.Category;

public class BPDThreadCompletedWorkResult implements WorkResult
{
    private static final Category logger = Category.getInstance(BPDThreadCompletedWorkResult.class);
    
    public boolean isJobCompleted() { return true; }
    public void execute(BPDExecutionContext executionContext, BPDExecutionTreeNode treeNode) throws AlraNoException {
        if (logger.isDebugEnabled()) logger.debug("BEGIN: execute()");
        treeNode.detach(false);
    }
}
