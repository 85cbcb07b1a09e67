/*
 * Default event behaviour that EventWorker falls back to and that the type-specific helpers
 * extend: start and intermediate actions complete the flow object, end actions complete the
 * thread, cancelling does nothing, and continuing without worker data is allowed only while state
 * is still STATE_UNKNOWN.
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

class EventWorkerHelper implements Serializable
{
    private static final long serialVersionUID = -3067587026118750838L;
    private static final Logger log = Logger.getLogger( EventWorkerHelper.class );

    protected static final int STATE_UNKNOWN = 0;

    /**
     * Starts at 0, which equals STATE_UNKNOWN, so a helper whose state is never changed reports
     * that it can continue without worker data.
     */
    protected int state;

    WorkResult processStartAction( BPDFlowComponentWorkerContext context, BPDEvent bpdEvent, BPDEventAction eventAction )
            throws AlraNoException
    {
        return new FlowObjectCompletedWorkResult();
    }

    /**
     * The isAttached flag is ignored here; the compensate helper overrides this method and uses
     * it.
     */
    WorkResult processIntermediateAction( BPDFlowComponentWorkerContext context, BPDEvent bpdEvent, BPDEventAction eventAction, boolean isAttached )
            throws AlraNoException
    {
        return new FlowObjectCompletedWorkResult();
    }

    /**
     * An end action ends the BPD thread, not just the flow object.
     */
    WorkResult processEndAction( BPDFlowComponentWorkerContext context, BPDEvent bpdEvent, BPDEventAction eventAction )
            throws AlraNoException
    {
        return new BPDThreadCompletedWorkResult();
    }

    boolean canContinueWithoutWorkerData( BPDFlowComponentWorkerContext context, BPDEvent bpdEvent, BPDEventAction eventAction )
    {
        if ( log.isDebugEnabled() )
            log.debug( "BEGIN: canContinueWithoutWorkerData()" );

        // A state of 0 gives true, and any other value, such as 1, gives false.
        boolean result = ( state == STATE_UNKNOWN );

        if ( log.isDebugEnabled() )
            log.debug( "END: canContinueWithoutWorkerData(), result = " + result );

        return result;
    }

    /**
     * Nothing to undo by default, so cancelling an event with this helper has no effect.
     */
    void cancelWork( BPDFlowComponentWorkerContext context, BPDEvent event, BPDEventAction eventAction )
            throws AlraNoException
    {
    }

    /**
     * By default this does nothing.
     *
     * @param context     the context
     * @param bpdEvent    the BPD event
     * @param eventAction the eventAction
     */
    protected void beforePreAssignmentsExecution( final BPDFlowComponentWorkerContext context,
                                                  final BPDEvent bpdEvent,
                                                  final BPDEventAction eventAction )
    {
        //base behavior is no-op, override if stuff needs to happen
    }
}
