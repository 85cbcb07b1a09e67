/*
 * Parks a tree node until a matching notification arrives: execute records the node against the
 * filter given at construction in the execution context. isJobCompleted returns false, so the job
 * stays open.
 */
package com.alvilin.bpd.runtime.engine.workresult;

import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.bpd.runtime.engine.notification.BPDNotificationFilter;
import com.alvilin.core.AlraNoException;

import org.apache.log4j.Category;

public class WaitForNotificationWorkResult implements WorkResult {
    private static final Category logger = Category.getInstance(WaitForNotificationWorkResult.class);

    /**
     * Set once in the constructor; subclasses read it through getFilter.
     */
    private BPDNotificationFilter filter;

    public WaitForNotificationWorkResult(BPDNotificationFilter filter) {
        this.filter = filter;
    }

    public boolean isJobCompleted() { return false; }

    public void execute(BPDExecutionContext executionContext, BPDExecutionTreeNode treeNode) throws AlraNoException {
        if (logger.isDebugEnabled()) logger.debug("BEGIN: execute()");
        // Only the mapping is recorded here; nothing is sent or scheduled.
        executionContext.addTreeNodeToNotificationFilterMapping(treeNode, filter);
    }

    protected BPDNotificationFilter getFilter() {
        return filter;
    }
}
