/*
 * Counts occurrences through ThreadInstrumentation: each record call made while isRecording() is
 * true hands it a new InstrumentationRecord holding this point, its property id and the label. The
 * public constructors default key and property to null and userVisible to true; the five-argument
 * one is protected, so only subclasses can choose visibility.
 */
package com.alvilin.instrumentation;

import com.alvilin.instrumentation.core.Instrumentation;
import com.alvilin.instrumentation.core.InstrumentationContainer;
import com.alvilin.instrumentation.core.InstrumentationRecord;
import com.alvilin.instrumentation.core.ThreadInstrumentation;

/**
 * A point that the server reaches; each record() counts one, overall and per label.
 */
public class InstrumentationPoint extends Instrumentation
{
    public InstrumentationPoint(InstrumentationContainer parent, String name)
    {
        this(parent, name, null, null, true);
    }

    public InstrumentationPoint(InstrumentationContainer parent, String name, String key)
    {
        this(parent, name, key, null, true);
    }

    public InstrumentationPoint(InstrumentationContainer parent, String name, String key, String propertyId)
    {
        this(parent, name, key, propertyId, true);
    }

    protected InstrumentationPoint(InstrumentationContainer parent, String name, String key, String propertyId, boolean userVisible)
    {
        super(parent, name, key, propertyId, userVisible);
        init(InstrumentationPoint.class);
    }

    public void record()
    {
        // Records with a null label.
        record(null);
    }

    public void record(Object label)
    {
        // While not recording, the call returns without building a record, so the label goes
        // unused.
        if (isRecording()) {
            ThreadInstrumentation.addRecord(new InstrumentationRecord(this, getPropertyId(), label));
        }
    }
}
