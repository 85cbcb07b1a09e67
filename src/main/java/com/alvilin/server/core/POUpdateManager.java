/*
 * Reacts to saved persistence objects by resetting the server caches named in configuration for
 * the object's type, and reports every up-to-date check as needed. The outer class forwards saves
 * and removals to an inner Adapter. On construction, the Adapter reads each persistence handler
 * config and maps its type to the list of cache names to reset. A save looks up the saved ID's
 * type and resets each listed cache through ServerCacheManager, while removals do nothing. The
 * Adapter's up-to-date check calls back into its enclosing manager.
 */
package com.alvilin.server.core;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.PersistenceServiceHandlerConfig;
import com.alvilin.server.UpdateManager;
import com.alvilin.server.core.cache.ServerCacheManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * POUpdateManager resets the caches configured for a persistence type
 * (see {@link PersistenceServiceHandlerConfig}) when an object of that
 * type is saved, and always asks for "up to date" checking.
*/
public class POUpdateManager implements UpdateManager
{
    private static final Logger logCat = Logger.getLogger(POUpdateManager.class);

    private UpdateManager adapter;

    public POUpdateManager()
    {
        // Building the Adapter here reads the server configuration, so it must be available when
        // this manager is created.
        adapter = new Adapter();
    }

    public boolean isUpToDateCheckNeeded(POType<?> type, long lastTimeLoadedFromServer)
    {
        return true;
    }

    public void objectSaved(ID<POType<?>> o)
    {
        adapter.objectSaved(o);
    }

    public void objectRemoved(ID<POType<?>> o)
    {
        adapter.objectRemoved(o);
    }

    
    /**
     * Adapter that resets the caches configured for the type of a saved object.
     */
    public class Adapter implements UpdateManager
    {
        /**
         * Types absent from configuration have no entry, so saving them resets nothing. If two
         * handler configs name the same type, the later one's list replaces the earlier.
         */
        private final Map<POType<?>, List<String>> cachesToNotifyByType;

        public Adapter()
        {
            PersistenceServiceHandlerConfig[] handlerConfigs = TWConfiguration.getInstance().getServer().getPersistenceService().getHandler();
            // Sized for one entry per handler config.
            cachesToNotifyByType = CollectionsFactory.newHashMapToFit(handlerConfigs.length);
            for (PersistenceServiceHandlerConfig handlerConfig : handlerConfigs)
            {
                String[] cachesToNotify = handlerConfig.getJmsCacheToNotifyOnUpdate();
                // A handler with no caches still gets an entry, holding an empty list.
                if (cachesToNotify == null)
                {
                    cachesToNotifyByType.put(POType.fromName(handlerConfig.getType()), Collections.<String>emptyList());
                }
                else
                {
                    cachesToNotifyByType.put(POType.fromName(handlerConfig.getType()), Arrays.asList(cachesToNotify));
                }
            }
        }

        /**
         * Uses the given map directly, so later changes to it affect which caches get reset.
         */
        public Adapter(Map<POType<?>, List<String>> cachesToNotifyByType)
        {
            this.cachesToNotifyByType = cachesToNotifyByType;
        }


        public void objectSaved(ID<POType<?>> id)
        {
            POType<?> type = id.getType();
            List<String> cachesToNotify = cachesToNotifyByType.get(type);
            if (cachesToNotify != null)
            {
                // The guard skips building the log message when debug logging is off.
                if (POUpdateManager.logCat.isDebugEnabled())
                {
                    POUpdateManager.logCat.debug("save() completed, notifying cache " + Arrays.asList(cachesToNotify));
                }
                for (String cacheToNotify : cachesToNotify)
                {
                    ServerCacheManager.resetCache(cacheToNotify);
                }
            }
        }

        public void objectRemoved(ID<POType<?>> id)
        {
            // Only a save resets caches.
        }

        /**
         * The Adapter is an inner class and delegates to its enclosing manager, which always
         * answers true.
         */
        public boolean isUpToDateCheckNeeded(POType<?> type, long lastTimeLoadedFromServer)
        {
            return POUpdateManager.this.isUpToDateCheckNeeded(type, lastTimeLoadedFromServer);
        }
    }
}
