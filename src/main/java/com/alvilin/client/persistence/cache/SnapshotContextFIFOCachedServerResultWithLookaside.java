/*
 * Keeps a static registry of every cache created by a subclass. The registry holds weak
 * references, so a registered cache can still be garbage collected. The constructor adds each new
 * instance to that registry. itemAddedOrModified and itemDeleted pass the change to each live
 * cache's subclass hook; if a hook throws a RuntimeException, only that cache is cleared.
 * removeSnapshot removes, from each live cache, the keys whose getContext equals the snapshot's
 * context. liveInstances prunes collected references and copies the survivors under the lock, so
 * hooks run without holding it.
 */
package com.alvilin.client.persistence.cache;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A FIFO cache whose entries belong to versioning contexts. Every instance is told, through the
 * static itemAddedOrModified, itemDeleted and removeSnapshot calls, when an item of a context
 * changes or a snapshot goes away, and drops or patches its entries.
 */
public abstract class SnapshotContextFIFOCachedServerResultWithLookaside<K, V> extends FIFOCachedServerResultWithLookaside<K, V>
{
    private static final Logger log = Logger.getLogger(SnapshotContextFIFOCachedServerResultWithLookaside.class);

    /**
     * Guarded by its own monitor; entries whose referent has been collected are removed lazily by
     * liveInstances.
     */
    private static final List<WeakReference<SnapshotContextFIFOCachedServerResultWithLookaside<?, ?>>> instances =
        new ArrayList<WeakReference<SnapshotContextFIFOCachedServerResultWithLookaside<?, ?>>>();

    public SnapshotContextFIFOCachedServerResultWithLookaside(String name, int capacity)
    {
        super(name, capacity);
        // Registration happens in this constructor, so the instance can receive notifications
        // before any subclass constructor body has run.
        synchronized (instances)
        {
            instances.add(new WeakReference<SnapshotContextFIFOCachedServerResultWithLookaside<?, ?>>(this));
        }
    }

    /**
     * @return the context the entry for key belongs to
     */
    protected abstract VersioningContext getContext(K key);

    /**
     * An item of context was added or changed.
     */
    protected abstract void handleItemAddedOrModified(VersioningContext context, ID id);

    /**
     * An item of context was deleted.
     */
    protected abstract void handleItemDeleted(VersioningContext context, ID id);

    /**
     * Returns a snapshot list of strong references, so callers iterate it outside the lock and the
     * caches stay reachable for the duration of the loop.
     */
    private static List<SnapshotContextFIFOCachedServerResultWithLookaside<?, ?>> liveInstances()
    {
        List<SnapshotContextFIFOCachedServerResultWithLookaside<?, ?>> rc = new ArrayList<SnapshotContextFIFOCachedServerResultWithLookaside<?, ?>>();
        synchronized (instances)
        {
            for (Iterator<WeakReference<SnapshotContextFIFOCachedServerResultWithLookaside<?, ?>>> it = instances.iterator(); it.hasNext();)
            {
                SnapshotContextFIFOCachedServerResultWithLookaside<?, ?> cache = it.next().get();
                if (cache == null)
                    it.remove();
                else
                    rc.add(cache);
            }
        }
        return rc;
    }

    public static void itemAddedOrModified(VersioningContext context, ID id)
    {
        for (SnapshotContextFIFOCachedServerResultWithLookaside<?, ?> cache : liveInstances())
        {
            // Only RuntimeException is caught. An Error propagates and stops the loop, and caches
            // later in the list are not notified.
            try
            {
                cache.handleItemAddedOrModified(context, id);
            }
            catch (RuntimeException e)
            {
                log.warn("Clearing cache " + cache.getName() + " after failed update for " + id, e);
                cache.clear();
            }
        }
    }

    public static void itemDeleted(VersioningContext context, ID id)
    {
        for (SnapshotContextFIFOCachedServerResultWithLookaside<?, ?> cache : liveInstances())
        {
            try
            {
                cache.handleItemDeleted(context, id);
            }
            catch (RuntimeException e)
            {
                log.warn("Clearing cache " + cache.getName() + " after failed delete of " + id, e);
                cache.clear();
            }
        }
    }

    /**
     * Drops, from every cache, the entries of the snapshot's context.
     */
    public static void removeSnapshot(ID<POType.Snapshot> snapshotId)
    {
        // The snapshot's context is computed once and then compared against every key of every
        // live cache.
        VersioningContext context = VersioningContext.forSnapshot(snapshotId);
        for (SnapshotContextFIFOCachedServerResultWithLookaside<?, ?> cache : liveInstances())
            cache.removeContext(context);
    }

    /**
     * Iterates a copied key list from getKeys, so calling remove does not disturb the iteration. A
     * key added after the copy was taken is not checked. An exception from getContext is not
     * caught here, so it also stops removeSnapshot for the remaining caches.
     */
    private void removeContext(VersioningContext context)
    {
        for (K key : getKeys())
        {
            if (context.equals(getContext(key)))
                remove(key);
        }
    }
}
