package com.alvilin.utility;

/**
 * Casts a raw or differently parameterized value to the type the caller expects.
 */
public class GenericsUtils
{
    @SuppressWarnings("unchecked")
    public static <T> T toT(Object o)
    {
        // Unchecked: a wrong type fails only later, where the caller uses the value, as
        // ClassCastException.
        return (T) o;
    }
}
