/*
 * Keeps a number that callers either set outright or move up and down. set stores an absolute
 * value, while increment, decrement and delta shift a running value by a signed amount. Every
 * method forwards to the inherited valueSet or valueChanged, which do nothing unless the
 * instrumentation is enabled and the manager is collecting. When they do run, they update the
 * statistics and log a line.
 */
package com.alvilin.instrumentation;

import com.alvilin.instrumentation.core.Instrumentation;
import com.alvilin.instrumentation.core.InstrumentationContainer;
import com.alvilin.instrumentation.core.InstrumentationRecord;
import com.alvilin.instrumentation.core.ThreadInstrumentation;

/**
 * A value that the server sets or changes, such as a count or a size, kept overall and per label.
 */
public class InstrumentationValue extends Instrumentation
{
    public InstrumentationValue(InstrumentationContainer parent, String name)
    {
        this(parent, name, null, null, true);
    }

    public InstrumentationValue(InstrumentationContainer parent, String name, String key)
    {
        this(parent, name, key, null, true);
    }

    public InstrumentationValue(InstrumentationContainer parent, String name, String key, String propertyId)
    {
        this(parent, name, key, propertyId, true);
    }

    /**
     * Only the init call for the object's exact class registers it, so a subclass passing its own
     * class defers registration until its constructor ends. userVisible false hides it from
     * user-visible-only XML output.
     */
    protected InstrumentationValue(InstrumentationContainer parent, String name, String key, String propertyId, boolean userVisible)
    {
        super(parent, name, key, propertyId, userVisible);
        init(InstrumentationValue.class);
    }

    public void set(long value)
    {
        valueSet(null, value);
    }

    /**
     * With a label, the value goes to that label's statistics only, and the overall entry is left
     * as it was.
     */
    public void set(long value, Object label)
    {
        valueSet(label, value);
    }

    /** A fractional value (e.g. seconds) is kept rounded to the nearest whole number. */
    public void set(double value, Object label)
    {
        // Math.round rounds halves up: 2.5 becomes 3 and -2.5 becomes -2.
        valueSet(label, Math.round(value));
    }

    public void increment()
    {
        valueChanged(null, 1);
    }

    public void increment(Object label)
    {
        valueChanged(label, 1);
    }

    public void decrement()
    {
        valueChanged(null, -1);
    }

    public void decrement(Object label)
    {
        valueChanged(label, -1);
    }

    public void delta(long change)
    {
        valueChanged(null, change);
    }

    public void delta(long change, Object label)
    {
        valueChanged(label, change);
    }
}
