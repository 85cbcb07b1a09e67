package com.gartaro.langutil.collections.primitive;

import java.util.HashMap;
import java.util.Map;

/**
 * A map from objects to int values, where a key the map does not hold reads as 0.
 */
public class ObjectIntHashMap<K>
{
    private final Map<K, Integer> map = new HashMap<K, Integer>();

    /** The value for key, or 0 when the map holds none. */
    public int get(K key)
    {
        Integer value = map.get(key);
        // A missing key and a key mapped to 0 both read as 0. This class cannot tell them apart.
        return value == null ? 0 : value.intValue();
    }

    /** Maps key to value; returns the value it replaced, or 0. */
    public int put(K key, int value)
    {
        // Returns 0 both for a new key and for a key that held 0.
        Integer old = map.put(key, value);
        return old == null ? 0 : old.intValue();
    }

    public int size()
    {
        return map.size();
    }

    public void clear()
    {
        map.clear();
    }
}
