package com.alvilin.core.cache;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache of values by key, filled on demand from its {@link GenericCacheSource}. Subclasses may
 * fill it up front in {@link #doInitCache()}. While the cache is off every lookup goes to the
 * source.
 */
public class GenericCache<K, V> implements Cache, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * ConcurrentHashMap takes no null keys or values, which is why getCacheData never stores a
     * null key or value.
     */
    protected final Map<K, V> cache = new ConcurrentHashMap<K, V>();

    private final String name;
    private final String description;
    /**
     * Not serialized: after deserialization there is no source and every miss returns null until
     * setSource is called.
     */
    private transient GenericCacheSource<K, V> source;
    private volatile boolean cacheOn = true;
    private volatile boolean initialized;
    private volatile int accessCount;
    private volatile int uncachedCount;
    private volatile long lastAccessed;

    public GenericCache(String name, String description)
    {
        this.name = name;
        this.description = description;
    }

    public void setSource(GenericCacheSource<K, V> source)
    {
        this.source = source;
    }

    public GenericCacheSource<K, V> getSource()
    {
        return source;
    }

    /** Fills the cache through {@link #doInitCache()} and marks it initialized. */
    public synchronized void initCache()
    {
        doInitCache();
        initialized = true;
    }

    /** Fills the cache up front; nothing by default. */
    protected void doInitCache()
    {
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    /** The value for the key, loaded from the source (and kept, while the cache is on) on a miss. */
    public V getCacheData(K key)
    {
        accessCount++;
        lastAccessed = System.currentTimeMillis();
        // A null key skips the map and goes straight to the source, counted as uncached.
        if (cacheOn && key != null)
        {
            V value = cache.get(key);
            if (value != null)
                return value;
        }
        // Misses, null keys and lookups while the cache is off all count as uncached.
        uncachedCount++;
        if (source == null)
            return null;
        V value = source.loadCacheData(name, key);
        // A null value from the source is not kept, so each lookup of that key goes to the source
        // again.
        if (cacheOn && key != null && value != null)
            putCacheData(key, value);
        return value;
    }

    protected void putCacheData(K key, V value)
    {
        cache.put(key, value);
    }

    /** Empties the cache; it is filled again on next use. */
    public void resetCache()
    {
        // Goes through doResetCache, so a subclass override also changes setCacheOn(false).
        doResetCache();
    }

    /** Drops the entry of one key. */
    public void resetCache(Object key)
    {
        // A null key resets the whole cache.
        if (key == null)
            resetCache();
        else
            cache.remove(key);
    }

    protected void doResetCache()
    {
        cache.clear();
        // isInitialized reports a reset cache as not filled; doInitCache is not run again here.
        initialized = false;
    }

    protected int getCacheSize()
    {
        return cache.size();
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getInfo()
    {
        return getCacheSize() + " entries";
    }

    public int getAccessCount()
    {
        return accessCount;
    }

    public int getUncachedCount()
    {
        return uncachedCount;
    }

    public long getLastAccessed()
    {
        return lastAccessed;
    }

    public boolean isCacheOn()
    {
        return cacheOn;
    }

    /** Turning the cache off also empties it. */
    public void setCacheOn(boolean on)
    {
        // Set before the reset, so lookups that start after it no longer store values that the
        // reset would have to remove. Turning on does not fill the cache.
        this.cacheOn = on;
        if (!on)
            doResetCache();
    }

    public String toString()
    {
        return getClass().getName() + "[" + name + "]";
    }
}
