package com.alvilin.bpd.runtime.engine.workresult;

import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.RootBPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.core.AlraNoException;

import org.apache.log4j.Logger;

/**
 * <p>This WorkResult terminates the job level (root) node of the execution
 * tree for a BPD that did not start.</p>
 */
public class DidNotStartBPDWorkResult implements WorkResult {

    /**
     * Reports the job as completed; execute acts on the root node, whichever node it is given.
     */
    private static final Logger log = Logger.getLogger(DidNotStartBPDWorkResult.class);

    public void execute(BPDExecutionContext executionContext, BPDExecutionTreeNode treeNode) throws AlraNoException {
        if (log.isDebugEnabled()) log.debug("execute(...)");
        RootBPDExecutionTreeNode job = treeNode.findRootNode();
        // The true flag is what separates this from TerminateBPDWorkResult, which passes false.
        job.terminateJob(true);
    }

    public boolean isJobCompleted() { return true; }
}
