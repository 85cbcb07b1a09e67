package com.gartaro.langutil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Null-safe equality tests.
 */
public final class EqualityUtils
{
    private EqualityUtils()
    {
    }

    /**
     * True when both are null or a.equals(b).
     */
    public static boolean objectsEqual(Object a, Object b)
    {
        // Identity also covers both being null.
        if (a == b)
            return true;
        if (a == null || b == null)
            return false;
        return a.equals(b);
    }

    /**
     * True when both collections hold the same elements the same number of times, whatever
     * their order. A null collection counts as an empty one.
     */
    public static boolean unorderedCollectionsEqual(Collection<?> a, Collection<?> b)
    {
        int sizeA = a == null ? 0 : a.size();
        int sizeB = b == null ? 0 : b.size();
        if (sizeA != sizeB)
            return false;
        // Equal sizes of zero cover two nulls, a null and an empty collection, and two empties.
        if (sizeA == 0)
            return true;

        Map<Object, Integer> counts = new HashMap<Object, Integer>();
        for (Object o : a)
        {
            Integer count = counts.get(o);
            counts.put(o, count == null ? 1 : count + 1);
        }
        for (Object o : b)
        {
            Integer count = counts.get(o);
            // An element of b that is missing or already used up means the counts differ. Example:
            // [x, x, y] against [x, y, y] fails at the second y.
            if (count == null)
                return false;
            if (count == 1)
                counts.remove(o);
            else
                counts.put(o, count - 1);
        }
        // Equal sizes with every b matched should leave this empty; the check confirms it.
        return counts.isEmpty();
    }
}
