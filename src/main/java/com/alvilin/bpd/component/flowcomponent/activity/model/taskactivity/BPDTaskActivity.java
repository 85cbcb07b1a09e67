package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDParameterMapping;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;

/**
 * Model of a task activity that holds both its task data and its attachment forwarding mappings.
 * Most setters throw BpmnException, so callers must be ready for a value to be refused.
 */
public interface BPDTaskActivity<T extends POType<T>, P extends POType<P>> extends BpmnTaskActivity, TWModelObject {
    /**
     * Codes for getSendToType. These are boxed Integers, so compare them with equals and not ==,
     * because a stored value may be a separate Integer instance.
     */
    public static final Integer SEND_TO_TYPE_CURRENT_LANE_OWNER = 0;
    public static final Integer SEND_TO_TYPE_LANE_PARTICIPANT = 1;
    public static final Integer SEND_TO_TYPE_ROUTING_POLICY = 2;
    public static final Integer SEND_TO_TYPE_CUSTOM = 3;
    public static final Integer SEND_TO_TYPE_AD_HOC_USER_GROUP = 4;

    /**
     * Codes for getDueDateType. The due date comes from the priority, from a time offset, or from
     * a custom expression held in dueDateCustom.
     */
    public static final Integer DUE_DATE_TYPE_USE_PRIORITY = 0;
    public static final Integer DUE_DATE_TYPE_TIME_BASED = 1;
    public static final Integer DUE_DATE_TYPE_CUSTOM = 2;

    /**
     * Codes for the unit of a time-based due date. They are kept as a number next to dueDateTime
     * and dueDateTimeResolution.
     */
    public static final Integer DUE_DATE_INCR_TYPE_MINUTES = 0;
    public static final Integer DUE_DATE_INCR_TYPE_HOURS = 1;
    public static final Integer DUE_DATE_INCR_TYPE_DAYS = 2;

    /**
     * Codes for getPriorityType. With USE_PRIORITY the priority ID applies, and with
     * USE_EXPRESSION priorityExpression applies instead.
     */
    public static final Integer PRIORITY_TYPE_USE_PRIORITY = 0;
    public static final Integer PRIORITY_TYPE_USE_EXPRESSION = 1;

    /**
     * Codes for getTimeScheduleType. They choose whether timeSchedule or timeScheduleExpression
     * holds the effective value.
     */
    public static final Integer TIME_SCHEDULE_TYPE_USE_TIME_SCHEDULE = 0;
    public static final Integer TIME_SCHEDULE_TYPE_USE_EXPRESSION = 1;

    /**
     * Codes for getTimeZoneType. They choose whether timeZone or timeZoneExpression holds the
     * effective value.
     */
    public static final Integer TIMEZONE_TYPE_USE_TIMEZONE = 0;
    public static final Integer TIMEZONE_TYPE_USE_EXPRESSION = 1;

    /**
     * Codes for getHolidayScheduleType. They choose whether holidaySchedule or
     * holidayScheduleExpression holds the effective value.
     */
    public static final Integer HOLIDAY_SCHEDULE_TYPE_USE_HOLIDAY_SCHEDULE = 0;
    public static final Integer HOLIDAY_SCHEDULE_TYPE_USE_EXPRESSION = 1;

    /**
     * Codes for getTaskRouting. These are separate from SEND_TO_TYPE_ROUTING_POLICY, which picks a
     * TaskRoutingPolicy and not a balancing mode.
     */
    public static final Integer TASK_ROUTING_NONE = 0;
    public static final Integer TASK_ROUTING_LOAD_BALANCE = 1;
    public static final Integer TASK_ROUTING_ROUND_ROBIN = 2;

    /**
     * Get the attached activity if this is an attachment task
     *
     * @return the ID of the activity this process is attached to
     * @component.getter property="attachedActivityId"
     */
    public Reference<T> getAttachedActivityId();

    /**
     * Set the attached activity ID if this is an attachment task
     *
     * @param attachedActivityId the ID of the activity this process is attached to
     * @component.setter property="attachedActivityId"
     */
    public void setAttachedActivityId(Reference<T> attachedActivityId);

    //==============================
    // ATTACHMENT FORWARDING
    //==============================

    /**
     * Get the parameter mapping Forwarding. ( attachedActivityId must be set )
     * the Forwarding parameters just extend the behavior of the task visibility mappings ie.
     * it is possible to have a task visibility mapping without needing a forwarding mapping for that parameter
     *
     *
     * @return the parameter mapping
     * @component.getter property="inputActivityParameterMapping"
     */
    public BPDParameterMapping<P>[] getInputParameterMapping();

    /**
     * Get the parameter mapping Forwarding for the given index, overriding the Task Data parameters.
     * Double check the subprocess declaration.
     *
     * @param index
     * @return
     */
    public BPDParameterMapping<P> getInputParameterMapping(int index);

    /**
     * Get the parameter mapping Forwarding. ( attachedActivityId must be set )
     * the Forwarding parameters just extend the behavior of the task visibility mappings ie.
     * it is possible to have a task visibility mapping without needing a forwarding mapping for that parameter
     *
     *
     * @return the parameter mapping
     * @component.getter property="outputActivityParameterMapping"
     */
    public BPDParameterMapping<P>[] getOutputParameterMapping();

    /**
     * Get the parameter mapping for the given index, overriding the Task Data parameters.
     * Double check the subprocess declaration.
     *
     * @param index
     * @return
     */
    public BPDParameterMapping<P> getOutputParameterMapping(int index);

    //==============================
    // TASK DATA PROPERTIES
    //==============================

    /**
     * Returns the "sendTo" attribute of this task.
     *
     * @component.getter property="sendTo"
     */
    public String getSendTo();

    /**
     * Sets the "sendTo" attribute of this task.
     *
     * @param sendTo
     * @throws BpmnException
     * @component.setter property="sendTo"
     */
    public void setSendTo(String sendTo) throws BpmnException;

    /**
     * Returns the "sendToAdHocUserGroupVariableBinding" attribute of this task
     *
     * @component.getter property="sendToAdHocUserGroupVariableBinding"
     */
    public String getSendToAdHocUserGroupVariableBinding();

    /**
     * Sets the "sendToAdHocUserGroupVariableBinding" attribute of this task
     *
     * @param sendToAdHocUserGroupVariableBinding
     * @throws BpmnException
     * @component.setter property="sendToAdHocUserGroupVariableBinding"
     */
    public void setSendToAdHocUserGroupVariableBinding(String sendToAdHocUserGroupVariableBinding) throws BpmnException;

    /**
     * Returns the priority attribute of this task.
     *
     * @component.getter property="priority"
     */
    public ID<POType.Priority> getPriority();

    /**
     * Sets the priority attribute of this task.
     *
     * @param priority
     * @throws BpmnException
     * @component.setter property="priority"
     */
    public void setPriority(ID<POType.Priority> priority) throws BpmnException;


    /**
     * Returns the subject attribute of this task.
     *
     * @component.getter property="subject"
     */
    public String getSubject();

    /**
     * Sets the subject attribute of this task.
     *
     * @param subject
     * @throws BpmnException
     * @component.setter property="subject"
     */
    public void setSubject(String subject) throws BpmnException;

    /**
     * Returns the narrative attribute of this task.
     *
     * @component.getter property="narrative"
     */
    public String getNarrative();

    /**
     * Sets the narrative attribute of this task.
     *
     * @param narrative
     * @throws BpmnException
     * @component.setter property="narrative"
     */
    public void setNarrative(String narrative) throws BpmnException;

    /**
     * Returns the file attachments for this task.
     *
     * @component.getter property="attachmentFileNames" arrayIndexed="true"
     */
    public String[] getAttachmentFileNames();

    /**
     * Returns the file attachment at the given index for this task.
     *
     * @component.getter property="attachmentFileNames" arrayIndexed="true"
     */
    public String getAttachmentFileNames(int index);

    /**
     * Sets the file attachments for this task.
     *
     * @param attachmentFileNames
     * @throws BpmnException
     * @component.setter property="attachmentFileNames" arrayIndexed="true"
     */
    public void setAttachmentFileNames(String[] attachmentFileNames) throws BpmnException;

    /**
     * Sets the file attachment at the given index for this task.
     *
     * @component.setter property="attachmentFileNames" arrayIndexed="true"
     */
    public void setAttachmentFileNames(int index, String attachmentFileName) throws BpmnException;

    /**
     * Return the forceSend attribute from this task.
     *
     * @component.getter property="forceSend"
     */
    public Boolean getForceSend();

    /**
     * Set the forceSend attribute from this task.
     *
     * @param forceSend
     * @component.setter property="forceSend"
     */
    public void setForceSend(Boolean forceSend) throws BpmnException;

    /**
     * Return the sendToType attribute for this task.
     *
     * @component.getter property="sendToType"
     */
    public Integer getSendToType();

    /**
     * Set the sendToType attribute for this task.
     *
     * @param sendToType the type of send to
     * @throws BpmnException
     * @component.setter property="sendToType"
     */
    public void setSendToType(Integer sendToType) throws BpmnException;

    /**
     * Get the taskRouting attribute for this task
     * @component.getter property="taskRouting"
     */
    public Integer getTaskRouting();

    /**
     * Set the taskRouting attribute for this task
     * @component.setter property="taskRouting"
     */
    public void setTaskRouting(Integer taskRouting) throws BpmnException;

    /**
     * @component.getter property="dueDateType"
     */
    public Integer getDueDateType();

    /**
     * @component.setter property="dueDateType"
     */
    public void setDueDateType(Integer dueDateType) throws BpmnException;

    /**
     * @component.getter property="dueDateTime"
     */
    public String getDueDateTime();

    /**
     * @component.setter property="dueDateTime"
     */
    public void setDueDateTime(String dueDateTime) throws BpmnException;

    /**
     * @component.getter property="priorityType"
     */
    public Integer getPriorityType();

    /**
     * @component.setter property="priorityType"
     */
    public void setPriorityType(Integer priorityType) throws BpmnException;

    /**
     * @component.getter property="priorityExpression"
     */
    public String getPriorityExpression();

    /**
     * @component.setter property="priorityExpression"
     */
    public void setPriorityExpression(String priorityExpression) throws BpmnException;

    /**
     * @component.getter property="dueDateTimeTOD"
     */
    public String getDueDateTimeTOD();

    /**
     * @component.setter property="dueDateTimeTOD"
     */
    public void setDueDateTimeTOD(String dueDateTimeTOD) throws BpmnException;

    /**
     * @component.getter property="dueDateTimeResolution"
     */
    public Integer getDueDateTimeResolution();

    /**
     * @component.setter property="dueDateTimeResolution"
     */
    public void setDueDateTimeResolution(Integer dueDateTimeResolution) throws BpmnException;

    /**
     * @component.getter property="dueDateCustom"
     */
    public String getDueDateCustom();

    /**
     * @component.setter property="dueDateCustom"
     */
    public void setDueDateCustom(String custom) throws BpmnException;

    /**
     *
     * @component.getter property="cleanExecutionContext"
     * @return if cleanExecutionContext
     */
    public boolean isCleanExecutionContext();


    /**
     *
     * @param cleanExecutionContext
     *
     * @component.setter property="cleanExecutionContext"
     * @throws BpmnException
     */
    public void setCleanExecutionContext(boolean cleanExecutionContext) throws BpmnException;


    /**
     *
     * @component.getter property="noTask"
     * @return if noTask
     */
    public boolean isNoTask();


    /**
     *
     * @param noTask
     *
     * @component.setter property="noTask"
     * @throws BpmnException
     */
    public void setNoTask(boolean noTask) throws BpmnException;


    /**
     * Unlike most members here, this method and the routing policy pair below declare no
     * BpmnException.
     */
    public boolean isExternalActivity();

    /**
     * Returns the policy used when the send-to type is SEND_TO_TYPE_ROUTING_POLICY.
     */
    public TaskRoutingPolicy getRoutingPolicy();

    public void setRoutingPolicy(TaskRoutingPolicy newPolicy);

    /**
     * Get the activity this task data belongs to
     *
     * @return the BPM activity this TaskData is in
     */
    BPDActivityImpl getActivity();

    /**
     * @component.getter property="timeSchedule"
     */
    public String getTimeSchedule();

    /**
     * @component.getter property="timeScheduleType"
     */
    public Integer getTimeScheduleType();

    /**
     * @component.setter property="timeScheduleType"
     */
    public void setTimeScheduleType(Integer timeScheduleType);

    /**
     * @component.getter property="timeScheduleExpression"
     */
    public String getTimeScheduleExpression();

    /**
     * @component.setter property="timeScheduleExpression"
     */
    public void setTimeScheduleExpression(String timeScheduleExpression);

    /**
     * @component.setter property="timeSchedule"
     */
    public void setTimeSchedule(String timeSchedule);

    /**
     * @component.getter property="timeZone"
     */
    public String getTimeZone();

    /**
     * @component.getter property="timeZoneType"
     */
    public Integer getTimeZoneType();

    /**
     * @component.setter property="timeZoneType"
     */
    public void setTimeZoneType(Integer timeZoneType);

    /**
     * @component.getter property="timeZoneExpression"
     */
    public String getTimeZoneExpression();

    /**
     * @component.setter property="timeZoneExpression"
     */
    public void setTimeZoneExpression(String timeZoneExpression);

    /**
     * @component.setter property="timeZone"
     */
    public void setTimeZone(String timeZone);

    /**
     * @component.getter property="holidaySchedule"
     */
    public String getHolidaySchedule();

    /**
     * @component.setter property="holidaySchedule"
     */
    public void setHolidaySchedule(String holidaySchedule);

    /**
     * @component.getter property="holidayScheduleType"
     */
    public Integer getHolidayScheduleType();

    /**
     * @component.setter property="holidayScheduleType"
     */
    public void setHolidayScheduleType(Integer holidayScheduleType);

    /**
     * @component.getter property="holidayScheduleExpression"
     */
    public String getHolidayScheduleExpression();

    /**
     * @component.setter property="holidayScheduleExpression"
     */
    public void setHolidayScheduleExpression(String holidayScheduleExpression);

}
