package com.gartaro.langutil.collections.primitive;

import java.util.HashMap;
import java.util.Map;

/**
 * A map from objects to long values, where a key the map does not hold reads as 0.
 */
public class ObjectLongHashMap<K>
{
    private final Map<K, Long> map = new HashMap<K, Long>();

    /** The value for key, or 0 when the map holds none. */
    public long get(K key)
    {
        Long value = map.get(key);
        // A missing key reads as 0, the same as a stored 0. containsKey tells the two apart.
        return value == null ? 0L : value.longValue();
    }

    public boolean containsKey(K key)
    {
        return map.containsKey(key);
    }

    /** Maps key to value; returns the value it replaced, or 0. */
    public long put(K key, long value)
    {
        // Returns 0 both for a new key and for a key that held 0.
        Long old = map.put(key, value);
        return old == null ? 0L : old.longValue();
    }
}
