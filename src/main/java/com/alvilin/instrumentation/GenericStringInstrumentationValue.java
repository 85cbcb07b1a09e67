/*
 * Adds only constructors to InstrumentationValue. The four public forms fill in defaults and chain
 * to the five-argument one, which passes every argument up unchanged and then calls init with this
 * class.
 */
package com.alvilin.instrumentation;

import com.alvilin.instrumentation.core.Instrumentation;
import com.alvilin.instrumentation.core.InstrumentationContainer;
import com.alvilin.instrumentation.core.InstrumentationRecord;
import com.alvilin.instrumentation.core.ThreadInstrumentation;

/**
 * A value that is also kept per string label, the label naming the property given.
 */
public class GenericStringInstrumentationValue extends InstrumentationValue
{
    public GenericStringInstrumentationValue(InstrumentationContainer parent, String name)
    {
        // A missing key or property defaults to null, and userVisible to true, the same defaults
        // the other instrumentation classes use.
        this(parent, name, null, null, true);
    }

    public GenericStringInstrumentationValue(InstrumentationContainer parent, String name, String key)
    {
        this(parent, name, key, null, true);
    }

    public GenericStringInstrumentationValue(InstrumentationContainer parent, String name, String key, String propertyId)
    {
        this(parent, name, key, propertyId, true);
    }

    public GenericStringInstrumentationValue(InstrumentationContainer parent, String name, String key, String propertyId, boolean userVisible)
    {
        super(parent, name, key, propertyId, userVisible);
        // Called with this class once the superclass constructor has returned.
        init(GenericStringInstrumentationValue.class);
    }
}
