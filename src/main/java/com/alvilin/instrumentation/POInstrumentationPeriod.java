/*
 * Adds no behaviour of its own to the inherited period: its constructors only fill in defaults and
 * finish registration. Per-object statistics come from the labels of the records it is given, such
 * as a PORecord's name or type:id.
 */
package com.alvilin.instrumentation;

import com.alvilin.instrumentation.core.Instrumentation;
import com.alvilin.instrumentation.core.InstrumentationContainer;
import com.alvilin.instrumentation.core.InstrumentationRecord;
import com.alvilin.instrumentation.core.ThreadInstrumentation;

/**
 * A period whose statistics are also kept per persistent object (type and id, or the object itself).
 */
public class POInstrumentationPeriod extends InstrumentationPeriod
{
    public POInstrumentationPeriod(InstrumentationContainer parent, String name)
    {
        this(parent, name, null, null, true);
    }

    public POInstrumentationPeriod(InstrumentationContainer parent, String name, String key)
    {
        this(parent, name, key, null, true);
    }

    public POInstrumentationPeriod(InstrumentationContainer parent, String name, String key, String propertyId)
    {
        this(parent, name, key, propertyId, true);
    }

    public POInstrumentationPeriod(InstrumentationContainer parent, String name, String key, String propertyId, boolean userVisible)
    {
        super(parent, name, key, propertyId, userVisible);
        // Any init call a superclass constructor makes with its own class is skipped, because
        // getClass() is this class, so the call here registers it exactly once.
        init(POInstrumentationPeriod.class);
    }
}
