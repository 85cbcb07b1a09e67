/*
 * Singleton repository cache mapping a branch ID to its list of named snapshots, which are loaded
 * through SnapshotFactory. As a RepositoryDataCache, its resets are deferred while resets are
 * suspended.
 */
package com.alvilin.server.core.cache;

import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;

import java.util.List;

import org.apache.log4j.Logger;

public class NamedSnapshotCache extends RepositoryDataCache<ID<POType.Branch>, List<Snapshot>> {
    private static final Logger logger = Logger.getLogger(NamedSnapshotCache.class);

    private static final String CACHE_NAME = "NamedSnapshots";
    private static final String CACHE_DESCRIPTION = "Caches non-archived snapshots with non-null names by branch ID";

    private static NamedSnapshotCache instance = null;

    public static synchronized NamedSnapshotCache getInstance() {
        if (instance == null) {
            instance = new NamedSnapshotCache();
        }
        return instance;
    }

    private NamedSnapshotCache() {
        super(CACHE_NAME, CACHE_DESCRIPTION);
    }

    public List<Snapshot> loadCacheData(String key, ID<POType.Branch> branchId) {
        try {
            // Both boolean flags are passed as true; a checked failure is rethrown unchecked.
            return SnapshotFactory.getInstance().findNamedSnapshots(branchId, true, true);
        } catch (AlraNoException e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

    /**
     * Reports the number of snapshots across all branches rather than the number of branch
     * entries; two branches holding 3 and 4 snapshots give 7.
     */
    protected int getCacheSize() {
        int size = 0;
        for (List<Snapshot> list : cache.values()) {
            size += list.size();
        }
        return size;
    }
}
