package com.alvilin.client.persistence.cache;

import com.alvilin.utility.predicates.BinaryPredicate;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A bounded FIFO cache in front of an expensive lookup. A lookup is answered from the cache,
 * else from the lookaside (a second, shared source, if the subclass has one), else from
 * serverLookup; a non-null result is cached. Safe for use by several threads.
 */
public abstract class FIFOCachedServerResultWithLookaside<K, V>
{
    private static final Logger log = Logger.getLogger(FIFOCachedServerResultWithLookaside.class);

    /**
     * A second source that is asked before the server.
     */
    public interface Lookaside<K, V>
    {
        V lookup(K key);
    }

    private final String name;
    private final int capacity;
    private final Map<K, V> cache;

    public FIFOCachedServerResultWithLookaside(String name, int capacity)
    {
        this.name = name;
        this.capacity = capacity;
        // The FIFOCache itself is unsynchronized, so every method below locks on it.
        this.cache = new FIFOCache<K, V>(capacity);
    }

    /**
     * Computes the value for a key that is not cached.
     */
    public abstract V serverLookup(K key);

    /**
     * @return the lookaside to consult before the server, or null for none
     */
    protected Lookaside<K, V> getLookaside()
    {
        return null;
    }

    public String getName()
    {
        return name;
    }

    public int getCapacity()
    {
        return capacity;
    }

    /**
     * The cache is checked first, then the lookaside, then the server. The steps between the
     * locked calls run unlocked, so two threads missing the same key may both ask the server, and
     * the later add wins. A null result is never cached, so a missing key is asked for again on
     * every call. A lookaside hit is cached like a server result.
     */
    public V lookup(K key)
    {
        V value = cacheLookup(key);
        if (value != null)
            return value;
        Lookaside<K, V> lookaside = getLookaside();
        if (lookaside != null)
            value = lookaside.lookup(key);
        if (value == null)
            value = serverLookup(key);
        if (value != null)
            add(key, value);
        return value;
    }

    /**
     * @return the cached value, or null; never asks the server
     */
    public V cacheLookup(K key)
    {
        synchronized (cache)
        {
            // Insertion order means get does not reorder, but the lock still keeps it apart from a
            // concurrent put or eviction.
            return cache.get(key);
        }
    }

    public void add(K key, V value)
    {
        synchronized (cache)
        {
            cache.put(key, value);
        }
    }

    public void remove(K key)
    {
        synchronized (cache)
        {
            cache.remove(key);
        }
    }

    public void clear()
    {
        synchronized (cache)
        {
            cache.clear();
        }
    }

    public int size()
    {
        synchronized (cache)
        {
            return cache.size();
        }
    }

    /**
     * @return a copy of the cached keys
     */
    protected List<K> getKeys()
    {
        synchronized (cache)
        {
            // Callers walk the copy without the lock, so a key in it may already be gone when they
            // use it.
            return new ArrayList<K>(cache.keySet());
        }
    }

    /**
     * Keeps only the entries for which the predicate's execute(key, value) returns true.
     */
    public void filter(BinaryPredicate<K, V> predicate)
    {
        synchronized (cache)
        {
            // Removing through the iterator is the only structural change allowed while the entry
            // set is being walked.
            for (Iterator<Map.Entry<K, V>> it = cache.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry<K, V> entry = it.next();
                if (!test(predicate, entry.getKey(), entry.getValue()))
                    it.remove();
            }
        }
    }

    /**
     * BinaryPredicate declares no method in this checkout; its implementations declare
     * execute(key, value), which is called here by name.
     */
    private static boolean test(BinaryPredicate<?, ?> predicate, Object key, Object value)
    {
        try
        {
            // Public methods come first, so an inherited execute is found. Bridge methods are
            // skipped so that the typed execute is the one called.
            for (Method m : predicate.getClass().getMethods())
            {
                if ("execute".equals(m.getName()) && m.getParameterTypes().length == 2 && !m.isBridge())
                {
                    // Needed for a public execute on a non-public class, such as an anonymous
                    // predicate, which invoke would otherwise refuse.
                    m.setAccessible(true);
                    // A null or non-Boolean result counts as false, and the entry is dropped.
                    return Boolean.TRUE.equals(m.invoke(predicate, key, value));
                }
            }
            // Covers a non-public execute declared on the predicate's own class.
            for (Method m : predicate.getClass().getDeclaredMethods())
            {
                if ("execute".equals(m.getName()) && m.getParameterTypes().length == 2)
                {
                    m.setAccessible(true);
                    return Boolean.TRUE.equals(m.invoke(predicate, key, value));
                }
            }
        }
        catch (Exception e)
        {
            // A throwing predicate, including one wrapped by invoke, drops that entry and the walk
            // goes on.
            log.error("filter predicate failed on " + key, e);
            return false;
        }
        throw new IllegalArgumentException("Predicate " + predicate.getClass().getName() + " has no execute(key, value)");
    }

    @Override
    public String toString()
    {
        // size() takes the cache lock.
        return getClass().getSimpleName() + "[" + name + ", " + size() + "/" + capacity + "]";
    }
}
