/*
 * Lists the integer codes for the kinds of action an event can carry, from 0 through 11. Each
 * action reports its kind through getActionType and can take itself away through remove. These are
 * the codes that BpmnEvent.createEventAction receives.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

public interface BpmnEventAction
{
    // EventAction types
    static final public int NONE_EVENT_ACTION_TYPE = 0;
    /**
     * The codes run from 0 to 11 with no gaps and no repeats, so a new kind must take an unused
     * number.
     */
    static final public int MESSAGE_EVENT_ACTION_TYPE = 1;
    static final public int TIMER_EVENT_ACTION_TYPE = 2;
    static final public int RULE_EVENT_ACTION_TYPE = 3;
    static final public int LINK_EVENT_ACTION_TYPE = 4;
    static final public int EXCEPTION_EVENT_ACTION_TYPE = 5;
    static final public int CANCEL_EVENT_ACTION_TYPE = 6;
    static final public int COMPENSATION_EVENT_ACTION_TYPE = 7;
    static final public int TERMINATE_EVENT_ACTION_TYPE = 8;
    static final public int SEND_UPGRADE_EVENT_ACTION_TYPE = 9;
    static final public int RECEIVE_UPGRADE_EVENT_ACTION_TYPE = 10;
    static final public int INJECTION_EVENT_ACTION_TYPE = 11;


    /*
     * EVENT_ACTION_TYPE:         NONE_EVENT_ACTION_TYPE||
     *                            MESSAGE_EVENT_ACTION_TYPE||
     *                            TIMER_EVENT_ACTION_TYPE||
     *                            RULE_EVENT_ACTION_TYPE||
     *                            LINK_EVENT_ACTION_TYPE||
     *                            EXCEPTION_EVENT_ACTION_TYPE||
     *                            CANCEL_EVENT_ACTION_TYPE||
     *                            COMPENSATION_EVENT_ACTION_TYPE||
     *                            TERMINATE_EVENT_ACTION_TYPE||
     *                            SEND_UPGRADE_EVENT_ACTION_TYPE||
     *                            RECEIVE_UPGRADE_EVENT_ACTION_TYPE||
     *                            INJECTION_EVENT_ACTION_TYPE

     */
    public Integer getActionType();

    /**
     * Removes this action from wherever it is held; the shown code does not say who holds it.
     */
    void remove();

}
