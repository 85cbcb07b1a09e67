/*
 * Puts an id-keyed map in front of the server lookups inherited from UnversionedFactoryDelegate. A
 * lookup with useCache true asks cached, which returns an entry only after isUpToDate confirms it
 * and drops stale ones, and then records a hit or a miss. On a miss, or with useCache false, the
 * lookup calls the one-argument server method and stores the result through addToCache. The map is
 * a ConcurrentHashMap, so it can be read and written from several threads.
 */
package com.alvilin.client.persistence.common.factorydelegate;

import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.UpToDateCheckResult;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.mixin.VersionNumberedPO;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Factory delegate for unversioned objects kept in a cache by id. A cached object is used only
 * while the server confirms it is the latest version (objects without a version number are
 * always taken as current).
 */
public class CachedUnversionedFactoryDelegate<T extends POType<T>, P extends AbstractPO<T> & UnversionedPO>
    extends UnversionedFactoryDelegate<T, P>
{
    private final Map<ID<T>, P> cache = new ConcurrentHashMap<ID<T>, P>();

    public CachedUnversionedFactoryDelegate(T poType)
    {
        super(poType);
    }

    /**
     * Returns null when id is absent or stale, and removes a stale entry. For version-numbered
     * objects the up-to-date check calls the server, so even a hit costs a round trip.
     */
    private P cached(ID<T> id) throws AlraNoException
    {
        P po = cache.get(id);
        if (po != null && !isUpToDate(po))
        {
            cache.remove(id);
            po = null;
        }
        return po;
    }

    public P findByPrimaryKey(ID<T> id, boolean useCache) throws AlraNoException
    {
        if (useCache)
        {
            P po = cached(id);
            if (po != null)
            {
                recordCacheHit(id, null);
                return po;
            }
            recordCacheMiss(id, null);
        }
        else
            recordCacheCircumvent(id, null);
        // The result is cached even when useCache was false, so a call that bypasses the cache
        // still refreshes the entry for later callers.
        P po = findByPrimaryKey(id);
        addToCache(po);
        return po;
    }

    public P findQuietlyByPrimaryKey(ID<T> id, boolean useCache) throws AlraNoException
    {
        if (useCache)
        {
            P po = cached(id);
            if (po != null)
            {
                recordCacheHit(id, null);
                return po;
            }
            recordCacheMiss(id, null);
        }
        else
            recordCacheCircumvent(id, null);
        // A null result is not cached, since addToCache ignores null, so the server is asked again
        // the next time.
        P po = findQuietlyByPrimaryKey(id);
        addToCache(po);
        return po;
    }

    /**
     * Fetches all missing ids in one server call. Hits go into the result first, in input order,
     * and loaded entries follow; for example, ids [a, b, c] with only b cached give b, then a and
     * c in the order of the loaded map.
     */
    public Map<ID<T>, P> findByPrimaryKeys(Collection<ID<T>> ids, boolean useCache) throws AlraNoException
    {
        Map<ID<T>, P> result = new LinkedHashMap<ID<T>, P>();
        List<ID<T>> missing = new ArrayList<ID<T>>();
        for (ID<T> id : ids)
        {
            P po = useCache ? cached(id) : null;
            if (po != null)
            {
                recordCacheHit(id, null);
                result.put(id, po);
            }
            else
            {
                // With useCache false no statistic is recorded per id, unlike the single lookups,
                // which record a circumvention.
                if (useCache)
                    recordCacheMiss(id, null);
                missing.add(id);
            }
        }
        if (!missing.isEmpty())
        {
            Map<ID<T>, P> loaded = findByPrimaryKeys(missing);
            result.putAll(loaded);
            addToCache(loaded.values());
        }
        return result;
    }

    /**
     * Scans all cached values, since the map is keyed by id, not by name. The first value with an
     * equal name that is still up to date wins. A null name skips the scan.
     */
    public P findByName(String name, boolean useCache) throws AlraNoException
    {
        if (useCache && name != null)
        {
            for (P po : cache.values())
            {
                if (name.equals(nameOf(po)) && isUpToDate(po))
                {
                    recordCacheHit(getPOType(), name);
                    return po;
                }
            }
            recordCacheMiss(getPOType(), name);
        }
        else
            recordCacheCircumvent(getPOType(), name);
        P po = findByName(name);
        addToCache(po);
        return po;
    }

    /**
     * Reflection finds a public getName on any object. If there is none, or if it throws, the
     * result is null and the object matches no name.
     */
    private static String nameOf(Object po)
    {
        try
        {
            Object name = po.getClass().getMethod("getName").invoke(po);
            return name == null ? null : name.toString();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Objects that are not version numbered count as current without a server call. For the rest,
     * the server says whether the held version, loaded at the recorded time, is still the latest.
     */
    public boolean isUpToDate(P po) throws AlraNoException
    {
        if (!(po instanceof VersionNumberedPO))
            return true;
        VersionNumberedPO vpo = (VersionNumberedPO) po;
        UpToDateCheckResult result = PersistenceServicesDelegateFactory.getInstance().newInstance()
                .isLatestVersion(VersioningContext.none(), po.getId(), vpo.getVersion(), vpo.getTimeLoadedFromServer());
        return result.isUpToDate();
    }

    /**
     * Stale entries are removed from both the given map and the cache. The iterator's remove lets
     * the map change while it is being walked.
     */
    public void retainIfUpToDate(Map<ID<T>, P> pos) throws AlraNoException
    {
        for (Iterator<Map.Entry<ID<T>, P>> it = pos.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry<ID<T>, P> e = it.next();
            if (!isUpToDate(e.getValue()))
            {
                cache.remove(e.getKey());
                it.remove();
            }
        }
    }

    /**
     * Null objects and objects without an id are skipped. An existing entry for the same id is
     * replaced.
     */
    public void addToCache(P po)
    {
        if (po != null && po.getId() != null)
            cache.put(po.getId(), po);
    }

    public void addToCache(Collection<P> pos)
    {
        for (P po : pos)
            addToCache(po);
    }

    public boolean canUseCache()
    {
        return true;
    }

    public void removeFromCache(ID<T> poId)
    {
        cache.remove(poId);
    }

    public void resetPoCache()
    {
        cache.clear();
    }
}
