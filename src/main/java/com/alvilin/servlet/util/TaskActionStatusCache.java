/*
 * Keeps one status cache per servlet context, stored as a context attribute under the class name.
 * The static getTaskActionStatus finds or creates that instance and passes the id on; the instance
 * builds a status from two message keys the first time its id is asked for and keeps it for the
 * life of the context, since nothing removes entries.
 */
package com.alvilin.servlet.util;

import com.alvilin.core.util.MessageCache;
import com.alvilin.data.TaskActionStatus;
import com.alvilin.servlet.exceptions.CacheException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * A cache of task action statuses kept in the ServletContext, like TaskStatusCache. A status is
 * built on first use from the message bundle: its name under "servlet.taskactionstatus.ID.name"
 * and its description under "servlet.taskactionstatus.ID.description".
 */
public class TaskActionStatusCache
{
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(TaskActionStatusCache.class.getName());

    private static final String CONTEXT_KEY = TaskActionStatusCache.class.getName();

    private static final String MESSAGE_PREFIX = "servlet.taskactionstatus.";

    public static TaskActionStatus getTaskActionStatus(ServletContext context, int statusId) throws CacheException
    {
        if (context == null)
        {
            throw new CacheException(logCat, "No servlet context to hold the task action status cache");
        }
        TaskActionStatusCache cache;
        // The class lock makes the look-up and the store one step, so two threads cannot each
        // store a cache of their own in the same context.
        synchronized (TaskActionStatusCache.class)
        {
            cache = (TaskActionStatusCache) context.getAttribute(CONTEXT_KEY);
            if (cache == null)
            {
                cache = new TaskActionStatusCache();
                context.setAttribute(CONTEXT_KEY, cache);
            }
        }
        return cache.getTaskActionStatus(statusId);
    }

    private final Map<Integer, TaskActionStatus> cacheEntries = new HashMap<Integer, TaskActionStatus>();

    protected TaskActionStatusCache()
    {
    }

    /**
     * Synchronized so each id is built and stored once even when threads ask for it at the same
     * time.
     */
    protected synchronized TaskActionStatus getTaskActionStatus(int statusId)
    {
        TaskActionStatus status = cacheEntries.get(Integer.valueOf(statusId));
        if (status == null)
        {
            status = new TaskActionStatus();
            status.id = statusId;
            // For statusId 3 the keys are "servlet.taskactionstatus.3.name" and
            // "servlet.taskactionstatus.3.description".
            status.name = MessageCache.getInstance().getMessage(MESSAGE_PREFIX + statusId + ".name");
            status.description = MessageCache.getInstance().getMessage(MESSAGE_PREFIX + statusId + ".description");
            cacheEntries.put(Integer.valueOf(statusId), status);
            if (logCat.isDebugEnabled())
            {
                logCat.debug("Loaded task action status " + statusId + ": " + status.name);
            }
        }
        return status;
    }
}
