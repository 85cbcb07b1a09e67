/*
 * Serializable identifier for diagram objects that exposes its value as a string.
 */
package com.alvilin.bpd.model.bpmn;

import java.io.Serializable;

public interface BpmnObjectId extends Serializable {

    public String getObjectId();
}
