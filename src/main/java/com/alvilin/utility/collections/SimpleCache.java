/*
 * Keeps values and their expiry instants in two parallel maps, guarded by the instance lock.
 * Expired entries are purged lazily by get, containsKey and entrySet, never by put or remove.
 * AbstractMap's size and isEmpty go through entrySet, so they count only live entries.
 */
package com.alvilin.utility.collections;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A thread-safe map whose entries expire a fixed time (in milliseconds) after they were put.
 */
public class SimpleCache<K, V> extends AbstractMap<K, V>
{
    private final long timeToLive;
    private final Map<K, V> values = new HashMap<K, V>();
    private final Map<K, Long> expiry = new HashMap<K, Long>();

    public SimpleCache(long timeToLiveMillis)
    {
        this.timeToLive = timeToLiveMillis;
    }

    private void purge()
    {
        long now = System.currentTimeMillis();
        for (java.util.Iterator<Map.Entry<K, Long>> it = expiry.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry<K, Long> e = it.next();
            // An entry whose expiry equals now already counts as expired. A time to live of 0
            // therefore drops a value on the next read within the same millisecond.
            if (e.getValue().longValue() <= now)
            {
                values.remove(e.getKey());
                it.remove();
            }
        }
    }

    public synchronized V put(K key, V value)
    {
        // Putting a key again restarts its time to live.
        expiry.put(key, Long.valueOf(System.currentTimeMillis() + timeToLive));
        return values.put(key, value);
    }

    public synchronized V get(Object key)
    {
        purge();
        return values.get(key);
    }

    public synchronized boolean containsKey(Object key)
    {
        purge();
        return values.containsKey(key);
    }

    public synchronized V remove(Object key)
    {
        expiry.remove(key);
        return values.remove(key);
    }

    public synchronized void clear()
    {
        expiry.clear();
        values.clear();
    }

    public synchronized Set<Map.Entry<K, V>> entrySet()
    {
        purge();
        // Returns a snapshot copy, so iterating it needs no lock and changes to it never reach the
        // cache.
        return new HashSet<Map.Entry<K, V>>(values.entrySet());
    }
}
