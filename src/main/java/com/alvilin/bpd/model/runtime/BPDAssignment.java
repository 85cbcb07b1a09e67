package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnAssignment;

/**
 * Marker type in the runtime model; adds nothing to BpmnAssignment, so any BpmnAssignment contract
 * applies unchanged.
 */
public interface BPDAssignment extends BpmnAssignment {

	/* All attributes and methods are inherited from
		<code>com.alvilin.bpd.model.bpmn.BpmnAssignment</code>. */
}
