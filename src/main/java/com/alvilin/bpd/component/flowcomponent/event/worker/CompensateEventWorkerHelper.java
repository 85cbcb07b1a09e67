/*
 * Handles an intermediate compensate event by finishing without further work, and inherits the
 * base behaviour for start and end events.
 */
package com.alvilin.bpd.component.flowcomponent.event.worker;

import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerContext;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventAction;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.bpd.runtime.engine.workresult.BPDThreadCompletedWorkResult;
import com.alvilin.bpd.runtime.engine.workresult.FlowObjectCompletedWorkResult;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;

import org.apache.log4j.Logger;

class CompensateEventWorkerHelper extends EventWorkerHelper implements Serializable
{
    private static final long serialVersionUID = -3067587026118750838L;
    private static final Logger log = Logger.getLogger(CompensateEventWorkerHelper.class);

    @Override
    WorkResult processIntermediateAction(BPDFlowComponentWorkerContext context, BPDEvent bpdEvent, BPDEventAction eventAction, boolean isAttached)
            throws AlraNoException
    {
        // An attached compensate event ends its own thread with BPDThreadCompletedWorkResult,
        // while one not attached to a flow object only completes the flow object.
        if ( isAttached )
        {
            return new BPDThreadCompletedWorkResult();
        }
        return new FlowObjectCompletedWorkResult();
    }
}
