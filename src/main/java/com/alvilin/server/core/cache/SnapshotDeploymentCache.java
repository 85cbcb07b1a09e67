package com.alvilin.server.core.cache;

import com.alvilin.client.persistence.Deployment;
import com.alvilin.client.persistence.DeploymentFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * This cache caches deployment data by snapshot ID
 */
public class SnapshotDeploymentCache extends RepositoryDataCache<ID<POType.Snapshot>, List<Deployment>> {

    /**
     * Class Logger
     */
    private static final Logger logger = Logger.getLogger(SnapshotDeploymentCache.class);

    /**
     * Constants related to identifying this cache instance
     */
    private static final String CACHE_NAME = "DeploymentsBySnapshot";
    private static final String CACHE_DESCRIPTION = "Caches deployment objects by snapshot ID";

    /**
     * Singleton instance handle
     */
    private static SnapshotDeploymentCache instance;

    /**
     * Singleton creator -- only one cache instance
     *
     * @return singleton instance of this cache
     */
    public static synchronized SnapshotDeploymentCache getInstance() {
        // Synchronized lazy creation keeps exactly one instance per class loader.
        if (instance == null) {
            instance = new SnapshotDeploymentCache();
        }
        return instance;
    }

    /**
     * Private constructor -- requires superclass set-up with name and
     * description
     */
    private SnapshotDeploymentCache() {
        super(CACHE_NAME, CACHE_DESCRIPTION);
    }

    /**
     * This method instructs this cache to load the data for a given cache key.
     *
     * @param cacheName the name to identify the cache instance
     * @param key the ID&lt;Snapshot&gt; of the snapshot for which to load the
     * data
     * @return the deployments found for the snapshot
     */
    @Override
    public List<Deployment> loadCacheData(String cacheName, ID<POType.Snapshot> key) {

        // Checked AlraNoException is rethrown unchecked, because loadCacheData declares no
        // checked exceptions.
        try {
            // An unknown snapshot yields whatever findBySnapshotId returns; that value is stored
            // as the cache entry for the key.
            return DeploymentFactory.getInstance().findBySnapshotId(key);
        } catch (AlraNoException twex) {
            // Convert to a runtime exception
            throw AlraNoRuntimeException.asAlraNoRuntimeException(twex);
        }
    }

    /**
     * This method computes and returns the total size of the cache
     *
     * @return the total size of the cache
     *
     */
    protected int getCacheSize() {

        // Sums list lengths across all snapshots, so one snapshot with 5 deployments counts as 5,
        // not 1.
        int size = 0;
        for(List<Deployment> list : cache.values()) {
            size += list.size();
        }
        return size;
    }
}
