/*
 * Adds only constructors to InstrumentationPeriod, so begin and end behave as they do there. The
 * four public forms chain to the five-argument one, which, unlike the protected one in
 * InstrumentationPeriod, lets callers set userVisible.
 */
package com.alvilin.instrumentation;

import com.alvilin.instrumentation.core.Instrumentation;
import com.alvilin.instrumentation.core.InstrumentationContainer;
import com.alvilin.instrumentation.core.InstrumentationRecord;
import com.alvilin.instrumentation.core.ThreadInstrumentation;

/**
 * A period whose statistics are also kept per string label, the label naming the property given.
 */
public class GenericStringInstrumentationPeriod extends InstrumentationPeriod
{
    public GenericStringInstrumentationPeriod(InstrumentationContainer parent, String name)
    {
        // A missing key or property defaults to null, and userVisible to true.
        this(parent, name, null, null, true);
    }

    public GenericStringInstrumentationPeriod(InstrumentationContainer parent, String name, String key)
    {
        this(parent, name, key, null, true);
    }

    public GenericStringInstrumentationPeriod(InstrumentationContainer parent, String name, String key, String propertyId)
    {
        this(parent, name, key, propertyId, true);
    }

    public GenericStringInstrumentationPeriod(InstrumentationContainer parent, String name, String key, String propertyId, boolean userVisible)
    {
        super(parent, name, key, propertyId, userVisible);
        // Runs after the superclass constructor's own init(InstrumentationPeriod.class), so init
        // is called twice, the second time with this class.
        init(GenericStringInstrumentationPeriod.class);
    }
}
