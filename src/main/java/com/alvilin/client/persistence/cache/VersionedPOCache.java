package com.alvilin.client.persistence.cache;

import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.versioning.VersioningContext;

import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Cache of versioned persistent objects for a factory, keyed by snapshot context and id (and by
 * snapshot context and name when asked). Only snapshot contexts are cached: their content never
 * changes, while a branch tip does. Objects are cloned going in and coming out, so callers can
 * change what they get without touching the cache. One instance serves one factory (one PO type),
 * because names are only unique within a type.
 */
public class VersionedPOCache<T extends POType.WithUUID<T>, P extends AbstractPO<T> & VersionedPO>
{
    private static final Logger log = Logger.getLogger(VersionedPOCache.class);

    public static final int DEFAULT_CAPACITY = 1024;

    private final Map<Key, P> byId;
    private final Map<Key, P> byName;

    public VersionedPOCache()
    {
        this(DEFAULT_CAPACITY);
    }

    public VersionedPOCache(int capacity)
    {
        // Both maps are synchronized but evict on their own, so a name entry can outlive or
        // predate its id entry.
        byId = FIFOCache.createFIFOCache(capacity, true);
        byName = FIFOCache.createFIFOCache(capacity, true);
    }

    private static final class Key
    {
        private final VersioningContext context;
        private final Object key;

        Key(VersioningContext context, Object key)
        {
            this.context = context;
            this.key = key;
        }

        @Override
        public boolean equals(Object o)
        {
            if (!(o instanceof Key))
                return false;
            Key other = (Key) o;
            // Both fields must be non-null, since equals and hashCode dereference them. The public
            // methods check this before building a Key.
            return context.equals(other.context) && key.equals(other.key);
        }

        @Override
        public int hashCode()
        {
            // Ids and names never share a map, so an ID key and a String key cannot be confused.
            return context.hashCode() * 31 + key.hashCode();
        }
    }

    /**
     * Only snapshot contexts are cached.
     */
    public boolean canUseCache(VersioningContext context)
    {
        // A null context is not cacheable.
        return context != null && context.getType() == VersioningContext.Type.Snapshot;
    }

    public P getPO(VersioningContext context, ID<T> id)
    {
        if (!canUseCache(context) || id == null)
            return null;
        // Each read gets its own copy flagged fromCache, so callers can change it freely.
        return copy(byId.get(new Key(context, id)));
    }

    public P getPO(VersioningContext context, String name)
    {
        if (!canUseCache(context) || name == null)
            return null;
        return copy(byName.get(new Key(context, name)));
    }

    public void putPO(VersioningContext context, P po, boolean includeByName)
    {
        if (!canUseCache(context) || po == null || po.getId() == null)
            return;
        // One stored copy is shared by both maps. If the copy fails, nothing is stored.
        P stored = copy(po);
        if (stored == null)
            return;
        byId.put(new Key(context, po.getId()), stored);
        // A name key is added only when asked, and only for a NamedPO whose name is non-null.
        if (includeByName && po instanceof NamedPO && ((NamedPO) po).getName() != null)
            byName.put(new Key(context, ((NamedPO) po).getName()), stored);
    }

    public void putPOs(VersioningContext context, Collection<P> pos, boolean includeByName)
    {
        if (pos == null)
            return;
        for (P po : pos)
            putPO(context, po, includeByName);
    }

    public void removePO(VersioningContext context, ID<T> id)
    {
        // This does not check canUseCache; only snapshot contexts are ever stored, so other
        // contexts simply find nothing.
        if (context == null || id == null)
            return;
        P removed = byId.remove(new Key(context, id));
        // The name comes from the stored copy, so it is the name the entry was put under.
        if (removed instanceof NamedPO && ((NamedPO) removed).getName() != null)
            byName.remove(new Key(context, ((NamedPO) removed).getName()));
    }

    public void removePOs(VersioningContext context, Collection<ID<T>> ids)
    {
        if (ids == null)
            return;
        for (ID<T> id : ids)
            removePO(context, id);
    }

    public int getSize()
    {
        // Counts only the id map.
        return byId.size();
    }

    public void reset()
    {
        byId.clear();
        byName.clear();
    }

    @SuppressWarnings("unchecked")
    private P copy(P po)
    {
        if (po == null)
            return null;
        try
        {
            // a full copy (id, guid, and a diagram's model): clonePO makes a new item, without id
            P rc = (P) org.apache.commons.lang.SerializationUtils.clone(po);
            // fromCache is transient, so a fresh copy reads false until this sets it.
            rc.setFromCache(true);
            return rc;
        }
        catch (org.apache.commons.lang.SerializationException e)
        {
            log.warn("Could not copy " + po.getId() + " for the cache", e);
            // A failed copy reads as a miss on get and stores nothing on put.
            return null;
        }
    }
}
