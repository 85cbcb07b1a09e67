/*
 * Binds an event action to its owning event and keeps one typed implementation object, chosen by
 * the integer action type. Setting the type builds a new implementation through the switch in
 * createImplementationForType, and each displaced implementation is queued in a list that callers
 * drain with getRemovedImplementations. Overlay reads the stored type first, then reuses or
 * rebuilds the implementation by comparing ids, so an implementation survives a reload when its id
 * is unchanged. Save, sync, export, dependency and validation calls do the action's own work and
 * then forward to the implementation.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.jdom.Element;

public class BPDEventActionImpl extends BPDEventActionImplAG implements BPDViewEventAction, Serializable
{
    private static final Category logger = Category.getInstance(BPDEventActionImpl.class);
    /**
     * Back-reference to the owning event; after clearEvent it is null, getDiagram returns null,
     * and remove cannot delegate.
     */
    private BPDEventImpl event;
    /**
     * Implementations displaced by a type change or a restore, kept until a caller drains them.
     */
    private List removedImplementations = new ArrayList();
    static final String ELEMENT_NAME = "EventAction";

    /**
     * The event is stored before setActionType, because the type switch reaches the diagram
     * through it when logging an unknown type; a null or unknown type makes construction throw.
     */
    BPDEventActionImpl(BPDObjectIdImpl id, Integer actionType, BPDEventImpl event)
    {
        super(id);
        this.event = event;
        setActionType(actionType);
    }


    public BPDEventImpl getEvent()
    {
        return event;
    }

    void setEvent(BPDEventImpl event)
    {
        this.event = event;
    }

    public String getElementName()
    {
        return ELEMENT_NAME;
    }

    void clearEvent()
    {
        event = null;
    }

    public BpmnBusinessProcessDiagram getDiagram()
    {
        if (event != null)
        {
            return event.getDiagram();
        }
        else
        {
            return null;
        }
    }

    public void remove()
    {
        event.remove(this);
    }

    /**
     * The superclass stores the type and fires the change first, because
     * createImplementationForType reads the actionType field. Each call, even one with an
     * unchanged type, builds a fresh implementation with a new id. A BpmnException is rethrown
     * unchecked, and by then the type field has already been updated.
     */
    public void setActionType(Integer actionType)
    {
        super.setActionType(actionType);
        try
        {
            setImplementation(createImplementationForType());
        }
        catch (BpmnException e)
        {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

    private void setImplementation(BPDEventImplementation implementation)
    {
        // The replaced implementation is kept for getRemovedImplementations
        if (this.implementation != null)
        {
            removedImplementations.add(this.implementation);
        }
        this.implementation = implementation;
    }

    /**
     * With clear=false the live list is returned, so later replacements keep appearing in it; with
     * clear=true the caller takes the current list and a new empty one starts collecting.
     */
    public List getRemovedImplementations(boolean clear)
    {
        if (!clear)
        {
            return removedImplementations;
        }
        List result = removedImplementations;
        removedImplementations = new ArrayList();
        return result;
    }
    
    public BPDEventImplementation createImplementationForType() throws BpmnException
    {
        return createImplementationForType(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
    }

    /**
     * Maps the type code to an implementation class: for example, 6 yields
     * BPDCancelEventActionImpl and 7 yields BPDCompensationEventActionImpl, while the codes 100
     * and 110 come from BPDEventAction constants. Each implementation receives this action as its
     * owner.
     */
    private BPDEventImplementation createImplementationForType(BPDObjectIdImpl objectId) throws BpmnException
    {
        if (actionType == null)
        {
            throw new BpmnException("UNKNOWN_ACTION_TYPE", "<not set>");
        }
        BPDEventImplementation action = null;
        switch (actionType)
        {
            case 1:
                action = new BPDMessageEventActionImpl(objectId, this);
                break;

            case 2:
                action = new BPDTimerEventActionImpl(objectId, this);
                break;

            case 3:
                action = new BPDRuleEventActionImpl(objectId, this);
                break;

            case 4:
                action = new BPDLinkEventActionImpl(objectId, this);
                break;

            case 5:
                action = new BPDExceptionEventActionImpl(objectId, this);
                break;

            case 6:
                action = new BPDCancelEventActionImpl(objectId, this);
                break;

            case 7:
                action = new BPDCompensationEventActionImpl(objectId, this);
                break;

            case 8:
                action = new BPDTerminateEventActionImpl(objectId, this);
                break;

            case 9:
                action = new BPDSendUpgradeEventActionImpl(objectId, this);
                break;

            case 10:
                action = new BPDReceiveUpgradeEventActionImpl(objectId, this);
                break;

            case BPDEventAction.TRACKING_EVENT_ACTION_TYPE:
                action = new BPDTrackingEventActionImpl(objectId, this);
                break;

            case 11:
                action = new BPDInjectionEventActionImpl(objectId, this);
                break;

            case BPDEventAction.INFOPATH_FORM_EVENT_ACTION_TYPE:
                action = new BPDInfoPathFormEventActionImpl(objectId, this);
                break;
                
            default:
                // The message is logged at error level, but only when debug logging is enabled;
                // the exception is thrown either way.
                if (logger.isDebugEnabled())
                {
                    logger.error("Unknown Action type for bpd: " + getDiagram().getName());
                }
                throw new BpmnException("UNKNOWN_ACTION_TYPE", actionType.toString());
        }
        return action;
    }

    /**
     * The id comes from the element's id attribute, or a new one is drawn. Example: if the current
     * implementation has id X and the element says X, it is returned unchanged; a different id
     * builds a new implementation for the current type and queues the old one, and a missing id
     * always rebuilds because the new id cannot match.
     */
    protected BPDVisitorHost createForRestoreImplementation(Element element) throws BpmnException
    {
        BPDObjectIdImpl objectId;
        if (element.getAttribute("id") != null)
        {
            objectId = new BPDObjectIdImpl(element.getAttributeValue("id"));
        }
        else
        {
            objectId = BPDBusinessProcessDiagramFactory.getInstance().getNextId();
        }

        if (implementation == null || !implementation.getBpmnId().equals(objectId))
        {
            setImplementation(createImplementationForType(objectId));
        }
        return implementation;
    }

    /**
     * prepareSave and syncWithServer forward directly and expect an implementation to be present.
     */
    public void prepareSave()
    {
        implementation.prepareSave();
    }

    public void syncWithServer(Map updates)
    {
        implementation.syncWithServer(updates);
    }

    /**
     * The action's own properties go on the given element, and the implementation's go into a
     * child element named by the implementation itself.
     */
    public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
    {
        propertiesToXML(element);

        Element childElement = implementation.createElement(implementation.getElementName());
        element.addContent(childElement);
        implementation.export(childElement, exportImportContext);
    }

    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
    {
        try
        {
            // Properties are read first so that actionType is current when
            // createForRestoreImplementation picks the implementation class; this XML read sets
            // the field without the rebuild that setActionType would trigger.
            propertiesFromXML(element);

            Element childElement = element.getChild("EventActionImplementation");
            BPDEventImplementation implementation = (BPDEventImplementation) createForRestoreImplementation(childElement);
            implementation.overlay(childElement, exportImportContext);
        }
        catch (BpmnException e)
        {
            // The checked BpmnException is wrapped so that overlay only declares
            // ExportImportException.
            throw ExportImportException.asExportImportException(e);
        }
    }

    public Object clone() throws CloneNotSupportedException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("clone()");
        }
        // The superclass has already cloned the implementation; pointing its owning action at the
        // clone stops the copy from referring back to the original action.
        BPDEventActionImpl clone = (BPDEventActionImpl) super.clone();
        if (clone.implementation != null)
        {
            clone.implementation.setAction(clone);
        }
        return clone;
    }

    public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
    {
        super.internalFindDependencies(sourceId, location, dependencies);
        if (implementation != null)
        {
            // The implementation's entries are located below the action's own; for example,
            // location "events/" becomes "events/implementation/".
            implementation.internalFindDependencies(sourceId, location + "implementation/", dependencies);
        }

    }

    public boolean updateExternalDependencies(Map<Reference,Reference> dependencyUpdates)
    {
        boolean rc = super.updateExternalDependencies(dependencyUpdates);
        if (implementation != null)
        {
            // The |= leaves rc true if either this level or the implementation reports an update,
            // and the implementation is always asked.
            rc |= implementation.updateExternalDependencies(dependencyUpdates);
        }
        return rc;
    }

    public void validate(Collection<ValidationError> validationErrors)
    {
        super.validate(validationErrors);
        if (getImplementation() != null)
        {
            getImplementation().validate(validationErrors);
        }
    }

}
