package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnLane;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.util.List;

/**
 * A lane may hold nested lanes, a participant and notes; it is cloneable through the interface.
 */
public interface BPDLane extends BPDObject, BPDLaneContainer, BpmnLane, Cloneable
{
    /**
     * Returns the participant that is attached to this lane.
     *
     * @return the attached participant or null if not attached to one.
     */
    public Reference<POType.Participant> getAttachedParticipant();

    /**
     * Sets the attached participant.
     *
     * @param node the participant to attach to, or null to detach.
     */
    public void setAttachedParticipant(Reference<POType.Participant> node);

    /**
     * @return Whether or not this is the system lane.
     */
    public Boolean getSystemLane();

    /**
     * Sets whether or not this is the system lane.
     */
    public void setSystemLane(Boolean systemLane);

    /**
     * Untyped list; element type is not enforced by this interface.
     */
    public List getNotes();

	public Object clone() throws CloneNotSupportedException;
}
