/*
 * Adds only constructors to InstrumentationValue. The four public forms fill in defaults and chain
 * to the five-argument one, which passes every argument up and then calls init with this class.
 */
package com.alvilin.instrumentation;

import com.alvilin.instrumentation.core.Instrumentation;
import com.alvilin.instrumentation.core.InstrumentationContainer;
import com.alvilin.instrumentation.core.InstrumentationRecord;
import com.alvilin.instrumentation.core.ThreadInstrumentation;

/**
 * A value that is also kept per id.
 */
public class IDInstrumentationValue extends InstrumentationValue
{
    public IDInstrumentationValue(InstrumentationContainer parent, String name)
    {
        // A missing key or property defaults to null, and userVisible to true.
        this(parent, name, null, null, true);
    }

    public IDInstrumentationValue(InstrumentationContainer parent, String name, String key)
    {
        this(parent, name, key, null, true);
    }

    public IDInstrumentationValue(InstrumentationContainer parent, String name, String key, String propertyId)
    {
        this(parent, name, key, propertyId, true);
    }

    public IDInstrumentationValue(InstrumentationContainer parent, String name, String key, String propertyId, boolean userVisible)
    {
        super(parent, name, key, propertyId, userVisible);
        // Called with this class once the superclass constructor has returned.
        init(IDInstrumentationValue.class);
    }
}
