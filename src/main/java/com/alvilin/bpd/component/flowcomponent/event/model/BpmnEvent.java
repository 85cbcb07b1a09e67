/*
 * Defines a BPMN event with a kind (start, end or intermediate) and a list of actions. Actions are
 * made through createEventAction from one of the integer codes in BpmnEventAction.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.bpmn.BpmnException;

import java.util.List;

public interface BpmnEvent
{
    // for event type
    static final public int START_TYPE = 1;
    static final public int END_TYPE = 2;
    static final public int INTERMEDIATE_TYPE = 3;


    /*
     * EVENT_TYPE:         START_TYPE::END_TYPE::INTERMEDIATE_TYPE
     */
    public Integer getEventType();

    /**
     * Takes one of START_TYPE, END_TYPE or INTERMEDIATE_TYPE and may throw BpmnException.
     */
    public void setEventType(Integer eventType) throws BpmnException;

    public BpmnEventAction createEventAction(Integer eventActionType) throws BpmnException;

    /**
     * The list is untyped, so callers must cast each element.
     */
    public List getEventActions();

}
