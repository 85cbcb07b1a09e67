/*
 * Base factory that keeps the configuration passed to setConfig, exposes it through getConfig, and
 * takes its cache switch from the global POBehavior setting.
 */
package com.alvilin.component.common.persistence;

import com.alvilin.client.persistence.cache.FIFOCache;
import com.alvilin.client.persistence.common.POBehavior;
import com.alvilin.component.common.TWComponentException;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public abstract class TWComponentPOFactoryImpl extends TWComponentPOFactory {

    private ProcessItemComponentConfig config;

    public void setConfig(ProcessItemComponentConfig config)
           throws TWComponentException {
        this.config = config;
    }

    public ProcessItemComponentConfig getConfig() {
        return config;
    }

    protected abstract String getComponentName();
    private static final int MAX_OBJECTS_IN_CACHE = 1000;
    private static final Category logCat = Logger.getLogger(TWComponentPOFactoryImpl.class);

    public boolean isCacheEnabled() {
        return POBehavior.isCacheEnabled();
    }

    /**
     * Each factory instance gets its own map, created with a capacity of MAX_OBJECTS_IN_CACHE,
     * that is 1000 entries.
     */
    Map cache = FIFOCache.createFIFOCache(MAX_OBJECTS_IN_CACHE);
}
