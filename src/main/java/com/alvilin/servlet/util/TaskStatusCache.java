/*
 * Holds one lookup table of task statuses, built from the task status entries of the
 * TWConfiguration common settings and stored as a ServletContext attribute under this class's
 * name. init builds it at startup. The static getTaskStatus finds the table in the context, builds
 * it there first when it is absent, then looks up the id in the instance map. Lookups never return
 * null: an id that was not configured gets the shared blank status.
 */
package com.alvilin.servlet.util;

import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.TaskStatusConfig;
import com.alvilin.data.TaskStatus;
import com.alvilin.servlet.exceptions.CacheException;

import java.util.HashMap;

import javax.servlet.ServletContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
* A rudimentary cache to hold the known task status information, kept in the ServletContext.
 */
public class TaskStatusCache
{
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(TaskStatusCache.class.getName());

    private static final String CONTEXT_KEY = TaskStatusCache.class.getName();

    public static void init(ServletContext context) throws CacheException
    {
        if (logCat.isInfoEnabled())
        {
            logCat.info("TaskStatusCache - Starting initialization.");
        }
        _init(context);

        if (logCat.isInfoEnabled())
        {
            logCat.info("TaskStatusCache - Initialization completed.");
        }
    }

    private static TaskStatusCache _init(ServletContext context) throws CacheException
    {
        TaskStatusCache cache = new TaskStatusCache();
        cache.cacheInit(context);
        // The instance is stored only after cacheInit succeeds, so a CacheException leaves no
        // half-filled cache in the context and the next lookup tries again.
        context.setAttribute(CONTEXT_KEY, cache);
        return cache;
    }

    public static TaskStatus getTaskStatus(ServletContext context, String statusId) throws CacheException
    {
        TaskStatusCache cache = (TaskStatusCache)context.getAttribute(CONTEXT_KEY);
        // Initialize lazily if init() has not been called yet
        if (cache == null)
        {
            cache = _init(context);
        }
        return cache.getTaskStatus(statusId);
    }

    protected HashMap cacheEntries = null;
    /**
     * This one instance is returned for every unknown id, so a change made to it would show for
     * every later miss.
     */
    private TaskStatus blankStatus = new TaskStatus();

    protected TaskStatusCache()
    {
    }

    protected void cacheInit(ServletContext context) throws CacheException
    {
        cacheEntries = new HashMap();

        // A null array aborts with CacheException; an empty one leaves the map empty, so every id
        // then resolves to the blank status.
        TaskStatusConfig[] statusValues = TWConfiguration.getInstance().getCommon().getTaskStatuses().getTaskStatus();
        TaskStatus current;

        if (statusValues == null)
        {
            throw new CacheException(logCat, "Error getting task status values");
        }

        for ( int i = 0; i < statusValues.length; i++ )
        {
            current = new TaskStatus();
            current.setId(statusValues[i].getId());
            current.setName(statusValues[i].getName());
            // Entries are keyed by the configured id; if two entries share an id, the later one
            // replaces the earlier.
            cacheEntries.put(statusValues[i].getId(), current);
        }
    }

    protected TaskStatus getTaskStatus(String key)
    {
        /*
         * Unknown ids get a blank status.
         */
        TaskStatus ts = (TaskStatus)cacheEntries.get(key);
        if (ts != null)
        {
            return ts;
        }
        else
        {
            return blankStatus;
        }
    }
}
