package com.alvilin.core.cache;

import java.io.Serializable;

/**
 * The state of a cache of some server, sent between servers as a cache message. Its server field
 * tells which side sent it ("S" for the servlet side, "E" for the engine side). Reset and the
 * on/off switch do nothing here: they are requested of the owning server by cache messages.
 */
public class RemoteCache implements Cache, Serializable
{
    /**
     * Receivers on other servers deserialize this class, so its fields and this UID must match on
     * both sides.
     */
    private static final long serialVersionUID = 1L;

    private final String server;
    private final String name;
    private final String description;
    private final String info;
    private final int accessCount;
    private final int uncachedCount;
    private final long lastAccessed;
    private final boolean cacheOn;

    /**
     * The values are copied once, so later changes to the cache are not seen here.
     */
    public RemoteCache(String server, Cache cache)
    {
        this.server = server;
        this.name = cache.getName();
        this.description = cache.getDescription();
        this.info = cache.getInfo();
        this.accessCount = cache.getAccessCount();
        this.uncachedCount = cache.getUncachedCount();
        this.lastAccessed = cache.getLastAccessed();
        this.cacheOn = cache.isCacheOn();
    }

    public String getServer()
    {
        return server;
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
        return info;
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

    /**
     * Left empty so pages can handle remote and local caches alike; the request itself goes out as
     * a cache message.
     */
    public void setCacheOn(boolean on)
    {
    }

    public void resetCache()
    {
    }
}
