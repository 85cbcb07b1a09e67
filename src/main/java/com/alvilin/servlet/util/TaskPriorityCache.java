/*
 * Caches task priorities keyed by their ID. A single priority comes from getCacheData, whose
 * misses reach loadCacheData, which reads the whole list from the task services and scans it for
 * the key. The full list comes from getAllPriorities: the first call fills the cache map with
 * every priority and sets initAll, later calls only copy and sort the map, and doResetCache clears
 * the flag so the next call reloads. With the cache switched off, each full read goes to the
 * services.
 */
package com.alvilin.servlet.util;

import com.alvilin.client.delegate.TaskDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.data.TaskPriority;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Caches the configured task priorities by id. The whole list is read at once from the task
 * services the first time it is needed (and again after a reset).
 */
public class TaskPriorityCache extends ServletCache<ID<POType.Priority>, TaskPriority>
{
    public static final String fileVersion = "#%#Id#%#";

    private static final long serialVersionUID = 1L;

    private static final Logger logCat = Logger.getLogger(TaskPriorityCache.class);

    public static final String CACHE_NAME = "TaskPriorityCache";

    /**
     * Orders by ranking with null rankings last: rankings 2, null, 1 sort as 1, 2, null.
     */
    private static final Comparator<TaskPriority> BY_RANKING = new Comparator<TaskPriority>()
    {
        public int compare(TaskPriority a, TaskPriority b)
        {
            Integer ra = a.getRanking();
            Integer rb = b.getRanking();
            if (ra == null)
                return rb == null ? 0 : 1;
            if (rb == null)
                return -1;
            return ra.compareTo(rb);
        }
    };

    /**
     * Guarded by this instance's lock; true means the cache map holds the whole list read by
     * initAll.
     */
    private boolean initAll = false;

    private static TaskPriorityCache getInstance()
    {
        synchronized (TaskPriorityCache.class)
        {
            TaskPriorityCache cache = (TaskPriorityCache) CacheManager.getCache(CACHE_NAME);
            if (cache == null)
            {
                cache = new TaskPriorityCache();
            }
            return cache;
        }
    }

    /** The priority of the id, or null when no priority has that id. */
    public static TaskPriority getTaskPriority(ID<POType.Priority> priorityId)
    {
        // A null id gives null at once, without a lookup.
        if (priorityId == null)
            return null;
        return getInstance().getCacheData(priorityId);
    }

    /** All priorities, ordered by ranking. */
    public static TaskPriority[] getTaskPriorities()
    {
        return getInstance().getAllPriorities();
    }

    private TaskPriorityCache()
    {
        super(CACHE_NAME, "Caches the task priorities");
    }

    @Override
    protected synchronized void doResetCache()
    {
        super.doResetCache();
        // Cleared after the map is emptied, so the next full read loads the whole list again.
        initAll = false;
    }

    private TaskPriority[] getAllPriorities()
    {
        // This path does not go through getCacheData, so it counts its own access.
        access();
        if (!isCacheOn())
        {
            uaccess();
            TaskPriority[] all = loadAll();
            Arrays.sort(all, BY_RANKING);
            return all;
        }
        // Checking and loading under one lock lets only one thread fill the map.
        synchronized (this)
        {
            if (!initAll)
                initAll();
        }
        // getAllCacheData returns a copy, so sorting it leaves the cache map unchanged.
        List<TaskPriority> entries = getAllCacheData();
        TaskPriority[] result = entries.toArray(new TaskPriority[entries.size()]);
        Arrays.sort(result, BY_RANKING);
        return result;
    }

    private synchronized void initAll()
    {
        for (TaskPriority priority : loadAll())
        {
            // A priority with no id cannot be a key, so it is left out of the map.
            if (priority.getId() != null)
                cache.put(priority.getId(), priority);
        }
        initAll = true;
    }

    private static TaskPriority[] loadAll()
    {
        try
        {
            TaskPriority[] all = TaskDelegateFactory.getInstance().newInstance().getAllTaskPriority();
            // A null list from the services is treated as having no priorities.
            return all == null ? new TaskPriority[0] : all;
        }
        catch (Exception e)
        {
            logCat.error("Cannot read the task priorities: " + e, e);
            // Any failure is logged and passed on as a runtime exception, so callers get no
            // partial list.
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

    @Override
    public TaskPriority loadCacheData(String cacheName, ID<POType.Priority> key)
    {
        for (TaskPriority priority : loadAll())
        {
            // Calling equals on the key means a priority with a null id only fails to match; with
            // no match the result is null, after the whole list has been read.
            if (key.equals(priority.getId()))
                return priority;
        }
        return null;
    }
}
