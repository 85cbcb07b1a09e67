package com.alvilin.utility;

import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;

/**
 * Null-safe equality tests.
 */
public class EqualityUtils
{
    public static boolean objectsEqual(Object a, Object b)
    {
        // Null equals only null; otherwise a's equals decides.
        return a == null ? b == null : a.equals(b);
    }

    /** True when both collections hold the same elements the same number of times, in any order. */
    public static boolean unorderedCollectionsEqual(Collection<?> a, Collection<?> b)
    {
        // Two nulls are equal; a null never equals a collection, not even an empty one.
        if (a == null || b == null)
            return a == b;
        return CollectionUtils.isEqualCollection(a, b);
    }
}
