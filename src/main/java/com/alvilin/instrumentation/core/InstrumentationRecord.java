package com.alvilin.instrumentation.core;

/**
 * One event of an instrumentation: a point reached, the start of a period, or a value. The
 * property names what the label tells (for example "Queue" or "Task Type"); PROPERTY_ID_NONE is
 * used when the record has no property.
 */
public class InstrumentationRecord
{
    public static final String PROPERTY_ID_NONE = "None";

    private final Instrumentation source;
    private final String propertyId;
    private final Object propertyValue;
    /**
     * Wall-clock milliseconds taken at construction, used for the first column of the log line.
     * Period durations use nanoTime instead.
     */
    private final long time = System.currentTimeMillis();

    public InstrumentationRecord(Instrumentation source, String propertyId, Object propertyValue)
    {
        this.source = source;
        // A null property id is stored as PROPERTY_ID_NONE, so getPropertyId never returns null.
        this.propertyId = propertyId == null ? PROPERTY_ID_NONE : propertyId;
        this.propertyValue = propertyValue;
    }

    public Instrumentation getSource()
    {
        return source;
    }

    public String getPropertyId()
    {
        return propertyId;
    }

    public Object getPropertyValue()
    {
        return propertyValue;
    }

    public long getTime()
    {
        return time;
    }

    /**
     * The label that statistics are kept under, or null for the instrumentation as a whole.
     */
    public String getLabel()
    {
        // A null value means the instrumentation as a whole. Any other value is turned into text
        // with String.valueOf.
        return propertyValue == null ? null : String.valueOf(propertyValue);
    }

    @Override
    public String toString()
    {
        String label = getLabel();
        // Example: path "Monitor/Queue", property "Queue", value "inbox" gives "Monitor/Queue
        // [Queue=inbox]". With no label, the path alone.
        return source.getPath() + (label == null ? "" : " [" + propertyId + "=" + label + "]");
    }
}
