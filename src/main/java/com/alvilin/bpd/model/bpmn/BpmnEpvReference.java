/*
 * Marker for an identifiable EPV reference; it adds no members.
 */
package com.alvilin.bpd.model.bpmn;

public interface BpmnEpvReference extends BpmnIdentifiable {

}
