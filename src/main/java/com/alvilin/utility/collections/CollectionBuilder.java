package com.alvilin.utility.collections;

import com.alvilin.utility.functions.UnaryFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds collections from other collections.
 */
public class CollectionBuilder
{
    /** A map of the values, each under the key the function gives for it, in the values' order. */
    public static <K, V> Map<K, V> buildMap(Collection<? extends V> values, UnaryFunction<? super V, ? extends K> keyFunction)
    {
        // Insertion order is kept. A null collection gives an empty map.
        Map<K, V> map = new LinkedHashMap<K, V>();
        if (values != null)
            for (V v : values)
                map.put(keyFunction.execute(v), v);
        return map;
    }

    /** The elements of the enumeration (e.g. a StringTokenizer's tokens) as a list. */
    public static <T> List<T> buildList(Enumeration<T> e)
    {
        List<T> list = new ArrayList<T>();
        // Consumes the enumeration; it is empty afterwards.
        while (e.hasMoreElements())
            list.add(e.nextElement());
        return list;
    }
}
