/*
 * Represents one use of a tracked variable, and each use belongs to a single tracking event
 * action. Both the diagram lookup and remove delegate to that owner, so trackingEvent must be
 * non-null before either is called. setTrackedVariable keeps only the variable's id, through the
 * id setter in the superclass.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.client.persistence.TrackedVariable;
import com.alvilin.component.trackingpoint.persistence.TrackedVariableIdRef;

import org.apache.log4j.Logger;

public class BPDTrackedVariableUseImpl
    extends BPDTrackedVariableUseImplAG
    implements TrackedVariableIdRef {

    private static final Logger logger = Logger.getLogger(BPDTrackedVariableUseImpl.class);

    private BPDTrackingEventActionImpl trackingEvent;

    public BPDTrackedVariableUseImpl(BPDObjectIdImpl objectId, BPDTrackingEventActionImpl trackingEvent) {
        super(objectId);
        this.trackingEvent = trackingEvent;
    }

    /**
     * Package-private, so only code in this package can move a use to a different owning event.
     */
    void setTrackingEvent(BPDTrackingEventActionImpl trackingEvent) {
        this.trackingEvent = trackingEvent;
    }

    public BpmnBusinessProcessDiagram getDiagram() {
        return trackingEvent.getDiagram();
    }

    public String getElementName() {
        return "trackedVariableUse";
    }

    public void setTrackedVariable(TrackedVariable trackedVariable) {
        setTrackedVariableId(trackedVariable.getId());
    }

    public void remove() {
        trackingEvent.removeTrackedVariableUse(this);
    }

}
