package com.gartaro.langutil.collections.primitive;

/**
 * An action run for each value of a collection of primitive longs.
 */
public interface LongProcedure
{
    /**
     * Runs the action once on a single value of the collection.
     */
    void execute(long value);
}
