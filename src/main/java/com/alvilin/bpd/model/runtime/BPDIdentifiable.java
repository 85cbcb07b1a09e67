package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;

/**
 * Anything addressed by a BPMN object id.
 */
public interface BPDIdentifiable {

	/**
	 * Returns the
	 * <code>BpmnObjectId</code> of this object. */
	public BpmnObjectId getBpmnId();
}
