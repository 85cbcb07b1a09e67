/*
 * Runs the start, intermediate or end logic of a BPD event by handing each call to a helper chosen
 * by action type, for most calls from the event's first action with a non-null type. The chosen
 * helper and the BPMN id of its action's implementation are cached in fields, so repeated calls
 * for the same action reuse one helper and any state it holds. An action with a different id
 * replaces the cached helper. fireTimer, getTimerGuid and calculateTimerTargetTime read that
 * cached helper, so they need an earlier call that selected a timer helper.
 */
package com.alvilin.bpd.component.flowcomponent.event.worker;

import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorker;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerContext;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventAction;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDTimerEventActionImpl;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.bpd.runtime.engine.workresult.BPDThreadCompletedWorkResult;
import com.alvilin.bpd.runtime.engine.workresult.FlowObjectCompletedWorkResult;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;

import java.util.Calendar;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * A worker for events.
 * <p/>
 * Also keeps references to the currently used helpers.
 *
 */
public class EventWorker implements BPDFlowComponentWorker
{
    private static final long serialVersionUID = -3067587026118750838L;
    private static final Logger logger = Logger.getLogger( EventWorker.class );

    /**
     * Cached helper, replaced whenever getHelper sees an action with a different BPMN id; null
     * until the first lookup of a known action type.
     */
    private EventWorkerHelper helper;
    private BpmnObjectId eventActionId;

    /**
     * An event counts as attached when its flow object's parent is itself a BPDFlowObject; a null
     * parent fails instanceof and gives false.
     */
    private boolean isAttachedEvent( BPDFlowComponentModel model )
    {
        return model.getFlowObject().getFlowObjectParent() instanceof BPDFlowObject;
    }

    private EventWorkerHelper getHelper( final BPDEventAction eventAction )
    {
        BpmnObjectId id = eventAction.getImplementation().getBpmnId();

        // The null check comes first so that eventActionId, unset before the first lookup, is not
        // dereferenced.
        if ( null == helper || !eventActionId.equals( id ) )
        {
            eventActionId = id;

            // The action type is unboxed here, which is why every caller checks it for null before
            // calling.
            switch ( eventAction.getActionType() )
            {
                case 2 : // timer
                    helper = new TimerEventWorkerHelper();
                    break;

                case 5 : // exception
                    helper = new ExceptionEventWorkerHelper();
                    break;

                case 7 : // compensate
                    helper = new CompensateEventWorkerHelper();
                    break;

                case 8 : // terminate
                    helper = new TerminateEventWorkerHelper();
                    break;

                case 100 : // tracking
                    helper = new TrackingEventWorkerHelper();
                    break;

                case 1 : // message
                    helper = new MessageEventWorkerHelper();
                    break;

                // An unknown type gets a fresh base helper that is returned without being stored
                // in the helper field, though eventActionId has already been updated.
                default :
                    return new EventWorkerHelper();
            }
        }
        return helper;
    }
    
    /**
     * This is called before assignments have been executed on the event.  This should only be used for those cases
     * where values need to be saved off prior to the assignment of the event happing.  If the value doesn't need to be
     * assigned too, then consider using doWork instead.
     *
     * @param context the context in which work should be performed
     * @param model   the model upon which work should be performed
     */
    @Override
    public void beforePreAssignmentsExecution( final BPDFlowComponentWorkerContext context,
                                               final BPDFlowComponentModel model )
            throws AlraNoException
    {
        final BPDEvent bpdEvent = (BPDEvent)model;
        if(bpdEvent.getEventActions() != null){
            // Unlike the other entry points, this loop calls a helper for every action with a
            // non-null type instead of stopping at the first, and each call can replace the cached
            // helper.
            for ( final Iterator eventActionsIter = bpdEvent.getEventActions().iterator(); eventActionsIter.hasNext(); )
            {
                final BPDEventAction currentEventAction = (BPDEventAction)eventActionsIter.next();

                if ( currentEventAction.getActionType() != null )
                {

                  getHelper( currentEventAction ).beforePreAssignmentsExecution(context, bpdEvent, currentEventAction);

                }
            }
        }

    }

    @Override
    public WorkResult doWork( BPDFlowComponentWorkerContext context, BPDFlowComponentModel model )
            throws AlraNoException
    {
        if ( logger.isDebugEnabled() )
            logger.debug( "BEGIN: doWork(), flowObject = " + model.getFlowObject().getName() );

        // getEventType must be non-null, because each branch below unboxes it with intValue.
        BPDEvent bpdEvent = (BPDEvent)model;

        // event types: 1 = start, 3 = intermediate, 2 = end
        if ( bpdEvent.getEventType().intValue() == 1 )
        {
            if ( bpdEvent.getEventActions() != null )
            {
                for ( Iterator eventActionsIter = bpdEvent.getEventActions().iterator(); eventActionsIter.hasNext(); )
                {
                    BPDEventAction currentEventAction = (BPDEventAction)eventActionsIter.next();

                    if ( currentEventAction.getActionType() != null )
                    {

                        // Only the first action with a non-null type decides the result; later
                        // actions of the event are never looked at.
                        return getHelper( currentEventAction ).processStartAction( context, bpdEvent, currentEventAction );

                    }
                }
            }
            // A start event with no typed action completes its flow object at once.
            return new FlowObjectCompletedWorkResult();
        }
        else if ( bpdEvent.getEventType().intValue() == 3 )
        {
            // Computed once here and passed to the helper, so the helper can tell an attached
            // event from one in the normal flow.
            boolean isAttachedEvent = isAttachedEvent( model );

            if ( bpdEvent.getEventActions() != null )
            {
                for ( Iterator eventActionsIter = bpdEvent.getEventActions().iterator(); eventActionsIter.hasNext(); )
                {
                    BPDEventAction currentEventAction = (BPDEventAction)eventActionsIter.next();

                    if ( currentEventAction.getActionType() != null )
                    {

                        return getHelper( currentEventAction ).processIntermediateAction( context, bpdEvent, currentEventAction, isAttachedEvent );

                    }
                }
            }
            // As with start events, an intermediate event without a typed action just completes
            // its flow object.
            return new FlowObjectCompletedWorkResult();
        }
        else if ( bpdEvent.getEventType().intValue() == 2 )
        {
            if ( bpdEvent.getEventActions() != null )
            {
                for ( Iterator eventActionsIter = bpdEvent.getEventActions().iterator(); eventActionsIter.hasNext(); )
                {
                    BPDEventAction currentEventAction = (BPDEventAction)eventActionsIter.next();

                    if ( currentEventAction.getActionType() != null )
                    {

                        return getHelper( currentEventAction ).processEndAction( context, bpdEvent, currentEventAction );

                    }
                }
            }

            // An end event without a typed action ends the whole thread rather than only the flow
            // object.
            return new BPDThreadCompletedWorkResult();
        }
        else
        {
            // Any other type, for example 4, is rejected with an unchecked exception.
            throw new RuntimeException( "Unknown event type: " + bpdEvent.getEventType() );
        }
    }

    @Override
    public boolean canContinueWithoutWorkerData( BPDFlowComponentWorkerContext context, BPDFlowComponentModel model )
    {
        BPDEvent bpdEvent = (BPDEvent)model;

        if ( bpdEvent.getEventActions() != null )
        {
            for ( Iterator eventActionsIter = bpdEvent.getEventActions().iterator(); eventActionsIter.hasNext(); )
            {
                BPDEventAction currentEventAction = (BPDEventAction)eventActionsIter.next();

                if ( currentEventAction.getActionType() != null )
                {
                    // The first typed action's helper decides; with the base helper this is true
                    // only while its state is 0.
                    return getHelper( currentEventAction ).canContinueWithoutWorkerData( context, bpdEvent, currentEventAction );
                }
            }
        }

        // With no typed action no helper is consulted and the answer is true.
        return true;
    }

    @Override
    public boolean canExecuteAttachedEvents( BPDFlowComponentWorkerContext context, BPDFlowComponentModel model )
            throws AlraNoException
    {
        return true;
    }

    @Override
    public boolean canExecutePreAndPostAssignments( BPDFlowComponentWorkerContext context, BPDFlowComponentModel model )
            throws AlraNoException
    {
        return true;
    }

    @Override
    public void cancelWork( BPDFlowComponentWorkerContext context, BPDFlowComponentModel model )
            throws AlraNoException
    {


        BPDEvent bpdEvent = (BPDEvent)model;

        if ( bpdEvent.getEventActions() != null )
        {
            for ( Iterator eventActionsIter = bpdEvent.getEventActions().iterator(); eventActionsIter.hasNext(); )
            {
                BPDEventAction currentEventAction = (BPDEventAction)eventActionsIter.next();

                if ( currentEventAction.getActionType() != null )
                {
                    getHelper( currentEventAction ).cancelWork( context, bpdEvent, currentEventAction );
                    // Cancelling stops after the first typed action, matching the action that
                    // doWork uses.
                    return;
                }
            }
        }
    }

    public void fireTimer( BPDInstanceId instanceId ) throws AlraNoException
    {
        // Relies on the helper cached by an earlier call; if none was cached or it is not a timer
        // helper, the failure message is looked up in MessageCache and thrown.
        if ( null == helper || !( helper instanceof TimerEventWorkerHelper ) )
        {
            throw new AlraNoException( MessageCache.getInstance().getMessage(
                    "com.alvilin.bpd.component.flowcomponent.event.worker.EventWorker.cannot_fire_timer_not_a_timer_event" ) );
        }
        ( (TimerEventWorkerHelper)helper ).fireTimer( instanceId );
    }

    public String getTimerGuid()
    {
        if ( null == helper || !( helper instanceof TimerEventWorkerHelper ) )
        {
            // Returns null instead of throwing when no timer helper is cached.
            return null;
        }

        return ( (TimerEventWorkerHelper)helper ).getGuid();
    }

    public EventWorkerHelper getHelper()
    {
        return helper;
    }

    public Calendar calculateTimerTargetTime( BPDFlowComponentWorkerContext context, BPDTimerEventActionImpl timerEvent )
            throws AlraNoException
    {
        // Casts without a check, so the cached helper must be a TimerEventWorkerHelper; otherwise
        // a ClassCastException results, or a NullPointerException before any helper has been
        // cached.
        return ( ( TimerEventWorkerHelper ) helper ).calculateTargetTime( context, timerEvent );
    }
}
