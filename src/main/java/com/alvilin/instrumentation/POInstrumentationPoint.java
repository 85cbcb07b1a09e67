/*
 * Only fixes constructor defaults and registration. Counts per persistent object come from the
 * labels of the records it is given, since a PORecord labels itself by name or by type:id.
 */
package com.alvilin.instrumentation;

import com.alvilin.instrumentation.core.Instrumentation;
import com.alvilin.instrumentation.core.InstrumentationContainer;
import com.alvilin.instrumentation.core.InstrumentationRecord;
import com.alvilin.instrumentation.core.ThreadInstrumentation;

/**
 * A point whose counts are also kept per persistent object.
 */
public class POInstrumentationPoint extends InstrumentationPoint
{
    public POInstrumentationPoint(InstrumentationContainer parent, String name)
    {
        // A null key leaves the key attribute out of the XML, and a null property id becomes
        // PROPERTY_ID_NONE.
        this(parent, name, null, null, true);
    }

    public POInstrumentationPoint(InstrumentationContainer parent, String name, String key)
    {
        this(parent, name, key, null, true);
    }

    public POInstrumentationPoint(InstrumentationContainer parent, String name, String key, String propertyId)
    {
        this(parent, name, key, propertyId, true);
    }

    public POInstrumentationPoint(InstrumentationContainer parent, String name, String key, String propertyId, boolean userVisible)
    {
        super(parent, name, key, propertyId, userVisible);
        init(POInstrumentationPoint.class);
    }
}
