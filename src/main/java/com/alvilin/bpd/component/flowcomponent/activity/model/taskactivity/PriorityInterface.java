/*
 * Declares getter and setter pairs for the priority type, the ID of a priority object and a
 * priority expression, each tagged with its property name. They share signatures with the priority
 * accessors of BPDTaskActivity, but these setters declare no BpmnException.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

public interface PriorityInterface {

    /**
     * @component.getter property="priorityType"
     */
    public Integer getPriorityType();
    /**
     * @component.setter property="priorityType"
     */
    public void setPriorityType(Integer priorityType);

    /**
     * @component.getter property="priority"
     */
    public ID<POType.Priority> getPriority();

    /**
     * @component.setter property="priority"
     */
    public void setPriority(ID<POType.Priority> priority);

    /**
     * @component.getter property="priorityExpression"
     */
    public String getPriorityExpression();

    /**
     * @component.setter property="priorityExpression"
     */
    public void setPriorityExpression(String priorityExpression);
}
