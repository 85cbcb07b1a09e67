/*
 * Maps each persisted type to the cache names listed in the server's persistence-service handler
 * configuration. Whenever an object of that type is saved or removed, it resets those caches by
 * name. The map is built once in the constructor and is only read afterwards.
 */
package com.alvilin.server;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.PersistenceServiceHandlerConfig;
import com.alvilin.server.core.cache.ServerCacheManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Resets the caches configured for a persisted type whenever an object of that type is saved or removed.
 *
 */
public class NotifyCacheUpdateManager implements UpdateManager {

    private static final Logger log = Logger.getLogger(NotifyCacheUpdateManager.class);

    /**
     * Types with no configured caches get an empty list, while types absent from the configuration
     * have no entry at all.
     */
    private final Map<POType<?>, List<String>> cachesToNotifyByType;

    public NotifyCacheUpdateManager() {
        PersistenceServiceHandlerConfig[] handlerConfigs =
            TWConfiguration.getInstance().getServer().getPersistenceService().getHandler();
        cachesToNotifyByType = CollectionsFactory.newHashMapToFit(handlerConfigs.length);
        // If two handlers name the same type, the later handler's caches replace the earlier
        // one's.
        for (PersistenceServiceHandlerConfig handlerConfig : handlerConfigs) {
            String[] cachesToNotify = handlerConfig.getJmsCacheToNotifyOnUpdate();
            if (cachesToNotify == null) {
                cachesToNotifyByType.put(POType.fromName(handlerConfig.getType()), Collections.<String>emptyList());
            } else {
                cachesToNotifyByType.put(POType.fromName(handlerConfig.getType()), Arrays.asList(cachesToNotify));
            }
        }
    }

    public boolean isUpToDateCheckNeeded(POType<?> type, long lastTimeLoadedFromServer) {
        // Always true, whatever the type or load time.
        return true;
    }

    public void objectSaved(ID<POType<?>> id) {
        if (log.isDebugEnabled()) {
            log.debug("objectSave() called.");
        }
        notifyCaches(id);
    }

    public void objectRemoved(ID<POType<?>> id) {
        if (log.isDebugEnabled()) {
            log.debug("objectRemoved() called.");
        }
        notifyCaches(id);
    }

    private void notifyCaches(ID<POType<?>> id) {
        List<String> cachesToNotify = cachesToNotifyByType.get(id.getType());
        // A null list means the type had no handler, so nothing is reset.
        if (cachesToNotify != null) {
            if (log.isDebugEnabled()) {
                log.debug("Notifying cache " + Arrays.asList(cachesToNotify));
            }
            // Caches are reset one at a time, in configured order.
            for (String cacheToNotify : cachesToNotify) {
                ServerCacheManager.resetCache(cacheToNotify);
            }
        }
    }
}
