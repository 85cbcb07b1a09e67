/*
 * Extends BPDEvent with the property names eventType and doCloseTask and a Boolean name-visibility
 * setting whose setter may throw BpmnException.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.bpmn.BpmnException;

public interface BPDViewEvent extends BPDEvent {
    public final static String PROPERTY_EVENT_TYPE = "eventType";
    public final static String PROPERTY_DO_CLOSE_TASK = "doCloseTask";

    void setNameVisible(Boolean nameVisible) throws BpmnException;
    Boolean getNameVisible();
}
