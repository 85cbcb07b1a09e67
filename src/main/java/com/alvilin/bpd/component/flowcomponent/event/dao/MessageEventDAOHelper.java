/*
 * Keeps the bpd_event row for a message event action in step with the in-memory model. save
 * deletes the row when the event's flow object has no parent or the action has no attached UCA id.
 * Otherwise it loads the stored PO, copies each changed field from the action onto it, and writes
 * it through BPDEventPODAO only when its record state shows a change. remove deletes the row by
 * the id held on the action and clears that id, and restore reads the row back by that id through
 * the diagram's versioning context and attaches it to the action. The action's bpd event id is the
 * state the three methods share.
 */
package com.alvilin.bpd.component.flowcomponent.event.dao;

import com.gartaro.langutil.EqualityUtils;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.common.dao.BPDDAOContext;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventImplementation;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDMessageEventActionImpl;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.client.persistence.BPDEventPO;
import com.alvilin.client.persistence.BPDEventPOFactory;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.SecurityContext;
import com.alvilin.server.ejb.persistence.dao.BPDEventPODAO;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.ThunderdomeMarker;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Adds and removes records to the bpd_event table in the database. 
 */
class MessageEventDAOHelper extends EventDAOHelper
{


    private static final Logger log = Logger.getLogger( MessageEventDAOHelper.class );

    /**
     * Inserts or updates a bpd_event table column based on the attachedUcaId of a message event action
     * @param modelParam
     * @param context
     */
    @Override
    public void save( BPDEventImplementation modelParam, BPDDAOContext context )
            throws BPDComponentException
    {
        // The caller must pass a BPDMessageEventActionImpl; any other implementation fails this
        // cast with a ClassCastException.
        BPDMessageEventActionImpl messageAction = ( BPDMessageEventActionImpl ) modelParam;
        if ( log.isDebugEnabled() )
        {
            log.debug(
                    "save(...) name " + messageAction.getAction().getEvent().getFlowObject().getName() +
                    " message  event action impl " + messageAction);
        }
        // A row is kept only while both the parent flow object and the attached UCA id exist, and
        // losing either turns the save into a delete.
        if ( messageAction.getAction().getEvent().getFlowObject().getFlowObjectParent() == null
                ||
                messageAction.getAttachedUcaId() == null)
        {
            //The event has no parent FlowObject or no attached UCA, so we delete any database objects
            if (messageAction.getBpdEventId() == null)
            {
                // no need to delete anything!
                return;
            }
            // remove also clears the action's id, so a repeated save of an action with no UCA
            // takes the early return above.
            remove( modelParam, context );
            return;
        }


        try
        {
            // Handed empty to dao.save and afterwards passed to the context's recordUpdates, so
            // the context sees whatever the save put into it.
            HashMap updates = new HashMap();

            BPDEventPODAO dao = new BPDEventPODAO();


            // For a new PO the fields below are set on this object directly; for a stored one the
            // reference is replaced by a fresh load first.
            BPDEventPO bpdEventPO = messageAction.getBPDEventPO();

            // Reload the stored PO and replace its parameter mappings if they differ from the client's
            if ( !bpdEventPO.isNew() )
            {
                VersioningContext vc = bpdEventPO.getVersioningContext();
                // A PO with no versioning context takes the thread's context and keeps it, so the
                // lookup below has one to use.
                if ( vc == null )
                {
                    ThunderdomeMarker.todo( "THU-3589" );
                    vc = VersionedAccess.get().getThreadVersioningContext();
                    bpdEventPO.setVersioningContext( vc );
                }
                // The client's mappings are read before the reload, because bpdEventPO is
                // reassigned to the stored PO on the next statement.
                List<ParameterMapping> clientMappings = bpdEventPO.getParameterMappings();
                BPDEventPOFactory factory = BPDEventPOFactory.getInstance();
                bpdEventPO = factory.findByPrimaryKey( vc,
                                                                    bpdEventPO.getId() );

                // Order is ignored: mappings [a, b] on the client and [b, a] in storage count as
                // equal and leave the stored ones untouched.
                if ( !EqualityUtils.unorderedCollectionsEqual( clientMappings, bpdEventPO.getParameterMappings() ) )
                {
                    // The stored mappings are removed one by one over a copy of the list, so the
                    // loop does not depend on whether remove() alters the PO's own list, and then
                    // the client's list takes their place.
                    List<ParameterMapping> eventPOMappings = CollectionsFactory.newArrayList( bpdEventPO.getParameterMappings() );
                    for ( ParameterMapping poMapping : eventPOMappings )
                    {
                        poMapping.remove();
                    }

                    bpdEventPO.setParameterMappings( clientMappings );

                }
            }

            // Each field below is written only when it differs from the stored value, which keeps
            // setters off the PO when nothing changed.
            if ( !EqualityUtils.objectsEqual( bpdEventPO.getUcaRef(), messageAction.getAttachedUcaId() ) )
            {
                bpdEventPO.setUcaRef( messageAction.getAttachedUcaId() );
            }

            // The BPD id comes from the diagram, which must be a BPDBusinessProcessDiagram or the
            // cast fails.
            if ( !EqualityUtils.objectsEqual( bpdEventPO.getBpdId(), ( (BPDBusinessProcessDiagram)
                    messageAction.getDiagram() ).getId() ) )
            {
                bpdEventPO.setBpdId( ( (BPDBusinessProcessDiagram) messageAction.getDiagram() ).getId() );
            }

            if ( !EqualityUtils.objectsEqual( bpdEventPO.getBpdFlowObjectId(),
                                              messageAction.getAction().getEvent().getFlowObject().getBpmnId().getObjectId() ) )
            {
                bpdEventPO.setBpdFlowObjectId( messageAction.getAction().getEvent().getFlowObject().getBpmnId().getObjectId() );
            }

            if ( !EqualityUtils.objectsEqual( bpdEventPO.getBpdObjectId(), messageAction.getBpmnId().getObjectId() ) )
            {
                bpdEventPO.setBpdObjectId( messageAction.getBpmnId().getObjectId() );
            }

            // -1 marks an event type with no mapping: codes 1, 3 and 2 map to start, intermediate
            // and end, so a type of 3 sets INTERMEDIATE_TYPE while a type of 4 stays -1 and the PO
            // keeps its current event type.
            Integer newEventType = -1;
            switch ( messageAction.getAction().getEvent().getEventType() )
            {
                case 1: // start
                    newEventType = BPDEventPO.START_TYPE;
                    break;
                case 3: // intermediate
                    newEventType = BPDEventPO.INTERMEDIATE_TYPE;
                    break;
                case 2: // end
                    newEventType = BPDEventPO.END_TYPE;
                    break;
            }
            if ( newEventType != -1 && !EqualityUtils.objectsEqual( bpdEventPO.getEventType(), newEventType ) )
            {
                bpdEventPO.setEventType( newEventType );
            }

            if ( !EqualityUtils.objectsEqual( bpdEventPO.getCorrelationParameterId(),
                                              messageAction.getCorrelationParameterId() ) )
            {
                bpdEventPO.setCorrelationParameterId( messageAction.getCorrelationParameterId() );
            }

            if ( bpdEventPO.getDurableSubscription() != messageAction.getDurableSubscription() )
            {
                bpdEventPO.setDurableSubscription( messageAction.getDurableSubscription() );
            }

            // a record state of 0 means there is nothing to save
            if ( bpdEventPO.getRecordState() != 0 )
            {
                if ( log.isDebugEnabled() )
                {
                    log.debug( "save(...) bpdEventPO " + bpdEventPO.toXMLString() );
                }

                // The current user's id is taken from the security context held in the Registry
                // and passed to the DAO along with the row.
                SecurityContext securityContext =
                        Registry.getInstance().getObject( PsRegistryConstants.SECURITY_CONTEXT );
                ID<POType.User> userId = securityContext.getCurrentUserId();
                dao.save( userId, bpdEventPO, updates, bpdEventPO.getBpdId() );
                // The id is copied back after the save so that a later remove or restore of this
                // action can find the row.
                messageAction.setBpdEventId( bpdEventPO.getBpdEventId() );
                context.recordUpdates( updates );
            }
            else
            {
                if ( log.isDebugEnabled() )
                {
                    log.debug( "skipping save(...) bpdEventPO " + bpdEventPO.toXMLString() );
                }
            }
        }
        catch ( AlraNoException e )
        {
            // Persistence failures from the factory or the DAO are wrapped, so callers deal only
            // with BPDComponentException.
            throw new BPDComponentException( e );
        }
    }

    /**
     * Removes a db record
     * @param modelParam
     * @param context
     */
    @Override
    public void remove( BPDEventImplementation modelParam, BPDDAOContext context )
            throws BPDComponentException
    {
        // Same cast requirement as save.
        BPDMessageEventActionImpl messageEvent = ( BPDMessageEventActionImpl ) modelParam;
        if ( log.isDebugEnabled() )
        {
            log.debug( "remove(...) " + messageEvent + " message event bpd_event id " + messageEvent.getBpdEventId() );
        }

        ID<POType.BpdEvent> bpdEventId = messageEvent.getBpdEventId();
        // With no stored id there is no row to delete, so nothing happens and no exception is
        // raised.
        if ( bpdEventId != null )
        {
            try
            {
                BPDEventPODAO bpdEventDAO = new BPDEventPODAO();
                // The DAO takes a list, so the single id is wrapped in a one-element list.
                bpdEventDAO.removePOs( Collections.singletonList( bpdEventId ) );
                // Clearing the id after a successful delete makes a second remove a no-op; if
                // removePOs throws, the id is kept.
                messageEvent.setBpdEventId( null );
            }
            catch ( AlraNoException e )
            {
                throw new BPDComponentException( e );
            }
        }
    }

    @Override
    public void restore( BPDEventImplementation modelParam, BPDDAOContext context )
            throws BPDComponentException
    {
        BPDMessageEventActionImpl messageEvent = ( BPDMessageEventActionImpl ) modelParam;
        if ( log.isDebugEnabled() )
        {
            log.debug( "restore(...) name " + messageEvent.getAction().getEvent().getFlowObject().getName() +
                       " message  event action impl " + messageEvent );
        }

        if ( messageEvent.getBpdEventId() != null )
        {
            try
            {
                // The PO is read through the diagram's versioning context, not the thread's
                // context that save falls back to.
                VersioningContext vc = ( (BPDBusinessProcessDiagram) messageEvent.getDiagram() ).getVersioningContext();

                BPDEventPO bpdEventPO;
                try
                {
                    bpdEventPO = BPDEventPOFactory.getInstance().findByPrimaryKey( vc,
                                                                                                messageEvent.getBpdEventId() );
                }
                catch ( AlraNoException e )
                {
                    //The bpd_event record could not be found; log it and continue
                    //with the object in memory without a corresponding bpd_event record.
                    log.error( "restore(...) name " + messageEvent.getAction().getEvent().getFlowObject().getName() +
                               " could not find bpd with id " + messageEvent.getBpdEventId() + " it will be ignored." );
                    // Returning here leaves the action's PO unset while its id stays as it was; a
                    // missing row is logged, not thrown.
                    return;
                }

                messageEvent.setBPDEventPO( bpdEventPO );

            }
            catch ( BpmnException e )
            {
                // A BpmnException raised in this block is wrapped into BPDComponentException.
                throw new BPDComponentException( e );
            }
        }
    }
}
