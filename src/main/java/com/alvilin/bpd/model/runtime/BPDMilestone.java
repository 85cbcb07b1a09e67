package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnException;

/**
 * Ordered diagram milestone; its position is reported by getIndex.
 */
public interface BPDMilestone extends BPDObject
{
	public void remove() throws BpmnException;

	/**
	 * Returns the index of this milestone.
	 */
	public int getIndex();
}
