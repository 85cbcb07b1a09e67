/*
 * Exposes a flow component's type as a string and declares nothing else.
 */
package com.alvilin.bpd.model.bpmn;

public interface BpmnFlowComponentModel {

    public String getComponentType();

}
