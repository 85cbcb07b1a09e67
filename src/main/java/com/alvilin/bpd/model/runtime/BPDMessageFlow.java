/*
 * Runtime message flow, which is a BPDFlow with ports, a connection model and a tracking id.
 */
package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnMessageFlow;

public interface BPDMessageFlow extends BPDFlow, BpmnMessageFlow {
}
