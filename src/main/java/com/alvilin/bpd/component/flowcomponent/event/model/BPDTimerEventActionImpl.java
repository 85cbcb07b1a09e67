package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;

import java.io.Serializable;
import java.util.Collection;

/**
 * Timer event action that adds a derived property combining relative direction and date type into
 * one integer.
 */
public class BPDTimerEventActionImpl
    extends BPDTimerEventActionImplAG
    implements  BPDEventActionInterface, Serializable
{
    // values for dateType and relativeDirection
    public static final int TIMER_DATETYPE_NOW = 0;
    public static final int TIMER_DATETYPE_DUEDATE = 1;
    public static final int TIMER_DATETYPE_CUSTOM = 2;

    public static final int TIMER_RELATIVEDIRECTION_BEFORE = 0;
    public static final int TIMER_RELATIVEDIRECTION_AFTER = 1;

    // values for the relative time resolution
    public static final int TIMER_RELATIVE_RESOLUTION_MINUTES = 0;
    public static final int TIMER_RELATIVE_RESOLUTION_HOURS = 1;
    public static final int TIMER_RELATIVE_RESOLUTION_DAYS = 2;

    public static final String PROPERTY_RELATIVE_DIRECTION_AND_TYPE = "relativeDirectionAndType";

    public BPDTimerEventActionImpl(BPDObjectIdImpl bpmnId, BPDEventActionImpl eventAction)
    {
        super(bpmnId, eventAction);

        // initialize the properties to some default values
        this.relativeTime = "0";
        this.dateType = TIMER_DATETYPE_NOW;
        this.relativeDirection = TIMER_RELATIVEDIRECTION_AFTER;
        this.relativeTimeResolution = TIMER_RELATIVE_RESOLUTION_HOURS;
        this.toleranceInterval = "0";
        this.toleranceIntervalResolution = TIMER_RELATIVE_RESOLUTION_HOURS;
    }

    /**
     * Sets relativeDirection and dateType from a single combined value
     * and fires a property change for the combined property.
     * The value is encoded as follows: relativeDirection*1000+dateType
     *
     * @param directionAndType - Relative direction and datetype combined into a single int
     * @throws BpmnException
     */
    public void setRelativeDirectionAndType(Integer directionAndType) throws BpmnException
    {
        // Read before the fields change so the change event carries the true old combined value.
        Integer oldRelativeDirectionAndType = getRelativeDirectionAndType();

        // the encoding is: relativeDirection*1000+dateType. Decode here
        int dir = directionAndType.intValue() / 1000;
        int type = directionAndType.intValue() % 1000;

        // now set the new values
        setRelativeDirection(dir);
        setDateType(type);

        firePropertyChange(PROPERTY_RELATIVE_DIRECTION_AND_TYPE,
                           oldRelativeDirectionAndType,
                           getRelativeDirectionAndType());
    }

    /**
     * Get method associated with setRelativeDirectionAndType() above.
     * Return relative direction and datetype combined into a single int.
     * @return Integer
     */
    public Integer getRelativeDirectionAndType()
    {
        // This is the inverse of the decoding above, so after (1) with due date (1) gives 1001. It
        // throws when either field is null.
        return relativeDirection.intValue()*1000+dateType.intValue();

    }

    /**
     * Adds the combined relative direction and type property.
     *
     * @return - Collection
     */
    public Collection<String> getPropertyNames()
    {
        // The combined property is readable by name, but setPropertyValue here does not handle it,
        // so setting it by name falls to the superclass.
        Collection<String> result = super.getPropertyNames();
        result.add(PROPERTY_RELATIVE_DIRECTION_AND_TYPE);
        return result;
    }

    public Object getPropertyValue(String propertyName)
    {
        if (PROPERTY_RELATIVE_DIRECTION_AND_TYPE.equals(propertyName))
        {
            return getRelativeDirectionAndType();
        }

        return super.getPropertyValue(propertyName);
    }


}
