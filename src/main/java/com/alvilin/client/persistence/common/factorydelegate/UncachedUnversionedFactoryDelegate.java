/*
 * Offers the same lookup methods as the cached delegate, but sends every call straight to the
 * inherited server lookups and ignores the useCache flag; single lookups record a circumvention.
 * The cache maintenance methods do nothing and isUpToDate always answers true. Callers can treat
 * both delegates alike, while canUseCache tells them that no cache exists.
 */
package com.alvilin.client.persistence.common.factorydelegate;

import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.core.AlraNoException;

import java.util.Collection;
import java.util.Map;

/**
 * Factory delegate for unversioned objects that are never cached: every lookup goes to the
 * server, and objects are always taken as up to date.
 */
public class UncachedUnversionedFactoryDelegate<T extends POType<T>, P extends AbstractPO<T> & UnversionedPO>
    extends UnversionedFactoryDelegate<T, P>
{
    public UncachedUnversionedFactoryDelegate(T poType)
    {
        super(poType);
    }

    public P findByPrimaryKey(ID<T> id, boolean useCache) throws AlraNoException
    {
        recordCacheCircumvent(id, null);
        return findByPrimaryKey(id);
    }

    public P findQuietlyByPrimaryKey(ID<T> id, boolean useCache) throws AlraNoException
    {
        recordCacheCircumvent(id, null);
        return findQuietlyByPrimaryKey(id);
    }

    public Map<ID<T>, P> findByPrimaryKeys(Collection<ID<T>> ids, boolean useCache) throws AlraNoException
    {
        // No statistic is recorded for batch lookups, which matches the cached delegate when it
        // skips the cache.
        return findByPrimaryKeys(ids);
    }

    public P findByName(String name, boolean useCache) throws AlraNoException
    {
        recordCacheCircumvent(getPOType(), name);
        return findByName(name);
    }

    public boolean isUpToDate(P po) throws AlraNoException
    {
        return true;
    }

    /**
     * Leaves the map unchanged, since every object counts as current here.
     */
    public void retainIfUpToDate(Map<ID<T>, P> pos) throws AlraNoException
    {
    }

    public void addToCache(P po)
    {
    }

    public void addToCache(Collection<P> pos)
    {
    }

    public boolean canUseCache()
    {
        return false;
    }

    public void removeFromCache(ID<T> poId)
    {
    }

    public void resetPoCache()
    {
    }
}
