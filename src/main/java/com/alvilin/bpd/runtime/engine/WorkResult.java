package com.alvilin.bpd.runtime.engine;

import com.alvilin.core.AlraNoException;

/** Interface for a result of a WorkUnit that needs to be executed after 
 * completion of the doWork() stage of the work.
 */
public interface WorkResult {
    
    /**
     * True when running this result finishes the job.
     */
    boolean isJobCompleted();
    
    /**
     * Runs after doWork with the context and the node whose thread completed.
     */
    void execute(BPDExecutionContext context, BPDExecutionTreeNode threadCompletedNode) throws AlraNoException;
}
