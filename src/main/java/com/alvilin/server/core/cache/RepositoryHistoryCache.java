/*
 * Singleton repository cache mapping a project ID to its repository history entries, which are
 * loaded through RepositoryHistoryFactory; checked lookup failures become AlraNoRuntimeException.
 */
package com.alvilin.server.core.cache;

import com.alvilin.client.persistence.RepositoryHistory;
import com.alvilin.client.persistence.RepositoryHistoryFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;

import java.util.List;

import org.apache.log4j.Logger;

public class RepositoryHistoryCache extends RepositoryDataCache<ID<POType.Project>, List<RepositoryHistory>> {
    private static final Logger logger = Logger.getLogger(RepositoryHistoryCache.class);

    private static final String CACHE_NAME = "RepositoryHistory";
    private static final String CACHE_DESCRIPTION = "Caches repository history entries by project ID";

    private static RepositoryHistoryCache instance = null;

    public static synchronized RepositoryHistoryCache getInstance() {
        if (instance == null) {
            instance = new RepositoryHistoryCache();
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only creator; each construction adds a reset listener in
     * RepositoryDataCache, so a single instance keeps that list from growing.
     */
    private RepositoryHistoryCache() {
        super(CACHE_NAME, CACHE_DESCRIPTION);
    }

    public List<RepositoryHistory> loadCacheData(String key, ID<POType.Project> projectId) {
        try {
            return RepositoryHistoryFactory.getInstance().findByProjectId(projectId);
        } catch (AlraNoException e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

    /**
     * Totals the history entries over all cached projects rather than counting the projects.
     */
    protected int getCacheSize() {
        int size = 0;
        for (List<RepositoryHistory> list : cache.values()) {
            size += list.size();
        }
        return size;
    }
}
