package com.gartaro.langutil.collections.primitive;

/**
 * An iterator over primitive long values.
 */
public interface LongIterator
{
    /**
     * Whether next has another value to return.
     */
    boolean hasNext();

    /**
     * Returns the next value. Check hasNext first.
     */
    long next();
}
