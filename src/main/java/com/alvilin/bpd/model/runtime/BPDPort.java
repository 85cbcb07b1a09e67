package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnException;

/**
 * Connection point on a flow object; its sequence index orders it among siblings.
 */
public interface BPDPort extends BPDObject
{
    /**
     * Returns true if this port is an input port.
     */
    public boolean isInput();

    /**
     * Returns true if this port is an output port.
     */
    public boolean isOutput();

    /**
     * Returns the flow object that this port is attached to.
     */
    public BPDFlowObject getObject();

    /**
     * May be refused with BpmnException.
     */
    public void remove() throws BpmnException;

	/**
	 * Gets the sequence index of this port.
	 */
	public int getSequence();

	/**
	 * Moves this port down in the sequence, swapping sequence indexes with the next port.
	 */
	public void moveDown() throws BpmnException;

	/**
	 * Moves this port up in the sequence, swapping sequence indexes with the previous port.
	 */
	public void moveUp() throws BpmnException;
	/**
	 * Returns the flow attached to this port.
	 *
	 * @return the flow or null if not attached to a flow
	 */
	public BPDFlow getFlow();
}
