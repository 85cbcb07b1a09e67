/*
 * Exposes a connection's type as a string and declares nothing else.
 */
package com.alvilin.bpd.model.bpmn;

public interface BpmnConnectionModel {

    public String getConnectionType();

}
