package com.alvilin.servlet.util;

import com.alvilin.core.cache.GenericCache;
import com.alvilin.core.cache.GenericCacheSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A cache of the servlet layer: it loads its own misses (it is its own source) and registers
 * itself with the CacheManager under its name when built, so CacheManager.getCache(name) finds it
 * and the cache pages can reset or switch it.
 */
public abstract class ServletCache<K, V> extends GenericCache<K, V> implements GenericCacheSource<K, V>
{
    public static final String fileVersion = "#%#Id#%#";

    private static final long serialVersionUID = 1L;

    /**
     * Added to the base class counts, so reads that bypass getCacheData still show in the
     * statistics.
     */
    private volatile int extraAccessCount;
    private volatile int extraUncachedCount;

    protected ServletCache(String name, String description)
    {
        super(name, description);
        // The cache is its own source, so every miss goes to loadCacheData. Registering it lets
        // CacheManager.getCache(name) return this instance.
        setSource(this);
        CacheManager.registerCache(this);
    }

    /** Loads the value of a key the cache does not hold. */
    public abstract V loadCacheData(String cacheName, K key);

    /** Counts one lookup made outside getCacheData (e.g. a read of the whole cache). */
    protected void access()
    {
        extraAccessCount++;
    }

    /** Counts one lookup made outside getCacheData that had to go to the source. */
    protected void uaccess()
    {
        extraUncachedCount++;
    }

    /** A copy of every value now held. */
    public List<V> getAllCacheData()
    {
        // A snapshot: later changes to the cache do not show in the returned list.
        return new ArrayList<V>(cache.values());
    }

    @Override
    public int getAccessCount()
    {
        return super.getAccessCount() + extraAccessCount;
    }

    @Override
    public int getUncachedCount()
    {
        return super.getUncachedCount() + extraUncachedCount;
    }
}
