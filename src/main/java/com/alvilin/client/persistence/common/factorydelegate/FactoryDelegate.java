package com.alvilin.client.persistence.common.factorydelegate;

import com.alvilin.client.persistence.common.POType;

import org.apache.log4j.Logger;

/**
 * Common part of the factory delegates: the cache statistics they record and the reset of their
 * cache of persistent objects.
 */
public abstract class FactoryDelegate<T extends POType<T>>
{
    private static final Logger logCat = Logger.getLogger(FactoryDelegate.class);

    /** Empties this delegate's cache of persistent objects. */
    public abstract void resetPoCache();

    /** A lookup by id (name null) or by type and name was answered from the cache. */
    public void recordCacheHit(Object key, String name)
    {
        // The check keeps the message string from being built when debug logging is off.
        if (logCat.isDebugEnabled())
            logCat.debug("PO cache hit: " + key + (name == null ? "" : " name=" + name));
    }

    /** A lookup was not in the cache and went to the server. */
    public void recordCacheMiss(Object key, String name)
    {
        if (logCat.isDebugEnabled())
            logCat.debug("PO cache miss: " + key + (name == null ? "" : " name=" + name));
    }

    /** A lookup went to the server without consulting the cache. */
    public void recordCacheCircumvent(Object key, String name)
    {
        if (logCat.isDebugEnabled())
            logCat.debug("PO cache circumvented: " + key + (name == null ? "" : " name=" + name));
    }
}
