/*
 * Declares a getter and setter for each of five due-date properties: the due-date type, time, time
 * resolution, time of day and custom value, each tagged with the property name it binds. The
 * signatures match the due-date accessors of BPDTaskActivity, except that these setters declare no
 * BpmnException.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

public interface DueDateInterface {

    /**
     * @component.getter property="dueDateType"
     */
    public Integer getDueDateType();
    /**
     * @component.setter property="dueDateType"
     */
    public void setDueDateType(Integer dueDateType);


    /**
     * @component.getter property="dueDateTime"
     */
    public String getDueDateTime();

    /**
     * @component.setter property="dueDateTime"
     */
    public void setDueDateTime(String dueDateTime);
    
    /**
     * @component.getter property="dueDateTimeResolution"
     */
    public Integer getDueDateTimeResolution();

    /**
     * @component.setter property="dueDateTimeResolution"
     */
    public void setDueDateTimeResolution(Integer dueDateTimeResolution);


    /**
     * @component.getter property="dueDateTimeTOD"
     */
    public String getDueDateTimeTOD();

    /**
     * @component.setter property="dueDateTimeTOD"
     */
    public void setDueDateTimeTOD(String dueDateTimeTOD);

    /**
     *
     * @component.getter property="dueDateCustom"
     */
    public String getDueDateCustom();

    /**
    * @component.setter property="dueDateCustom"
    */
    public void setDueDateCustom(String dueDateCustom);
}
