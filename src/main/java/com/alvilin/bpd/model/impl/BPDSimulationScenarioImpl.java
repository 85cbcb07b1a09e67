/*
 * Models one simulation scenario of a business process diagram. It holds two child lists,
 * additional BPD references and participants. Their add and remove methods fire a property change
 * carrying a snapshot of the old list and the live new one. Children are looked up either by their
 * own BPMN id or by the persistence ID they refer to. The start event comes from a stored id, with
 * a fallback scan of the diagram's flow objects.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.bpd.model.runtime.BPDSimulationScenario;
import com.alvilin.bpd.model.runtime.BPDSimulationScenarioConfig;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.utility.ThunderdomeMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class BPDSimulationScenarioImpl extends BPDSimulationScenarioImplAG
		implements BPDSimulationScenario {

	public static final String ELEMENT_NAME = "SimulationScenario";

    public static final String PROPERTY_ADDITIONAL_BPDS   = "additionalBPDs";
    public static final String PROPERTY_PARTICIPANTS = "participants";
    public static final String PROPERTY_USE_MAX_INSTANCES = "useMaxInstances";
    public static final String PROPERTY_USE_DURATION = "useDuration";
    public static final String PROPERTY_START_EVENT = "startEvent";

	/**
	 * Owning diagram, given at construction; getStartEvent searches its flow objects.
	 */
	private BPDBusinessProcessDiagramImpl diagram;

	public BPDSimulationScenarioImpl(BPDObjectIdImpl id, BPDBusinessProcessDiagramImpl diagram) {
		super(id);
		this.diagram = diagram;
	}

	public String getElementName() {
		return ELEMENT_NAME;
	}

	public BPDBusinessProcessDiagram getDiagram() {
		return diagram;
	}

	public void remove() {

	}

	/**
	 * Find the config set for the ID of this object
	 */
	public BPDSimulationScenarioConfig getSimulationScenarioConfig(List configs) {
		// Linear scan that returns the first config whose owning scenario id equals this
		// scenario's BPMN id, so with duplicates the earliest wins; an empty list gives null.
		for (Iterator it = configs.iterator(); it.hasNext();) {
			BPDSimulationScenarioConfig config = (BPDSimulationScenarioConfig) it.next();
			if (config.getOwningSimulationScenarioId().equals(this.getBpmnId())) {
				return config;
			}
		}

		return null;
	}

	public int getScenarioType() {
		return 1;
	}
	
    public BPDSimulationBpdRefImpl addAdditionalBPD()
    {
        // The no-argument form takes a fresh id from the diagram factory, while restore passes a
        // saved id through the private overload.
        return addAdditionalBPD(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
    }

    private BPDSimulationBpdRefImpl addAdditionalBPD(BPDObjectIdImpl id)
    {
    	BPDSimulationBpdRefImpl bpdRef = new BPDSimulationBpdRefImpl(id, this);
        return addAdditionalBPD(bpdRef);
    }

    public BPDSimulationBpdRefImpl addAdditionalBPD(BPDSimulationBpdRefImpl bpdRef)
    {
    	// The old list is copied before the add because the event's new value is the same list
    	// object, so listeners can still compare before and after.
    	ArrayList oldAdditionalBPDs = new ArrayList(this.additionalBPDs);
    	additionalBPDs.add(bpdRef);
    	firePropertyChange(PROPERTY_ADDITIONAL_BPDS, oldAdditionalBPDs, this.additionalBPDs);
        return bpdRef;
    }

    public void removeAdditionalBPD(BPDSimulationBpdRefImpl bpdRef)
    {
    	ArrayList oldAdditionalBPDs = new ArrayList(this.additionalBPDs);
    	// List.remove drops only the first equal element, and the event fires even when the
    	// reference was not present.
    	additionalBPDs.remove(bpdRef);
    	firePropertyChange(PROPERTY_ADDITIONAL_BPDS, oldAdditionalBPDs, this.additionalBPDs);    }

    public List getAdditionalBPDs()
    {
        // Returns the live list, so changes made through it fire no property change.
        return additionalBPDs;
    }

    protected BPDSimulationBpdRefImpl getAdditionalBPD(BpmnObjectId id)
    {
        // Matches the child's own BPMN id, unlike the public overload.
        return (BPDSimulationBpdRefImpl)getObjectById(additionalBPDs, id);
    }

    public BPDSimulationBpdRefImpl getAdditionalBPD(ID<POType.BPD> id)
    {
    	for (Iterator it = additionalBPDs.iterator(); it.hasNext();) {
			BPDSimulationBpdRefImpl bpdRef = (BPDSimulationBpdRefImpl) it.next();
            ThunderdomeMarker.todo("THU-964");
			// Compares the target ID of each reference's BPD id with the given ID and returns the
			// first match, or null after the loop.
			if (((Object) Reference.getTargetId(bpdRef.getRefBpdId())).equals(id)) {
				return bpdRef;
			}
		}
    	return null;
    }

	protected BPDSimulationBpdRefImpl createForRestoreAdditionalBPD(BPDObjectIdImpl id, Element element)
	throws BpmnException
	{
		// Creates the child with the given id instead of a fresh one and adds it through the
		// normal path, so the usual change event fires.
		return addAdditionalBPD(id);
	}
	
	public Collection<String> getPropertyNames() {
		Collection<String> properties = super.getPropertyNames();
		properties.add(PROPERTY_ADDITIONAL_BPDS);
		properties.add(PROPERTY_PARTICIPANTS);
		properties.add(PROPERTY_START_EVENT);
		return properties;
	}

	public Object getPropertyValue(String propertyName) {
		if (PROPERTY_ADDITIONAL_BPDS.equals(propertyName)) {
			return getAdditionalBPDs();
		} else if (PROPERTY_PARTICIPANTS.equals(propertyName)) {
			return getParticipants();
		} else if (PROPERTY_START_EVENT.equals(propertyName)) {
			return getStartEvent();
		}
		
		return super.getPropertyValue(propertyName);
	}

    public BPDSimulationParticipantImpl addParticipant()
    {
        return addParticipant(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
    }

    private BPDSimulationParticipantImpl addParticipant(BPDObjectIdImpl id)
    {
    	BPDSimulationParticipantImpl participant = new BPDSimulationParticipantImpl(id, this);
        return addParticipant(participant);
    }

    /**
     * Same snapshot-then-mutate pattern as the BPD reference list, under the participants
     * property.
     */
    public BPDSimulationParticipantImpl addParticipant(BPDSimulationParticipantImpl participant)
    {
    	ArrayList oldParticipants = new ArrayList(this.participants);
    	participants.add(participant);
    	firePropertyChange(PROPERTY_PARTICIPANTS, oldParticipants, this.participants);
        return participant;
    }

    public void removeParticipant(BPDSimulationParticipantImpl participant)
    {
    	ArrayList oldParticipants = new ArrayList(this.participants);
    	participants.remove(participant);
    	firePropertyChange(PROPERTY_PARTICIPANTS, oldParticipants, this.participants);
    }

    public List getParticipants()
    {
        return participants;
    }

    protected BPDSimulationParticipantImpl getParticipant(BpmnObjectId id)
    {
        return (BPDSimulationParticipantImpl)getObjectById(participants, id);
    }

    public BPDSimulationParticipantImpl getParticipant(ID<POType.Participant> id)
    {
    	for (Iterator it = participants.iterator(); it.hasNext();) {
			BPDSimulationParticipantImpl participant = (BPDSimulationParticipantImpl) it.next();
            ThunderdomeMarker.todo("THU-964");
			// Matches the participant's referenced ID, not its own BPMN id.
			if (((Object) Reference.getTargetId(participant.getParticipantId())).equals(id)) {
				return participant;
			}
		}
    	return null;
    }

	protected BPDSimulationParticipantImpl createForRestoreParticipant(BPDObjectIdImpl id, Element element)
	throws BpmnException
	{
		return addParticipant(id);
	}
	
	public BPDFlowObject getStartEvent(){
		// The stored id is used only when it resolves to a flow object whose component is a
		// BPDEvent; otherwise the scan below picks one.
		BPDFlowObject rc = (BPDFlowObject) getDiagram().findFlowObjectById(this.getStartEventId());
		if (rc != null) {
			BPDFlowComponentModel m = rc.getComponent();
			if ((m instanceof BPDEvent)) {
				return rc;
			}
		}

		// Reset so the loop can use null to mean no event found yet.
		rc = null;
		// Fall back to the first start event, stopping at one without event actions
		BPDFlowObject startObject = null;
		Iterator it = getDiagram().getAllFlowObjects().iterator();
		while (it.hasNext()) {
			BPDFlowObject o = (BPDFlowObject) it.next();
			// Example: with objects A, an event of type 1 with actions, then B, the same type
			// without actions, rc is set to A and stays A; reaching B only ends the loop, so A is
			// returned.
			if (o.getComponent().getComponentType().equals("Event")) {
				BPDEvent be = (BPDEvent)o.getComponent();
				if (be.getEventType().intValue() == 1) {
					if (rc == null)
						rc = o;
					
					if ((be.getEventActions() == null) || (be.getEventActions().size() == 0)) {
						break;
					}
				}
			}
		}
		// Null if the diagram has no event of type 1.
		return rc;
	}
	
	public void setStartEvent(BPDFlowObject event){
		// Stores only the event's BPMN id; null clears it, which sends getStartEvent to the
		// fallback scan.
		super.setStartEventId(event == null ? null : event.getBpmnId());
	}
}
