/*
 * Keeps each live lookup cache of version summary ids in step with snapshot changes. serverLookup
 * reads a missing id inside read access to the key's snapshot. Every constructed instance
 * registers itself in a static list of weak references. The static change calls walk that list and
 * update or drop the same (snapshot, item) key in every instance still alive.
 */
package com.alvilin.client.persistence.cache;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.TWUUID;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Caches the version summary id of an item in a snapshot, keyed by (snapshot id, item id).
 * Snapshot writers report changes through the static itemAddedOrModified and itemDeleted calls.
 */
public class VersionSummaryIdLookup extends FIFOCachedServerResultWithLookaside<Pair<ID, ID>, TWUUID>
{
    /**
     * Weak references let unused lookups be collected; liveInstances prunes the cleared entries.
     */
    private static final List<WeakReference<VersionSummaryIdLookup>> instances = new ArrayList<WeakReference<VersionSummaryIdLookup>>();

    public VersionSummaryIdLookup()
    {
        this(4096);
    }

    public VersionSummaryIdLookup(int capacity)
    {
        super("VersionSummaryId", capacity);
        // The shared list is guarded by its own monitor, since instances may be built while
        // another thread reports changes.
        synchronized (instances)
        {
            instances.add(new WeakReference<VersionSummaryIdLookup>(this));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public TWUUID serverLookup(Pair<ID, ID> key)
    {
        // The key pair holds the snapshot id first and the item id second.
        final ID<POType.Snapshot> snapshotId = POType.Snapshot.cast(key.getFirst());
        final ID itemId = key.getSecond();
        try
        {
            // The callable runs inside read access for this snapshot, so getThreadSnapshotContext
            // inside it sees that snapshot.
            return VersionedAccess.get().readAccess(VersioningContext.forSnapshot(snapshotId), new AlraNoCallable<TWUUID, AlraNoException>()
            {
                public TWUUID call() throws AlraNoException
                {
                    POVersionSummary summary = VersionedAccess.get().getThreadSnapshotContext().getPOVersionSummary(itemId);
                    return summary == null ? null : summary.getVersionSummaryId();
                }
            });
        }
        catch (AlraNoException e)
        {
            // serverLookup declares no checked exception, so the failure is rethrown unchecked.
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

    private static List<VersionSummaryIdLookup> liveInstances()
    {
        // Returning a copy lets callers update caches without holding the list lock.
        List<VersionSummaryIdLookup> rc = new ArrayList<VersionSummaryIdLookup>();
        synchronized (instances)
        {
            for (Iterator<WeakReference<VersionSummaryIdLookup>> it = instances.iterator(); it.hasNext();)
            {
                VersionSummaryIdLookup lookup = it.next().get();
                // A cleared reference means that lookup was collected, so its entry is dropped.
                if (lookup == null)
                    it.remove();
                else
                    rc.add(lookup);
            }
        }
        return rc;
    }

    public static void itemAddedOrModified(ID<POType.Snapshot> snapshotId, ID id, TWUUID versionSummaryId)
    {
        Pair<ID, ID> key = new Pair<ID, ID>(snapshotId, id);
        for (VersionSummaryIdLookup lookup : liveInstances())
        {
            // A null id evicts the key rather than storing null.
            if (versionSummaryId == null)
                lookup.remove(key);
            else
                lookup.add(key, versionSummaryId);
        }
    }

    public static void itemDeleted(ID<POType.Snapshot> snapshotId, ID id)
    {
        Pair<ID, ID> key = new Pair<ID, ID>(snapshotId, id);
        for (VersionSummaryIdLookup lookup : liveInstances())
            lookup.remove(key);
    }
}
