package com.alvilin.client.persistence.cache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that holds at most a fixed number of entries and drops the oldest inserted entry when a
 * new one would exceed that number.
 */
public class FIFOCache<K, V> extends LinkedHashMap<K, V>
{
    /**
     * The class is Serializable through LinkedHashMap, so it keeps a fixed serial version.
     */
    private static final long serialVersionUID = 1L;

    private final int maxEntries;

    public FIFOCache(int maxEntries)
    {
        // The starting table size is clamped to 1..1024 entries and scaled for the 0.75 load
        // factor. For example, 4096 gives 1024 * 4 / 3 + 1 = 1366. False keeps insertion order, so
        // reads do not refresh an entry.
        super(Math.min(Math.max(maxEntries, 1), 1024) * 4 / 3 + 1, 0.75f, false);
        this.maxEntries = maxEntries;
    }

    /**
     * @param maxEntries the most entries the map keeps
     * @param synchronize true for a map that several threads may share
     */
    public static <K, V> Map<K, V> createFIFOCache(int maxEntries, boolean synchronize)
    {
        Map<K, V> map = new FIFOCache<K, V>(maxEntries);
        return synchronize ? Collections.synchronizedMap(map) : map;
    }

    /**
     * A map that several threads may share (the factories holding these caches are singletons).
     */
    public static <K, V> Map<K, V> createFIFOCache(int maxEntries)
    {
        return createFIFOCache(maxEntries, true);
    }

    public int getMaxEntries()
    {
        return maxEntries;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
    {
        // Runs after each put. A maxEntries of 0 or less drops every entry as soon as it is added.
        return size() > maxEntries;
    }
}
