package com.alvilin.bpd.model.bpmn;

/**
 * A tracked field.
 */
public interface BpmnTrackedField extends BpmnIdentifiable {
}
