package com.alvilin.instrumentation;

import com.alvilin.instrumentation.core.Instrumentation;
import com.alvilin.instrumentation.core.InstrumentationContainer;
import com.alvilin.instrumentation.core.InstrumentationRecord;
import com.alvilin.instrumentation.core.ThreadInstrumentation;

/**
 * A measured period of time. begin() gives an id that is passed to end(id); the durations (in
 * microseconds) are kept overall and per label. begin returns -1, and end ignores it, while the
 * instrumentation is not recording.
 */
public class InstrumentationPeriod extends Instrumentation
{
    public InstrumentationPeriod(InstrumentationContainer parent, String name)
    {
        this(parent, name, null, null, true);
    }

    public InstrumentationPeriod(InstrumentationContainer parent, String name, String key)
    {
        this(parent, name, key, null, true);
    }

    public InstrumentationPeriod(InstrumentationContainer parent, String name, String key, String propertyId)
    {
        this(parent, name, key, propertyId, true);
    }

    /**
     * Protected, so only subclasses choose userVisible; the public constructors always pass true.
     */
    protected InstrumentationPeriod(InstrumentationContainer parent, String name, String key, String propertyId, boolean userVisible)
    {
        super(parent, name, key, propertyId, userVisible);
        init(InstrumentationPeriod.class);
    }

    public int begin()
    {
        return begin(null);
    }

    public int begin(Object label)
    {
        if (!isRecording()) {
            // While not recording, no period is begun and -1 is returned; end(-1) still hands it
            // on to ThreadInstrumentation.
            return -1;
        }
        return ThreadInstrumentation.beginPeriod(new InstrumentationRecord(this, getPropertyId(), label));
    }

    /**
     * A period labelled by a type and, when not null, an id within that type.
     */
    public int begin(Object type, Object id)
    {
        // For example, begin("Order", 42) labels the period "Order:42". With a null id, the type
        // object itself is the label.
        return begin(id == null ? type : String.valueOf(type) + ":" + id);
    }

    public void end(int periodId)
    {
        // The id is passed on even if recording stopped after begin, so a begun period can still
        // be ended.
        ThreadInstrumentation.endPeriod(periodId);
    }
}
