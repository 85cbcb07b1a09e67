/*
 * Ends the whole BPD from any node: execute walks up to the root of the execution tree and
 * terminates its job, and isJobCompleted reports true.
 */
package com.alvilin.bpd.runtime.engine.workresult;

import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.RootBPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.core.AlraNoException;

import org.apache.log4j.Logger;

/**
 * <p>This work result terminates a BPD by terminating the job level (root)
 * node of the execution tree.</p>
 */
public class TerminateBPDWorkResult implements WorkResult {

    private static final Logger log = Logger.getLogger(TerminateBPDWorkResult.class);

    public void execute(BPDExecutionContext executionContext, BPDExecutionTreeNode treeNode) throws AlraNoException {
        if (log.isDebugEnabled()) log.debug("execute(...)");
        RootBPDExecutionTreeNode job = treeNode.findRootNode();
        // Passes false where DidNotStartBPDWorkResult passes true for a BPD that never started.
        job.terminateJob(false);
    }

    public boolean isJobCompleted() { return true; }
}
