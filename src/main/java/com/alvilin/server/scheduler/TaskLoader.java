/*
 * Runs a background loop that pulls due tasks from the database for each queue the task sink
 * reports room for, marks them acquired by this instance, and hands them to the sink. Sync queues
 * are claimed at most one per major tick and kept in an id-ordered set that the release and
 * ownership methods share with the loop. Each major tick refreshes sync queue ownership, loads
 * every queue with room, then polls the saturated queues on the short period until the long period
 * runs out. The start, stop, pause, resume, signalScheduleChange and shutdown methods steer the
 * loop through flags, and shutdownLock wakes any wait early. All SQL text comes from the scheduler
 * configuration.
 */
package com.alvilin.server.scheduler;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.eventmanager.SchedulerConfig;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.DbUtils;
import com.alvilin.utility.db.QueryUtil;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;

import org.apache.log4j.Logger;

/**
 * Must be thread-safe.
 */
public class TaskLoader implements Runnable {
    private static final Logger logCat = Logger.getLogger(TaskLoader.class);
    /**
     * Shared by all loaders; adds 0 to 1999 ms of jitter to each long period.
     */
    private static final Random random = new Random();

    /**
     * Bound as this instance's id in every claim, refresh and release statement.
     */
    private BigDecimal instanceId;

    /**
     * Milliseconds from one major tick to the next, before jitter.
     */
    private long longPeriod;
    /**
     * Milliseconds between minor ticks, and the whole period after a kick.
     */
    private long shortPeriod;
    /**
     * Bound as the first parameter of the find-tasks query.
     */
    private long advanceWindow;
    /**
     * Sync queues owned by this instance. They are ordered and compared by queue id through the
     * comparator, so contains and remove match any Queue with the same id. The synchronized
     * wrapper guards single calls, because the loop thread and outside callers both change the
     * set.
     */
    private SortedSet<Queue> syncQueues =
            Collections.synchronizedSortedSet(CollectionsFactory.<Queue>newTreeSet(Queue.getQueueIdComparator()));
    private TaskSink taskTaker;
    private Heartbeat heartbeat;
    private ConnectionFactory connectionFactory;
    /**
     * running and paused only gate loading. shutdown ends the run loop. scheduleSignaled cuts the
     * current waits short.
     */
    private boolean running = false;
    private boolean paused = false;
    private boolean shutdown = false;
    private boolean scheduleSignaled = false;
    /**
     * Monitor for both shutdown and schedule signals; delay waits on it, so a notifyAll from
     * either ends a sleep early.
     */
    private final Object shutdownLock = new Object();

    /**
     * Read once, when the loader is built.
     */
    private SchedulerConfig sConfig = TWConfiguration.getInstance().getEventManager().getScheduler();

    public TaskLoader(long longPeriod, long shortPeriod, long advanceWindow, Heartbeat heartbeat,
                      TaskSink taskTaker, ConnectionFactory connectionFactory) {
        this.longPeriod = longPeriod;
        this.shortPeriod = shortPeriod;
        this.advanceWindow = advanceWindow;
        this.heartbeat = heartbeat;
        this.taskTaker = taskTaker;
        this.connectionFactory = connectionFactory;
    }

    public void setInstanceId(BigDecimal instanceId) {
        this.instanceId = instanceId;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void start() {
        running = true;
    }

    /**
     * clearAllState drops local ownership only; unlike releaseSyncQueues, no database release
     * runs.
     */
    public void stop(boolean clearAllState) {
        running = false;
        if (clearAllState) {
            syncQueues.clear();
        }
    }

    /**
     * Stops loading first, then sets the flag under the lock and notifies, so a run loop sleeping
     * in delay wakes and exits instead of finishing its wait.
     */
    public void shutdown() {
        if (running) {
            stop(true);
        }
        synchronized (shutdownLock) {
            shutdown = true;
            shutdownLock.notifyAll();
        }
    }

    public boolean isSyncQueueOwned(Queue q) {
        return syncQueues.contains(q);
    }

    /**
     * The counter is incremented even when the set already held the queue.
     */
    private void acquireSyncQueue(Queue q) {
        syncQueues.add(q);
        SchedulerInstrumentations.syncQueuesOwned.increment();
    }

    /**
     * Removes queue from synchronized set, synchronizes DB state.
     *
     * @param q queue
     */
    public void releaseSyncQueue(Queue q) {
        syncQueues.remove(q);
        // The database release runs even if the queue was not in the local set.
        releaseSyncQueuesInDb(Collections.singletonList(q));
    }


    /**
     * This method clears all queues from local cache, and marks them as released in DB
     *
     * @param exceptThese queues not to be released in DB
     */
    public void releaseSyncQueues(Set<Queue> exceptThese) {
        // The copy goes into a fresh id-ordered set so exceptThese can be removed by id without
        // touching the shared set. For example, owning 1, 2 and 3 with exceptThese {2} clears all
        // three locally but releases only 1 and 3 in the database.
        Set<Queue> oldQueues = CollectionsFactory.newTreeSet(Queue.getQueueIdComparator());
        oldQueues.addAll(syncQueues);

        oldQueues.removeAll(exceptThese);

        syncQueues.clear();
        SchedulerInstrumentations.syncQueuesOwned.set(0);

        releaseSyncQueuesInDb(oldQueues);
    }

    /**
     * release sync queues in DB, if the database doesn't acknowledge, log a warning
     *
     * @param queues queues to release
     * @return always 0
     */
    private int releaseSyncQueuesInDb(Collection<Queue> queues) {
        if (queues == null || queues.isEmpty()) {
            return 0;
        }
        // Ids are extracted before the transaction, so the callback works on a fixed list.
        final List<Integer> queueIds = CollectionsFactory.transformCollection(queues, Queue.getQueueIdFunction());
        try {
            DbUtils.executeInTransaction(connectionFactory, new DbUtils.ConnectionExecuteFunction<Void>() {
                public Void execute(Connection c) throws SQLException {
                    PreparedStatement ps = null;
                    try {
                        String rawQuery = sConfig.getLoaderReleaseSyncQueuesQuery();
                        MessageFormat queryFormat = new MessageFormat(rawQuery);
                        // Splits ids into chunks of 100; 250 queues give statements for 100, 100
                        // and 50, all in one transaction.
                        Iterator<List<Integer>> queueIdChunks = BatchListIterator.wrapIterator(queueIds.iterator(), 100);
                        while (queueIdChunks.hasNext()) {
                            List<Integer> queueIdChunk = queueIdChunks.next();
                            // The id group fills the {0} placeholder of the query text; the
                            // instance id is then bound as the only parameter.
                            ps = c.prepareStatement(queryFormat.format(new Object[]{QueryUtil.safeLiteralGroup(queueIdChunk)}));
                            ps.setBigDecimal(1, instanceId);
                            int affected = ps.executeUpdate();
                            // A mismatch is only logged; the loop goes on and nothing is rolled
                            // back.
                            if (affected != queueIdChunk.size()) {
                                logCat.warn("releaseSyncQueuesInDb tried to release " + queueIdChunk.size() +
                                        " queues, but " + affected + " rows were affected.");
                            }
                        }
                    } finally {
                        if (ps != null) {
                            ps.close();
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            logCat.error("Exception releasing sync queues.", e);
            // Any failure, after logging, also disconnects the heartbeat.
            heartbeat.disconnect();
        }
        // The result carries no count.
        return 0;
    }

    /**
     * Hands acquired tasks back to the database in chunks of 100 inside one transaction; failures
     * are logged and not rethrown.
     */
    public void releaseTasks(final List<SimpleTask> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }

        final List<Integer> taskIds = CollectionsFactory.transformCollection(tasks, SimpleTask.getTaskIdFunction());
        int period = SchedulerInstrumentations.releaseTasks.begin();
        try {
            DbUtils.executeInTransaction(connectionFactory, new DbUtils.ConnectionExecuteFunction<Void>() {
                public Void execute(Connection c) throws SQLException {
                    PreparedStatement ps = null;
                    try {
                        String rawQuery = sConfig.getLoaderReleaseTasksQuery();
                        MessageFormat queryFormat = new MessageFormat(rawQuery);
                        Iterator<List<Integer>> taskIdChunks = BatchListIterator.wrapIterator(taskIds.iterator(), 100);
                        while (taskIdChunks.hasNext()) {
                            List<Integer> taskIdChunk = taskIdChunks.next();
                            ps = c.prepareStatement(queryFormat.format(new Object[]{QueryUtil.safeLiteralGroup(taskIdChunk)}));
                            // Binds SCHEDULED, this instance and ACQUIRED in that order; the query
                            // text decides how they are matched and set.
                            ps.setInt(1, TaskStatus.SCHEDULED.getCode());
                            ps.setBigDecimal(2, instanceId);
                            ps.setInt(3, TaskStatus.ACQUIRED.getCode());
                            int affected = ps.executeUpdate();
                            if (affected != taskIdChunk.size()) {
                                logCat.warn("Tried to release " + taskIdChunk.size() + " tasks, but " + affected + " rows were updated.");
                            }
                        }
                    } finally {
                        if (ps != null) {
                            ps.close();
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            logCat.error("Exception releasing tasks", e);
        } finally {
            // Timing ends in finally, so failed releases are measured too.
            SchedulerInstrumentations.releaseTasks.end(period);
        }
    }

    public void run() {
        while (!shutdown) {
            // The flag is read and cleared at the top; a signal arriving later in this iteration
            // stays set and cuts the waits below short.
            boolean wasKicked = scheduleSignaled;
            scheduleSignaled = false;

            long loopStart = System.currentTimeMillis();

            long longPeriodEnd;
            if (wasKicked) {
                // After a kick the next tick is only shortPeriod away. With shortPeriod 1000 and
                // loopStart T, the end is T+1000, so the minor-tick condition now < end -
                // shortPeriod already fails and no minor ticks run.
                longPeriodEnd = loopStart + shortPeriod;
            } else {
                // Add a bit of randomness to the interval from iteration to iteration
                longPeriodEnd = loopStart + longPeriod + random.nextInt(2000);
            }

            // When stopped or paused the loop still sleeps and wakes; only loading is skipped.
            if (running && !paused) {
                if (wasKicked)
                    SchedulerInstrumentations.taskLoaderKicked.record();
                SchedulerInstrumentations.taskLoaderMajorTick.record();

                // A capacity of zero or less turns off both refresh and claim of sync queues;
                // synthetic queues still load.
                if (sConfig.getSyncQueueCapacity() > 0) {
                    // Refresh runs before the claim, so the local set matches the database before
                    // a new queue is added.
                    checkSyncQueues();
                    acquireSyncQueue();
                }
                // Holds the queues filled to capacity plus the queues that had no room on this
                // tick.
                List<Queue> saturatedQueues = acquireTasksAllQueues();
                if (!saturatedQueues.isEmpty()) {
                    // Minor ticks reload only the saturated queues every shortPeriod while at
                    // least one shortPeriod remains before longPeriodEnd. With longPeriod 30000,
                    // shortPeriod 5000 and no jitter, this gives up to five minor ticks, the last
                    // near T+25000. An empty list keeps the loop waiting but loads nothing.
                    while (!shutdown && !scheduleSignaled && System.currentTimeMillis() < longPeriodEnd - shortPeriod) {
                        delay(shutdownLock, shortPeriod);
                        // Checked again after waking, so no load starts after shutdown.
                        if (!shutdown) {
                            SchedulerInstrumentations.taskLoaderMinorTick.record();
                            saturatedQueues = acquireTasksSomeQueues(saturatedQueues);
                        }
                    }
                }
            }

            if (!shutdown && !scheduleSignaled) {
                // Sleeps the rest of the long period; a negative remainder skips the wait. It is
                // skipped after a signal so the next iteration starts at once.
                delay(shutdownLock, longPeriodEnd - System.currentTimeMillis());
            }
        }
        logCat.info("TaskLoader shut down gracefully.");
    }

    public void signalScheduleChange() {
        synchronized (shutdownLock) {
            scheduleSignaled = true;
            shutdownLock.notifyAll();
        }
    }

    /**
     * Non-positive delays return at once. A notify, spurious wakeup or interrupt also ends the
     * wait early, and callers recheck their own conditions.
     */
    private void delay(Object lock, long delay) {
        if (delay > 0) {
            synchronized (lock) {
                try {
                    lock.wait(delay);
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * Loads every queue with room, then reports as saturated both the queues it filled and any
     * known queue whose capacity was zero.
     */
    private List<Queue> acquireTasksAllQueues() {

        List<Queue> queues = getQueuesWithCapacity();

        // Load tasks; queues that were filled up to their capacity are saturated.
        List<Queue> saturatedQueues = acquireTasksInternal(queues, true);

        //we use queue's capacity to filter out queues that have no capacity. But for saturated queues, people
        //not only care about if there is capacity here, but if the capacity to load is 0 or not.
        List<Queue> allQueues = getAllQueues();
        for (Queue q : allQueues) {
            // A queue missing from the capacity list had zero capacity and is treated as
            // saturated, so minor ticks keep checking it. For example, sync queue A with no room
            // and synthetic queue B filled to capacity give [B, A].
            if (!saturatedQueues.contains(q) && !queues.contains(q)) {
                saturatedQueues.add(q);
            }
        }
        return saturatedQueues;
    }

    private List<Queue> acquireTasksSomeQueues(List<Queue> queues) {

        // Capacities are fetched from the sink again on each minor tick.
        List<Queue> queuesWithCapacity = getQueuesWithCapacity(queues);
        List<Queue> saturatedQueues = acquireTasksInternal(queuesWithCapacity, false);

        //we use queue's capacity to filter out queues that have no capacity. But for saturated queues, people
        //not only care about if there is capacity here, but if the capacity to load is 0 or not.
        for (Queue q : queues) {
            // Zero-capacity queues stay in the list for the next minor tick, the same as in
            // acquireTasksAllQueues.
            if (!saturatedQueues.contains(q) && !queuesWithCapacity.contains(q)) {
                saturatedQueues.add(q);
            }
        }
        return saturatedQueues;
    }

    private List<Queue> getQueuesWithCapacity() {
        List<Queue> queues = getAllQueues();
        return getQueuesWithCapacity(queues);
    }

    /**
     * A snapshot of the owned sync queues followed by Queue.getSyntheticQueues(); capacity is not
     * looked at here.
     */
    private List<Queue> getAllQueues() {
        List<Queue> queuesWithoutCapacity = CollectionsFactory.newLinkedList();
        queuesWithoutCapacity.addAll(syncQueues);
        queuesWithoutCapacity.addAll(Queue.getSyntheticQueues());
        return queuesWithoutCapacity;
    }

    private List<Queue> getQueuesWithCapacity(List<Queue> queues) {
        List<Queue> queuesWithCapacity = CollectionsFactory.newLinkedList();
        for (Queue q : queues) {
            // The capacity is stored on the queue as a side effect; acquireTasksInternal reads it
            // back as its load limit.
            int capacity = taskTaker.getQueueCapacity(q);
            q.setCapacity(capacity);
            if (capacity > 0) {
                queuesWithCapacity.add(q);
            }
        }
        return queuesWithCapacity;
    }

    private List<Queue> acquireTasksInternal(List<Queue> queues, boolean isMajorTick) {

        List<Queue> saturatedQueues = CollectionsFactory.newLinkedList();
        for (Queue q : queues) {
            int maxTasks = q.getCapacity();
            if (maxTasks == 0) {
                continue;
            }

            int period;
            if (isMajorTick) {
                period = SchedulerInstrumentations.loadOnMajorTick.begin(q.getDescription());
            } else {
                period = SchedulerInstrumentations.loadOnMinorTick.begin(q.getDescription());
            }
            List<SimpleTask> tasks;
            try {
                // loadTasks returns an empty list on failure instead of throwing, and that empty
                // list is still handed to the sink below.
                tasks = loadTasks(q, maxTasks);
            } finally {
                if (isMajorTick) {
                    SchedulerInstrumentations.loadOnMajorTick.end(period);
                } else {
                    SchedulerInstrumentations.loadOnMinorTick.end(period);
                }
            }

			/*
			 * begin tracking a queue as stalled after this iteration if we saturated it.
			 */
            if (tasks.size() == maxTasks) {
                // A queue counts as saturated only when the load returned exactly maxTasks; a
                // failed or concurrency-aborted load returns an empty list and so does not.
                saturatedQueues.add(q);
                SchedulerInstrumentations.resaturatedOnLoad.record(q.getDescription());
            }

			/*
			 * Hand tasks to scheduler.
			 */
            taskTaker.addTasks(tasks, q);
        }
        return saturatedQueues;
    }

    private void checkSyncQueues() {
        try {
            DbUtils.executeInTransaction(connectionFactory, new DbUtils.ConnectionExecuteFunction<Void>() {
                public Void execute(Connection c) throws SQLException {
                    PreparedStatement ps = null;
                    ResultSet rs = null;
                    try {
                        // Currently held queues keyed by id. Each id the database reports is
                        // removed, so the entries left are held locally but are not among the rows
                        // the query returned.
                        Map<Integer, Queue> oldSyncQueuesById = CollectionsFactory.buildMap(syncQueues, Queue.getQueueIdFunction());

                        ps = c.prepareStatement(sConfig.getLoaderRefreshSyncQueuesQuery());
                        ps.setBigDecimal(1, instanceId);
                        rs = ps.executeQuery();
                        while (rs.next()) {
                            int queueId = rs.getInt(1);
                            String description = rs.getString(2);

                            Queue ownedQueue = oldSyncQueuesById.remove(queueId);

                            if (ownedQueue == null) {
                                logCat.warn("checkSyncQueues: found queue that's not in internal list (this shouldn't happen)");
                                // A queue the database reports but the local set lacks is adopted,
                                // and the owned counter goes up.
                                acquireSyncQueue(new Queue(queueId, description, true));
                            } else {
                                // The description is refreshed from the database for queues
                                // already held.
                                ownedQueue.setDescription(description);
                            }
                        }

                        if (!oldSyncQueuesById.isEmpty()) {
                            // Dropped from the local set only; no release statement runs and the
                            // owned counter is left unchanged.
                            syncQueues.removeAll(oldSyncQueuesById.values());
                        }
                    } finally {
                        if (rs != null) {
                            rs.close();
                        }
                        if (ps != null) {
                            ps.close();
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            // On failure the set keeps its earlier contents; unlike the release path, the
            // heartbeat is left connected.
            logCat.error("Exception in checkSyncQueues", e);
        }
    }

    /**
     * Claims the first row of the find query for this instance. Local ownership is added only when
     * the update claimed exactly one row.
     */
    private void acquireSyncQueue() {
        // The find query runs with no parameters, and only its first row is used.
        final String query = sConfig.getLoaderFindSyncQueueQuery();
        try {
            Queue acquiredQueue = DbUtils.executeInTransaction(connectionFactory, new DbUtils.ConnectionExecuteFunction<Queue>() {
                public Queue execute(Connection c) throws SQLException {
                    Queue q = null;
                    PreparedStatement ps = null;
                    ResultSet rs = null;
                    try {
                        ps = c.prepareStatement(query);
                        try {
                            rs = ps.executeQuery();
                            if (rs.next()) {
                                int queueId = rs.getInt(1);
                                String description = rs.getString(2);
                                q = new Queue(queueId, description, true);
                            }
                        } finally {
                            if (rs != null) {
                                rs.close();
                            }
                            if (ps != null) {
                                ps.close();
                                // Nulled so the outer finally does not close this statement again
                                // once the variable is reused for the update.
                                ps = null;
                            }
                        }

                        if (q != null) {
                            logCat.info("Trying to acquire sync queue " + q.getDescription());
                            ps = c.prepareStatement(sConfig.getLoaderAcquireSyncQueueQuery());
                            ps.setBigDecimal(1, instanceId);
                            ps.setInt(2, q.getQueueId());
                            int affected = ps.executeUpdate();
                            // The claim counts only when exactly one row changed; any other count
                            // returns null, so nothing is added locally.
                            if (affected != 1) {
                                logCat.warn("Couldn't acquire sync queue " + q + ": updated " + affected + " rows.");
                                q = null;
                            } else {
                                logCat.info("Acquired sync queue " + q.getDescription());
                            }
                        }
                    } finally {
                        if (ps != null) {
                            ps.close();
                        }
                    }
                    return q;
                }
            });
            if (acquiredQueue != null) {
                // The local add happens only after the transaction has returned.
                acquireSyncQueue(acquiredQueue);
            }
        } catch (Exception e) {
            logCat.error("Exception while trying to acquire a sync queue.", e);
        }
    }

    private List<SimpleTask> loadTasks(final Queue q, final int maxTasks) {
        // maxTasks and the queue constraint are formatted into the query text before timing
        // starts.
        final String query = getLoadTaskQuery(q, maxTasks);
        int period = SchedulerInstrumentations.loadTasks.begin(q.getDescription());
        try {
            return DbUtils.executeInTransaction(connectionFactory, new DbUtils.ConnectionExecuteFunction<List<SimpleTask>>() {
                public List<SimpleTask> execute(Connection c) throws SQLException {
                    try {
                        List<SimpleTask> tasks = CollectionsFactory.newArrayList();
                        List<Integer> taskIds = CollectionsFactory.newArrayList();
                        ResultSet rs = null;
                        PreparedStatement ps = null;
                        try {
                            ps = c.prepareStatement(query);
                            // Parameter order is the advance window, the queue id, then the
                            // BLACKED_OUT code.
                            ps.setLong(1, advanceWindow);
                            ps.setInt(2, q.getQueueId());
                            ps.setInt(3, TaskStatus.BLACKED_OUT.getCode());
                            rs = ps.executeQuery();
                            // The size check stops reading after maxTasks rows, even if the query
                            // returns more.
                            while (rs.next() && taskIds.size() < maxTasks) {
                                int taskId = rs.getInt(1);

                                // The database clock from column 2 and the local clock go to
                                // DateUtils.translateDate with both the scheduled and execute
                                // times, and the task carries the adjusted values.
                                long currentDbTime = rs.getTimestamp(2).getTime();
                                long currentEmTime = System.currentTimeMillis();

                                Date scheduledTime = QueryUtil.timestampToDate(rs.getTimestamp(3));
                                Date executeTime = QueryUtil.timestampToDate(rs.getTimestamp(4));

                                Date adjScheduledTime = DateUtils.translateDate(scheduledTime, currentEmTime, currentDbTime);
                                Date adjExecuteTime = DateUtils.translateDate(executeTime, currentEmTime, currentDbTime);

                                int discriminator = rs.getInt(5);

                                SimpleTask task = new SimpleTask(taskId, adjScheduledTime, adjExecuteTime, discriminator, q);
                                tasks.add(task);
                                taskIds.add(taskId);
                            }
                        } finally {
                            if (rs != null) {
                                rs.close();
                            }
                            if (ps != null) {
                                ps.close();
                                ps = null;
                            }
                        }

                        // Once we have the task IDs, mark them as acquired in the database.
                        try {
                            // No update runs when nothing was loaded.
                            if (!taskIds.isEmpty()) {
                                MessageFormat queryFormat = new MessageFormat(sConfig.getLoaderAcquireTasksQuery());
                                // Ids are placed in the query text as a literal group; ACQUIRED,
                                // the instance id and EXECUTING are then bound in that order.
                                ps = c.prepareStatement(queryFormat.format(new Object[]{QueryUtil.literalGroup(taskIds, Integer.class)}));
                                ps.setInt(1, TaskStatus.ACQUIRED.getCode());
                                ps.setBigDecimal(2, instanceId);
                                ps.setInt(3, TaskStatus.EXECUTING.getCode());

                                int affected = ps.executeUpdate();
                                // A mismatch is only logged; the returned list still holds every
                                // loaded task.
                                if (affected != taskIds.size()) {
                                    logCat.warn("Loaded " + taskIds.size() + " tasks, but updated " + affected +
                                            ": differences will be reconciled at execution time.");
                                }

                            }

                            return tasks;
                        } finally {
                            if (ps != null) {
                                ps.close();
                            }
                        }
                    } catch (SQLException se) {
                        // A concurrency failure makes the transaction return an empty list. Other
                        // SQL errors reach the outer catch, are logged, and also end in an empty
                        // list.
                        if (ProgrammaticTransactionSupport.isConcurrencyFailure(se)) {
                            return Collections.emptyList();
                        } else {
                            throw se;
                        }
                    }
                }
            });
        } catch (Exception e) {
            logCat.error("Exception while loading " + maxTasks + " for queue " + q.getQueueId(), e);
        } finally {
            SchedulerInstrumentations.loadTasks.end(period);
        }
        // Every failure path ends here, so callers never see an exception from loading.
        return Collections.emptyList();
    }

    /**
     * Fills {0} with maxTasks and {1} with the async or simple queue constraint, chosen by queue
     * id.
     */
    private String getLoadTaskQuery(Queue q, int maxTasks) {
        MessageFormat queryFormat = new MessageFormat(sConfig.getLoaderFindTasksQuery());
        String queueConstraint;
        // -100 identifies the async queue
        if (q.getQueueId() == -100) {
            queueConstraint = sConfig.getLoaderAsyncQueueConstraint();
        } else {
            queueConstraint = sConfig.getLoaderSimpleQueueConstraint();
        }
        return queryFormat.format(new Object[]{maxTasks, queueConstraint});
    }
}
