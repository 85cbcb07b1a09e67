/*
 * Names the component properties of a task activity as string constants, for code that reads or
 * changes a property by name rather than through the typed accessors. It declares no methods, so
 * every accessor comes from BPDTaskActivity, with the same type parameters: T for the referenced
 * attached activity and P for the parameter mappings. The constants cover priority, due date,
 * send-to, the input and output parameter mappings, the attached activity, and the time schedule,
 * time zone and holiday schedule settings.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.alvilin.client.persistence.common.POType;

/**
 * Each constant's value is the exact key to use. Most match the property names on the inherited
 * getter and setter tags, but some do not: customDueDate stands against dueDateCustom, and
 * dueDateResolution against dueDateTimeResolution. calendarType and dueDateMinutes have no
 * accessor declared in the parent interface. Compare against these string values, not against
 * names derived from the getters.
 */
public interface BPDViewTaskActivity<T extends POType<T>, P extends POType<P>> extends BPDTaskActivity<T,P>{

    /**
     * @component.property propname="priorityType"
     */
    public static final String PROPERTY_PRIORITY_TYPE = "priorityType";


    /**
     * @component.property propname="priority"
     */
    public static final String PROPERTY_PRIORITY_ID = "priority";

    /**
     * @component.property propname="priorityExpression"
     */
    public static final String PROPERTY_PRIORITY_CUSTOM_EXPRESSION = "priorityExpression";


    /**
     * @component.property propname="calendarType"
     */
    public static final String PROPERTY_CALENDAR_TYPE = "calendarType";

    /**
     * @component.property propname="dueDateType"
     */
    public static final String PROPERTY_DUE_DATE_TYPE = "dueDateType";

    /**
     * @component.property propname="dueDateResolution"
     */
    public static final String PROPERTY_DUE_DATE_RESOLUTION = "dueDateResolution";

    /**
     * @component.property propname="dueDateMinutes"
     */
    public static final String PROPERTY_DUE_DATE_MINUTES = "dueDateMinutes";

    /**
     * @component.property propname="dueDateTime"
     */
    public static final String PROPERTY_DUE_DATE_TIME = "dueDateTime";


    /**
     * @component.property propname="customDueDate"
     */
    public static final String PROPERTY_CUSTOM_DUE_DATE = "customDueDate";


    /**
     * @component.property propname="sendTo"
     */
    public static final String PROPERTY_SEND_TO = "sendTo";

    /**
     * @component.property propname="sendToType"
     */
    public static final String PROPERTY_SEND_TO_TYPE = "sendToType";

    /**
     * @component.property propname="inputActivityParameterMapping"
     */
    public static final String PROPERTY_INPUT_ACTIVITY_PARAMETER_MAPPING = "inputActivityParameterMapping";

    /**
     * @component.property propname="outputActivityParameterMapping"
     */
    public static final String PROPERTY_OUTPUT_ACTIVITY_PARAMETER_MAPPING = "outputActivityParameterMapping";

    /**
     * @component.property propname="attachedActivityId"
     */
    public static final String PROPERTY_ATTACHED_ACTIVITY_ID = "attachedActivityId";

    /**
     * @component.property propname="timeSchedule"
     */
    public static final String PROPERTY_TIME_SCHEDULE = "timeSchedule";

    /**
     * @component.property propname="timeScheduleType"
     */
    public static final String PROPERTY_TIME_SCHEDULE_TYPE = "timeScheduleType";

    /**
     * @component.property propname="timeScheduleExpression"
     */
    public static final String PROPERTY_TIME_SCHEDULE_EXPRESSION = "timeScheduleExpression";

    /**
     * @component.property propname="timeZone"
     */
    public static final String PROPERTY_TIMEZONE = "timeZone";

    /**
     * @component.property propname="timeZoneType"
     */
    public static final String PROPERTY_TIMEZONE_TYPE = "timeZoneType";

    /**
     * @component.property propname="timeZoneExpression"
     */
    public static final String PROPERTY_TIMEZONE_EXPRESSION = "timeZoneExpression";

    /**
     * @component.property propname="holidaySchedule"
     */
    public static final String PROPERTY_HOLIDAY_SCHEDULE = "holidaySchedule";

    /**
     * @component.property propname="holidayScheduleType"
     */
    public static final String PROPERTY_HOLIDAY_SCHEDULE_TYPE = "holidayScheduleType";

    /**
     * @component.property propname="holidayScheduleExpression"
     */
    public static final String PROPERTY_HOLIDAY_SCHEDULE_EXPRESSION = "holidayScheduleExpression";
}
