/*
 * Implements the worker for a gateway flow component as a pass-through that ignores the context
 * and model it is given and finishes each step at once. doWork returns a new
 * FlowObjectCompletedWorkResult on every call. The hook before pre-assignments and cancelWork do
 * nothing. Every capability query answers true, so the engine may run pre- and post-assignments
 * and attached events, and may continue without worker data.
 */
package com.alvilin.bpd.component.flowcomponent.gateway.worker;

import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorker;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerContext;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.bpd.runtime.engine.workresult.FlowObjectCompletedWorkResult;
import com.alvilin.core.AlraNoException;

import org.apache.log4j.Category;

public class GatewayWorker implements BPDFlowComponentWorker
{
    private static final long serialVersionUID = -3067587026118750838L;

    private static final Category logger = Category.getInstance( GatewayWorker.class );

    public void beforePreAssignmentsExecution( BPDFlowComponentWorkerContext bpdFlowComponentWorkerContext,
                                               BPDFlowComponentModel bpdFlowComponentModel )
            throws AlraNoException
    {
    }

    public WorkResult doWork( BPDFlowComponentWorkerContext bpdFlowComponentWorkerContext,
                              BPDFlowComponentModel bpdFlowComponentModel )
    {
        // The isDebugEnabled guards skip building the message strings when debug logging is off;
        // the END message would also call the result's toString.
        if (logger.isDebugEnabled()) logger.debug("BEGIN: doWork()");
        // A fresh result is made on each call, so no result object is shared between invocations.
        WorkResult result = new FlowObjectCompletedWorkResult();
        if (logger.isDebugEnabled()) logger.debug("END: doWork(), result = " + result);
        return result;
    }

    public boolean canContinueWithoutWorkerData( BPDFlowComponentWorkerContext bpdFlowComponentWorkerContext,
                                                 BPDFlowComponentModel bpdFlowComponentModel )
    {
        return true;
    }

    public boolean canExecutePreAndPostAssignments( BPDFlowComponentWorkerContext bpdFlowComponentWorkerContext,
                                                    BPDFlowComponentModel bpdFlowComponentModel )
            throws AlraNoException
    {
        return true;
    }

    /**
     * There is nothing to undo here, because doWork keeps no state and starts no work that could
     * still be running.
     */
    public void cancelWork( BPDFlowComponentWorkerContext bpdFlowComponentWorkerContext,
                            BPDFlowComponentModel bpdFlowComponentModel )
            throws AlraNoException
    {
    }

    public boolean canExecuteAttachedEvents( BPDFlowComponentWorkerContext bpdFlowComponentWorkerContext,
                                             BPDFlowComponentModel bpdFlowComponentModel )
            throws AlraNoException
    {
        return true;
    }
}
