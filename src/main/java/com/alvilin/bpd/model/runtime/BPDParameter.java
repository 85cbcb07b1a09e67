/*
 * Pool parameter: a local variable that is also a BpmnParameter.
 */
package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnParameter;

public interface BPDParameter extends BPDLocalVariable, BpmnParameter {
}
