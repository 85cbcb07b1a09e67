package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnFlowObject;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;

import java.util.List;

/**
 * A node in the diagram, linked to other nodes only through its input and output ports.
 */
public interface BPDFlowObject extends BPDObject, BpmnFlowObject {

    /**
     * Split and join type codes; getSplitType and getJoinType return one of these three values.
     */
    public static final int TYPE_AND = 1;
    public static final int TYPE_OR = 2;
    public static final int TYPE_XOR = 3;

    /**
     * Returns the tracking id of the flow object.
     */
    public String getTrackingId();

    /**
     * Each call adds a new port to this object, so repeated calls produce more ports, not the same
     * one.
     */
    public BPDPort newInputPort() throws BpmnException;
    public BPDPort newOutputPort() throws BpmnException;

    /**
     * Returns all input ports.
     */
    public List getInputPorts();

    /**
     * Returns all output ports.
     */
    public List getOutputPorts();

	/**
	 * Gets the component attached to this flow object.
	 */
	public BPDFlowComponentModel getComponent();

	/**
	 * Sets the component of this flow object.
	 */
	public void setComponent(BPDFlowComponentModel component) throws BpmnException;

    /**
     * Returns the split type, one of {@link #TYPE_AND}, {@link #TYPE_OR} or {@link #TYPE_XOR}.
     */
    public int getSplitType();

    /**
     * Returns the join type, one of {@link #TYPE_AND}, {@link #TYPE_OR} or {@link #TYPE_XOR}.
     */
    public int getJoinType();

    /**
     * Returns true if we have an incoming flow with the specified id.
     */
    public boolean hasIncomingFlowWithId(BpmnObjectId flowId);

    /**
     * Returns true if we have an outgoing flow with the specified id.
     */
    public boolean hasOutgoingFlowWithId(BpmnObjectId flowId);

    /**
     * Assignment lists run around the node's work, pre before and post after, going by the names.
     */
    public List getPreAssignments();
    public List getPostAssignments();

    /**
     * Lets callers clone through the interface type.
     */
    Object clone() throws CloneNotSupportedException;
}
