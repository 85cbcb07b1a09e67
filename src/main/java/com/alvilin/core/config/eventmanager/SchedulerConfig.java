/*
 * Holds the scheduler block of the event manager settings: a scheduler name and topic name, timing
 * values held as long, pool and queue sizes held as int, three booleans, a list of task execution
 * listener names and many query strings whose names group them by engine, heartbeat, loader,
 * manager, history and blackout. Every field is a plain value set by its setter and read back by
 * its getter, and no method reads or changes another field, so calls may come in any order.
 */
package com.alvilin.core.config.eventmanager;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class SchedulerConfig implements java.io.Serializable
{
    /**
     * Fixed at 1L, so standard Java serialization keeps reading older streams when fields are
     * added, leaving the new fields at their defaults.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Plain strings that read as null until set; nothing here ties topicName or name to any other
     * field.
     */
    private String topicName;
    /**
     * These two blackout queries sit apart from the other blackout fields further down; field
     * order matters to none of the code here, as each value is reached only through its own getter
     * and setter.
     */
    private String blackoutUpdateCalendarQuery;
    private String blackoutUnblackoutTasksQuery;
    private String name;
    /**
     * Held as long, so values beyond Integer.MAX_VALUE fit; the unit is not fixed by this class,
     * and 0 is what the getter returns when the settings never set it.
     */
    private long heartbeatPeriod;
    private long heartbeatExpiration;
    /**
     * Pool bounds as int; this class does not compare them, so any pair, including min above max
     * or negative values, is stored as given.
     */
    private int minThreadPoolSize;
    private int maxThreadPoolSize;
    /**
     * Four queue capacities, each an independent int starting at 0; no total or upper limit is
     * enforced here.
     */
    private int syncQueueCapacity;
    private int asyncQueueCapacity;
    private int bpdQueueCapacity;
    private int systemQueueCapacity;
    /**
     * Starts at 0 when unset; the setter takes any int without a range check.
     */
    private int reExecuteLimit;
    /**
     * Three loader timing values held as long, like the heartbeat values, each defaulting to 0.
     */
    private long loaderLongPeriod;
    private long loaderShortPeriod;
    private long loaderAdvanceWindow;
    /**
     * Defaults to false when the settings leave it out, as does kickOnSchedule further down.
     */
    private boolean startPaused;
    /**
     * A lone history query string, held like the engine queries that follow.
     */
    private String historyAddTaskQuery;
    /**
     * An array of names that starts null, not empty; the setter keeps the caller's array and the
     * getter returns that same array, so changing its elements after setting changes what later
     * callers read.
     */
    private String[] taskExecutionListener;
    /**
     * Engine query strings: each is held as opaque text, never parsed, checked or filled with
     * values here, so an empty or null string passes unchanged to any reader.
     */
    private String engineNextSyncQueueTaskQuery;
    private String engineInsertKeywordQuery;
    private String engineInsertTaskQuery;
    private String engineBulkMarkTaskExecutingQuery;
    private String engineBulkLoadTaskQuery;
    private String engineMarkTaskExecutingQuery;
    private String engineLoadTaskQuery;
    private String engineUpdateStatusIncQuery;
    private String engineUpdateStatusQuery;
    private String engineDeleteKeywordsQuery;
    private String engineMarkTaskCompleteQuery;
    /**
     * Heartbeat query strings, handled the same way as the engine ones.
     */
    private String heartbeatAddQuery;
    private String heartbeatDeleteExpiredByNameQuery;
    private String heartbeatCountNonExpiredRowsQuery;
    private String heartbeatAddIdQuery;
    private String heartbeatUpdateQuery;
    /**
     * Loader query strings, also stored exactly as given.
     */
    private String loaderReleaseSyncQueuesQuery;
    private String loaderReleaseTasksQuery;
    private String loaderRefreshSyncQueuesQuery;
    private String loaderFindSyncQueueQuery;
    private String loaderAcquireSyncQueueQuery;
    private String loaderAcquireTasksQuery;
    private String loaderFindTasksQuery;
    /**
     * The two constraint strings differ from the query fields only in name; they too are stored
     * and returned without change.
     */
    private String loaderAsyncQueueConstraint;
    private String loaderSimpleQueueConstraint;
    /**
     * Manager query strings, stored as given; kickOnSchedule sits among them but is a boolean
     * defaulting to false.
     */
    private String managerCancelTasksQuery;
    private String managerDeleteKeywordsQuery;
    private String managerKeywordsMatchQuery;
    private String managerRescheduleTasksQuery;
    private boolean kickOnSchedule;
    private String managerInsertKeywordQuery;
    private String managerInsertTaskQuery;
    private String managerGetTasksAllStatusesQuery;
    private String managerGetTasksQuery;
    private String managerGetSchedulersQuery;
    /**
     * Blackout strings that complete the two held near the top of the class.
     */
    private String blackoutDeleteTaskQuery;
    private String blackoutDeleteAllButLastQuery;
    private String blackoutUpdateTaskStatusQuery;

    /**
     * Each getter from here on returns its field directly, with no default substituted, so a
     * caller sees null for a query the settings never set.
     */
    public String getTopicName()
    {
        return topicName;
    }

    /**
     * Each setter from here on overwrites its field with the argument, null included; calling it
     * twice keeps only the last value.
     */
    public void setTopicName(String topicName)
    {
        this.topicName = topicName;
    }

    public String getBlackoutUpdateCalendarQuery()
    {
        return blackoutUpdateCalendarQuery;
    }

    public void setBlackoutUpdateCalendarQuery(String blackoutUpdateCalendarQuery)
    {
        this.blackoutUpdateCalendarQuery = blackoutUpdateCalendarQuery;
    }

    public String getBlackoutUnblackoutTasksQuery()
    {
        return blackoutUnblackoutTasksQuery;
    }

    public void setBlackoutUnblackoutTasksQuery(String blackoutUnblackoutTasksQuery)
    {
        this.blackoutUnblackoutTasksQuery = blackoutUnblackoutTasksQuery;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Returns 0 when never set, which this class does not tell apart from an explicit 0.
     */
    public long getHeartbeatPeriod()
    {
        return heartbeatPeriod;
    }

    public void setHeartbeatPeriod(long heartbeatPeriod)
    {
        this.heartbeatPeriod = heartbeatPeriod;
    }

    public long getHeartbeatExpiration()
    {
        return heartbeatExpiration;
    }

    public void setHeartbeatExpiration(long heartbeatExpiration)
    {
        this.heartbeatExpiration = heartbeatExpiration;
    }

    /**
     * The pool bounds are read through two separate getters; nothing here guarantees that min does
     * not exceed max.
     */
    public int getMinThreadPoolSize()
    {
        return minThreadPoolSize;
    }

    public void setMinThreadPoolSize(int minThreadPoolSize)
    {
        this.minThreadPoolSize = minThreadPoolSize;
    }

    public int getMaxThreadPoolSize()
    {
        return maxThreadPoolSize;
    }

    /**
     * Stores the value without looking at minThreadPoolSize; for example, setting max to 4 and
     * then min to 8 leaves both stored as 4 and 8.
     */
    public void setMaxThreadPoolSize(int maxThreadPoolSize)
    {
        this.maxThreadPoolSize = maxThreadPoolSize;
    }

    /**
     * Like the other capacities, 0 is returned when unset; a settings file giving only
     * syncQueueCapacity leaves asyncQueueCapacity, bpdQueueCapacity and systemQueueCapacity at 0.
     */
    public int getSyncQueueCapacity()
    {
        return syncQueueCapacity;
    }

    public void setSyncQueueCapacity(int syncQueueCapacity)
    {
        this.syncQueueCapacity = syncQueueCapacity;
    }

    public int getAsyncQueueCapacity()
    {
        return asyncQueueCapacity;
    }

    public void setAsyncQueueCapacity(int asyncQueueCapacity)
    {
        this.asyncQueueCapacity = asyncQueueCapacity;
    }

    public int getBpdQueueCapacity()
    {
        return bpdQueueCapacity;
    }

    public void setBpdQueueCapacity(int bpdQueueCapacity)
    {
        this.bpdQueueCapacity = bpdQueueCapacity;
    }

    public int getSystemQueueCapacity()
    {
        return systemQueueCapacity;
    }

    public void setSystemQueueCapacity(int systemQueueCapacity)
    {
        this.systemQueueCapacity = systemQueueCapacity;
    }

    public int getReExecuteLimit()
    {
        return reExecuteLimit;
    }

    /**
     * Accepts any int, including negative values, and keeps only the last one set.
     */
    public void setReExecuteLimit(int reExecuteLimit)
    {
        this.reExecuteLimit = reExecuteLimit;
    }

    public long getLoaderLongPeriod()
    {
        return loaderLongPeriod;
    }

    public void setLoaderLongPeriod(long loaderLongPeriod)
    {
        this.loaderLongPeriod = loaderLongPeriod;
    }

    public long getLoaderShortPeriod()
    {
        return loaderShortPeriod;
    }

    public void setLoaderShortPeriod(long loaderShortPeriod)
    {
        this.loaderShortPeriod = loaderShortPeriod;
    }

    public long getLoaderAdvanceWindow()
    {
        return loaderAdvanceWindow;
    }

    public void setLoaderAdvanceWindow(long loaderAdvanceWindow)
    {
        this.loaderAdvanceWindow = loaderAdvanceWindow;
    }

    /**
     * Boolean getters use the is prefix, so JavaBeans-style readers treat startPaused and
     * kickOnSchedule as properties named without it.
     */
    public boolean isStartPaused()
    {
        return startPaused;
    }

    public void setStartPaused(boolean startPaused)
    {
        this.startPaused = startPaused;
    }

    public String getHistoryAddTaskQuery()
    {
        return historyAddTaskQuery;
    }

    public void setHistoryAddTaskQuery(String historyAddTaskQuery)
    {
        this.historyAddTaskQuery = historyAddTaskQuery;
    }

    /**
     * Returns the stored array itself, not a copy; it is null when no listener is configured, so
     * callers must check for null before iterating.
     */
    public String[] getTaskExecutionListener()
    {
        return taskExecutionListener;
    }

    /**
     * Keeps a reference to the given array; passing null clears the list, and a caller that reuses
     * its array afterwards alters this setting too.
     */
    public void setTaskExecutionListener(String[] taskExecutionListener)
    {
        this.taskExecutionListener = taskExecutionListener;
    }

    /**
     * Engine query getters and setters follow the same one-field pattern; none reads or updates
     * another query, so setting one never affects the rest.
     */
    public String getEngineNextSyncQueueTaskQuery()
    {
        return engineNextSyncQueueTaskQuery;
    }

    public void setEngineNextSyncQueueTaskQuery(String engineNextSyncQueueTaskQuery)
    {
        this.engineNextSyncQueueTaskQuery = engineNextSyncQueueTaskQuery;
    }

    public String getEngineInsertKeywordQuery()
    {
        return engineInsertKeywordQuery;
    }

    public void setEngineInsertKeywordQuery(String engineInsertKeywordQuery)
    {
        this.engineInsertKeywordQuery = engineInsertKeywordQuery;
    }

    public String getEngineInsertTaskQuery()
    {
        return engineInsertTaskQuery;
    }

    public void setEngineInsertTaskQuery(String engineInsertTaskQuery)
    {
        this.engineInsertTaskQuery = engineInsertTaskQuery;
    }

    public String getEngineBulkMarkTaskExecutingQuery()
    {
        return engineBulkMarkTaskExecutingQuery;
    }

    public void setEngineBulkMarkTaskExecutingQuery(String engineBulkMarkTaskExecutingQuery)
    {
        this.engineBulkMarkTaskExecutingQuery = engineBulkMarkTaskExecutingQuery;
    }

    public String getEngineBulkLoadTaskQuery()
    {
        return engineBulkLoadTaskQuery;
    }

    public void setEngineBulkLoadTaskQuery(String engineBulkLoadTaskQuery)
    {
        this.engineBulkLoadTaskQuery = engineBulkLoadTaskQuery;
    }

    public String getEngineMarkTaskExecutingQuery()
    {
        return engineMarkTaskExecutingQuery;
    }

    public void setEngineMarkTaskExecutingQuery(String engineMarkTaskExecutingQuery)
    {
        this.engineMarkTaskExecutingQuery = engineMarkTaskExecutingQuery;
    }

    public String getEngineLoadTaskQuery()
    {
        return engineLoadTaskQuery;
    }

    public void setEngineLoadTaskQuery(String engineLoadTaskQuery)
    {
        this.engineLoadTaskQuery = engineLoadTaskQuery;
    }

    public String getEngineUpdateStatusIncQuery()
    {
        return engineUpdateStatusIncQuery;
    }

    public void setEngineUpdateStatusIncQuery(String engineUpdateStatusIncQuery)
    {
        this.engineUpdateStatusIncQuery = engineUpdateStatusIncQuery;
    }

    public String getEngineUpdateStatusQuery()
    {
        return engineUpdateStatusQuery;
    }

    public void setEngineUpdateStatusQuery(String engineUpdateStatusQuery)
    {
        this.engineUpdateStatusQuery = engineUpdateStatusQuery;
    }

    public String getEngineDeleteKeywordsQuery()
    {
        return engineDeleteKeywordsQuery;
    }

    public void setEngineDeleteKeywordsQuery(String engineDeleteKeywordsQuery)
    {
        this.engineDeleteKeywordsQuery = engineDeleteKeywordsQuery;
    }

    public String getEngineMarkTaskCompleteQuery()
    {
        return engineMarkTaskCompleteQuery;
    }

    public void setEngineMarkTaskCompleteQuery(String engineMarkTaskCompleteQuery)
    {
        this.engineMarkTaskCompleteQuery = engineMarkTaskCompleteQuery;
    }

    /**
     * Heartbeat query accessors; like the engine ones, each pair touches only its own field.
     */
    public String getHeartbeatAddQuery()
    {
        return heartbeatAddQuery;
    }

    public void setHeartbeatAddQuery(String heartbeatAddQuery)
    {
        this.heartbeatAddQuery = heartbeatAddQuery;
    }

    public String getHeartbeatDeleteExpiredByNameQuery()
    {
        return heartbeatDeleteExpiredByNameQuery;
    }

    public void setHeartbeatDeleteExpiredByNameQuery(String heartbeatDeleteExpiredByNameQuery)
    {
        this.heartbeatDeleteExpiredByNameQuery = heartbeatDeleteExpiredByNameQuery;
    }

    public String getHeartbeatCountNonExpiredRowsQuery()
    {
        return heartbeatCountNonExpiredRowsQuery;
    }

    public void setHeartbeatCountNonExpiredRowsQuery(String heartbeatCountNonExpiredRowsQuery)
    {
        this.heartbeatCountNonExpiredRowsQuery = heartbeatCountNonExpiredRowsQuery;
    }

    public String getHeartbeatAddIdQuery()
    {
        return heartbeatAddIdQuery;
    }

    public void setHeartbeatAddIdQuery(String heartbeatAddIdQuery)
    {
        this.heartbeatAddIdQuery = heartbeatAddIdQuery;
    }

    public String getHeartbeatUpdateQuery()
    {
        return heartbeatUpdateQuery;
    }

    public void setHeartbeatUpdateQuery(String heartbeatUpdateQuery)
    {
        this.heartbeatUpdateQuery = heartbeatUpdateQuery;
    }

    /**
     * Loader accessors; getLoaderAsyncQueueConstraint and getLoaderSimpleQueueConstraint below
     * return their strings unchanged, just as the query getters do.
     */
    public String getLoaderReleaseSyncQueuesQuery()
    {
        return loaderReleaseSyncQueuesQuery;
    }

    public void setLoaderReleaseSyncQueuesQuery(String loaderReleaseSyncQueuesQuery)
    {
        this.loaderReleaseSyncQueuesQuery = loaderReleaseSyncQueuesQuery;
    }

    public String getLoaderReleaseTasksQuery()
    {
        return loaderReleaseTasksQuery;
    }

    public void setLoaderReleaseTasksQuery(String loaderReleaseTasksQuery)
    {
        this.loaderReleaseTasksQuery = loaderReleaseTasksQuery;
    }

    public String getLoaderRefreshSyncQueuesQuery()
    {
        return loaderRefreshSyncQueuesQuery;
    }

    public void setLoaderRefreshSyncQueuesQuery(String loaderRefreshSyncQueuesQuery)
    {
        this.loaderRefreshSyncQueuesQuery = loaderRefreshSyncQueuesQuery;
    }

    public String getLoaderFindSyncQueueQuery()
    {
        return loaderFindSyncQueueQuery;
    }

    public void setLoaderFindSyncQueueQuery(String loaderFindSyncQueueQuery)
    {
        this.loaderFindSyncQueueQuery = loaderFindSyncQueueQuery;
    }

    public String getLoaderAcquireSyncQueueQuery()
    {
        return loaderAcquireSyncQueueQuery;
    }

    public void setLoaderAcquireSyncQueueQuery(String loaderAcquireSyncQueueQuery)
    {
        this.loaderAcquireSyncQueueQuery = loaderAcquireSyncQueueQuery;
    }

    public String getLoaderAcquireTasksQuery()
    {
        return loaderAcquireTasksQuery;
    }

    public void setLoaderAcquireTasksQuery(String loaderAcquireTasksQuery)
    {
        this.loaderAcquireTasksQuery = loaderAcquireTasksQuery;
    }

    public String getLoaderFindTasksQuery()
    {
        return loaderFindTasksQuery;
    }

    public void setLoaderFindTasksQuery(String loaderFindTasksQuery)
    {
        this.loaderFindTasksQuery = loaderFindTasksQuery;
    }

    public String getLoaderAsyncQueueConstraint()
    {
        return loaderAsyncQueueConstraint;
    }

    public void setLoaderAsyncQueueConstraint(String loaderAsyncQueueConstraint)
    {
        this.loaderAsyncQueueConstraint = loaderAsyncQueueConstraint;
    }

    public String getLoaderSimpleQueueConstraint()
    {
        return loaderSimpleQueueConstraint;
    }

    public void setLoaderSimpleQueueConstraint(String loaderSimpleQueueConstraint)
    {
        this.loaderSimpleQueueConstraint = loaderSimpleQueueConstraint;
    }

    /**
     * Manager query accessors, one field per pair.
     */
    public String getManagerCancelTasksQuery()
    {
        return managerCancelTasksQuery;
    }

    public void setManagerCancelTasksQuery(String managerCancelTasksQuery)
    {
        this.managerCancelTasksQuery = managerCancelTasksQuery;
    }

    public String getManagerDeleteKeywordsQuery()
    {
        return managerDeleteKeywordsQuery;
    }

    public void setManagerDeleteKeywordsQuery(String managerDeleteKeywordsQuery)
    {
        this.managerDeleteKeywordsQuery = managerDeleteKeywordsQuery;
    }

    public String getManagerKeywordsMatchQuery()
    {
        return managerKeywordsMatchQuery;
    }

    public void setManagerKeywordsMatchQuery(String managerKeywordsMatchQuery)
    {
        this.managerKeywordsMatchQuery = managerKeywordsMatchQuery;
    }

    public String getManagerRescheduleTasksQuery()
    {
        return managerRescheduleTasksQuery;
    }

    public void setManagerRescheduleTasksQuery(String managerRescheduleTasksQuery)
    {
        this.managerRescheduleTasksQuery = managerRescheduleTasksQuery;
    }

    /**
     * Sits among the manager query accessors but reads a boolean, false when unset.
     */
    public boolean isKickOnSchedule()
    {
        return kickOnSchedule;
    }

    public void setKickOnSchedule(boolean kickOnSchedule)
    {
        this.kickOnSchedule = kickOnSchedule;
    }

    public String getManagerInsertKeywordQuery()
    {
        return managerInsertKeywordQuery;
    }

    public void setManagerInsertKeywordQuery(String managerInsertKeywordQuery)
    {
        this.managerInsertKeywordQuery = managerInsertKeywordQuery;
    }

    public String getManagerInsertTaskQuery()
    {
        return managerInsertTaskQuery;
    }

    public void setManagerInsertTaskQuery(String managerInsertTaskQuery)
    {
        this.managerInsertTaskQuery = managerInsertTaskQuery;
    }

    public String getManagerGetTasksAllStatusesQuery()
    {
        return managerGetTasksAllStatusesQuery;
    }

    public void setManagerGetTasksAllStatusesQuery(String managerGetTasksAllStatusesQuery)
    {
        this.managerGetTasksAllStatusesQuery = managerGetTasksAllStatusesQuery;
    }

    public String getManagerGetTasksQuery()
    {
        return managerGetTasksQuery;
    }

    public void setManagerGetTasksQuery(String managerGetTasksQuery)
    {
        this.managerGetTasksQuery = managerGetTasksQuery;
    }

    public String getManagerGetSchedulersQuery()
    {
        return managerGetSchedulersQuery;
    }

    public void setManagerGetSchedulersQuery(String managerGetSchedulersQuery)
    {
        this.managerGetSchedulersQuery = managerGetSchedulersQuery;
    }

    /**
     * Blackout accessors; getBlackoutUpdateCalendarQuery and getBlackoutUnblackoutTasksQuery near
     * the top belong to the same name group.
     */
    public String getBlackoutDeleteTaskQuery()
    {
        return blackoutDeleteTaskQuery;
    }

    public void setBlackoutDeleteTaskQuery(String blackoutDeleteTaskQuery)
    {
        this.blackoutDeleteTaskQuery = blackoutDeleteTaskQuery;
    }

    public String getBlackoutDeleteAllButLastQuery()
    {
        return blackoutDeleteAllButLastQuery;
    }

    public void setBlackoutDeleteAllButLastQuery(String blackoutDeleteAllButLastQuery)
    {
        this.blackoutDeleteAllButLastQuery = blackoutDeleteAllButLastQuery;
    }

    public String getBlackoutUpdateTaskStatusQuery()
    {
        return blackoutUpdateTaskStatusQuery;
    }

    /**
     * Like every setter here, it stores its argument without checks and returns nothing.
     */
    public void setBlackoutUpdateTaskStatusQuery(String blackoutUpdateTaskStatusQuery)
    {
        this.blackoutUpdateTaskStatusQuery = blackoutUpdateTaskStatusQuery;
    }
}
