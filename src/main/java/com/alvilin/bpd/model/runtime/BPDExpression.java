/*
 * Runtime type for BpmnExpression that adds no members of its own.
 */
package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnExpression;

/**
 * BPDTrackedField.getValueExpression returns values of this type.
 */
public interface BPDExpression extends BpmnExpression {

}
