/*
 * Builds, submits and cancels scheduled tasks that run a UCA through UcaExecutorTask. A message is
 * dispatched by its type: the event-name, UCA-name and UCA-id paths visit each matching UCA in the
 * routing cache, build one immediate, non-repeating task per match and submit them as one batch,
 * while the direct path loads a single UCA. Snapshot activation and cancellation act only on the
 * active default snapshot and cancel tasks by the "uca" plus external-id keyword; rescheduling
 * cancels first, then creates cron-timed repeating tasks for enabled UCAs. A task's queue comes
 * from the UCA, falls back to -100, or is replaced by an override looked up among synthetic queues
 * and then the lsw_uca_sync_queue table.
 */
package com.alvilin.server.eventmgr;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.runtime.engine.message.MessageRoutingCache;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.UnderCoverAgentDef;
import com.alvilin.client.persistence.UnderCoverAgentDefFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.ejb.eventmgr.DirectMessage;
import com.alvilin.server.ejb.eventmgr.EventNameMessage;
import com.alvilin.server.ejb.eventmgr.MessageReason;
import com.alvilin.server.ejb.eventmgr.ScheduledUCAMessage;
import com.alvilin.server.ejb.eventmgr.UCAIDMessage;
import com.alvilin.server.ejb.eventmgr.UCANameMessage;
import com.alvilin.server.ejb.eventmgr.UCASchedulingReason;
import com.alvilin.server.scheduler.BlackoutBehavior;
import com.alvilin.server.scheduler.CronEvaluator;
import com.alvilin.server.scheduler.Queue;
import com.alvilin.server.scheduler.ScheduledTask;
import com.alvilin.server.scheduler.TaskManager;
import com.alvilin.server.scheduler.tasks.UcaExecutorTask;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.DbUtils;
import com.alvilin.utility.db.SpringConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class UCASchedulerHelper {

    private static final Logger log = Logger.getLogger(UCASchedulerHelper.class);
    /**
     * Fetched once when the class loads, so every scheduling and cancellation call in this class
     * visits the same cache.
     */
    private static final MessageRoutingCache routingCache = Registry.getInstance().
            getObject(PsRegistryConstants.MESSAGE_ROUTING_CACHE);

    /**
     * Only the queue-name lookup uses this; task submission and cancellation each build a new
     * SpringConnectionFactory instead.
     */
    private static final ConnectionFactory connectionFactory = new SpringConnectionFactory();

    public static void scheduleMessageUCA(MessageReason message, String queueOverride) throws AlraNoException {
        // Each cast relies on the type tag matching the message's runtime class; a mismatch would
        // throw ClassCastException before any scheduling starts.
        switch (message.getType()) {
            case DirectMessage:
                scheduleUCA((DirectMessage)message, queueOverride);
                break;
            case EventNameMessage:
                scheduleUCA((EventNameMessage)message, queueOverride);
                break;
            case UCAIDMessage:
                scheduleUCA((UCAIDMessage)message, queueOverride);
                break;
            case UCANameMessage:
                scheduleUCA((UCANameMessage)message, queueOverride);
                break;
            default:
                throw new AlraNoException("Unknown UCA message invocation type " + message.getType());
        }
    }

    public static void scheduleUCA(final EventNameMessage message, final String queueOverride) throws AlraNoException {
        // Tasks are collected during the visit and submitted only after it ends, so all matches go
        // to the task manager in one call; with no match the list stays empty and nothing is
        // submitted.
        final List<ScheduledTask> tasks = CollectionsFactory.newArrayList();
        routingCache.visitByEventName(message.getProcessAppShortName(), message.getEventName(),
                message.getSnapshotName(), new MessageRoutingCache.Visitor() {
                    public boolean visit(VersioningContext rootContext, Reference<POType.UCA> ucaRef) throws AlraNoException {
                        // The UCA is loaded in the versioning context the cache hands over with
                        // its reference, not in any context taken from the message.
                        UnderCoverAgentDef uca = UnderCoverAgentDefFactory.getInstance().findByPrimaryKey(rootContext, ucaRef);
                        String description = "Execute UCA " + uca.getSchedEventName() + ", triggered by event name";
                        BlackoutBehavior blackoutBehavior = BlackoutBehavior.EXECUTE_MANY_AFTER_BLACKOUT;
                        // The first keyword is the same string getAllKeywords builds and
                        // cancelAllTasks passes to the task manager; the second records which
                        // event name fired the UCA.
                        List<String> keywords = Arrays.asList("uca" + ID.toExternalString(uca.getId()), "ucaTriggerName " + message.getEventName());
                        // The time is now and createExecutionTask sets no repeat string, so each
                        // task built here runs once.
                        Date execTime = new Date();
                        tasks.add(createExecutionTask(uca, message, execTime, description, keywords, blackoutBehavior, queueOverride));
                        return false;
                    }
                });
        scheduleTasks(tasks);
    }

    public static void scheduleUCA(final UCANameMessage message, final String queueOverride) throws AlraNoException {
        final List<ScheduledTask> tasks = CollectionsFactory.newArrayList();
        // Unlike the event-name path, this lookup takes no snapshot name, only the process app and
        // the UCA name.
        routingCache.visitByUCAName(message.getProcessAppShortName(), message.getUcaName(),
                new MessageRoutingCache.Visitor() {
                    public boolean visit(VersioningContext rootContext, Reference<POType.UCA> ucaRef) throws AlraNoException {
                        UnderCoverAgentDef uca = UnderCoverAgentDefFactory.getInstance().findByPrimaryKey(rootContext, ucaRef);
                        String description = "Execute UCA " + uca.getName() + ", triggered by name";
                        BlackoutBehavior blackoutBehavior = BlackoutBehavior.EXECUTE_MANY_AFTER_BLACKOUT;
                        List<String> keywords = Arrays.asList("uca" + ID.toExternalString(uca.getId()), "ucaTriggerName " + message.getUcaName());
                        Date execTime = new Date();
                        tasks.add(createExecutionTask(uca, message, execTime, description, keywords, blackoutBehavior, queueOverride));
                        return false;
                    }
                });
        scheduleTasks(tasks);
    }

    public static void scheduleUCA(final UCAIDMessage message, final String queueOverride) throws AlraNoException {
        final List<ScheduledTask> tasks = CollectionsFactory.newArrayList();
        routingCache.visitByUCAID(message.getProcessAppShortName(), message.getUcaId(),
                new MessageRoutingCache.Visitor() {
                    public boolean visit(VersioningContext rootContext, Reference<POType.UCA> ucaRef) throws AlraNoException {
                        UnderCoverAgentDef uca = UnderCoverAgentDefFactory.getInstance().findByPrimaryKey(rootContext, ucaRef);
                        // Both this path and the direct path tag tasks with "invokeUCA", so the
                        // keywords alone do not tell them apart; only the description does.
                        Date execTime = new Date();
                        String description = "Execute UCA " + uca.getName() + ", triggered by invokeUCA";
                        BlackoutBehavior blackoutBehavior = BlackoutBehavior.EXECUTE_MANY_AFTER_BLACKOUT;
                        List<String> keywords = Arrays.asList("uca" + ID.toExternalString(uca.getId()), "invokeUCA");
                        tasks.add(createExecutionTask(uca, message, execTime, description, keywords, blackoutBehavior, queueOverride));
                        return false;
                    }
                });
        scheduleTasks(tasks);
    }

    public static void scheduleUCA(DirectMessage message, String queueOverride) throws AlraNoException {
        // No cache lookup: the message itself carries the context and reference, so exactly one
        // task is built and the list passed on is never empty.
        UnderCoverAgentDef uca = UnderCoverAgentDefFactory.getInstance().findByPrimaryKey(message.getRootContext(), message.getUcaRef());
        Date execTime = new Date();
        String description = "Execute UCA " + uca.getName() + ", triggered directly";
        BlackoutBehavior blackoutBehavior = BlackoutBehavior.EXECUTE_MANY_AFTER_BLACKOUT;
        List<String> keywords = Arrays.asList("uca" + ID.toExternalString(uca.getId()), "invokeUCA");
        scheduleTasks(Collections.singletonList(createExecutionTask(uca, message, execTime, description, keywords, blackoutBehavior, queueOverride)));
    }

    public static void cancelScheduledUCAs(ID<POType.Snapshot> snapshotId) throws AlraNoException {
        // The snapshot is loaded even when it turns out to be inactive or not default, in which
        // case the method returns without cancelling anything.
        Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);
        // only the active default snapshot has scheduled UCAs
        if (snapshot.getIsActive() && snapshot.getIsDefault()) {
            Project proj = ProjectFactory.getInstance().findByPrimaryKey(snapshot.getProjectId());
            final Collection<ID<POType.UCA>> toCancel = CollectionsFactory.newArrayList();
            // The visit is by the project's short name, so it covers whatever scheduled UCAs the
            // cache holds for that process app.
            routingCache.visitScheduled(proj.getShortName(), new MessageRoutingCache.Visitor() {
                public boolean visit(VersioningContext rootContext, Reference<POType.UCA> ucaRef)
                        throws AlraNoException {
                    UnderCoverAgentDef uca = UnderCoverAgentDefFactory.getInstance().findByPrimaryKey(rootContext, ucaRef);
                    toCancel.add(uca.getId());
                    return false;
                }
            });
            cancelAllTasks(toCancel);
        }
    }

    public static void activateScheduledUCAs(ID<POType.Snapshot> snapshotId) throws AlraNoException {
        Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);
        // only the active default snapshot has scheduled UCAs
        if (snapshot.getIsActive() && snapshot.getIsDefault()) {
            Project proj = ProjectFactory.getInstance().findByPrimaryKey(snapshot.getProjectId());
            // A null override means each UCA's own queue, or -100, decides where its task runs.
            scheduleScheduledUCAs(new ScheduledUCAMessage(proj.getShortName()), null);
        }
    }

    public static void scheduleScheduledUCAs(ScheduledUCAMessage message, String queueOverride) throws AlraNoException {
        // Keying by UCA id collapses duplicates, so a UCA visited twice gets one cancellation and
        // at most one new task.
        final Map<ID<POType.UCA>, UnderCoverAgentDef> toSchedule = CollectionsFactory.newHashMap();
        routingCache.visitScheduled(message.getProcessAppShortName(), new MessageRoutingCache.Visitor() {
            public boolean visit(VersioningContext rootContext, Reference<POType.UCA> ucaRef)
                    throws AlraNoException {
                UnderCoverAgentDef uca = UnderCoverAgentDefFactory.getInstance().findByPrimaryKey(rootContext, ucaRef);
                toSchedule.put(uca.getId(), uca);
                return false;
            }
        });
        // Cancelling before scheduling means the keywords of disabled or unschedulable UCAs are
        // still cancelled even though no new task is built for them.
        cancelAllTasks(toSchedule.keySet());
        scheduleTasks(toSchedule.values(), message, queueOverride);
    }

    private static void scheduleTasks(List<ScheduledTask> tasks) throws AlraNoException {
        // The task manager is called only for a non-empty list.
        if (!tasks.isEmpty())
            TaskManager.getInstance().scheduleTasks(new SpringConnectionFactory(), tasks, true);
    }

    /**
     * Builds a task for UcaExecutorTask whose arguments carry the UCA id, its name and the
     * triggering reason as XML, with blackout calendar 1 fixed for every task.
     */
    private static ScheduledTask createExecutionTask(UnderCoverAgentDef uca, UCASchedulingReason reason, Date execTime, String description, List<String> keywords,
                                                     BlackoutBehavior blackoutBehavior, String queueOverride) throws AlraNoException {
        ScheduledTask task = new ScheduledTask();

        task.setScheduledTime(execTime);
        task.setRepeatString(null);
        task.setExecClassName(UcaExecutorTask.class.getName());
        task.setArguments(new UcaExecutorTask.Arguments(uca.getId(), uca.getName(), reason.toXMLString()).toString());
        task.setDescription(description);
        int queueId;
        // No queue (the async queue, as the agent's export names it) or a queue id of zero or less
        // is replaced by the default -100. A non-null queueOverride
        // wins over both and throws if no queue has that name.
        queueId = uca.getQueue() == null ? -100 : ID.getBigDecimal(uca.getQueue()).intValue();
        if (queueId <= 0)
            queueId = -100;
        if (queueOverride != null)
            queueId = findQueueIdByName(queueOverride);
        task.setQueueId(queueId);
        task.setBlackoutCalendarId(1);
        task.setBlackoutBehavior(blackoutBehavior);
        task.setInClosingTransaction(false);
        task.setKeywords(keywords);

        return task;
    }

    /**
     * Synthetic queues are checked first by exact, case-sensitive description, so one of them wins
     * over a table row with the same description; a null queueName throws NullPointerException at
     * equals.
     */
    private static int findQueueIdByName(final String queueName) throws AlraNoException {
        for (Queue queue : Queue.getSyntheticQueues())
            if (queueName.equals(queue.getDescription()))
                return queue.getQueueId();
        Integer n = DbUtils.executeInTransaction(connectionFactory,
                new DbUtils.ConnectionExecuteFunction<Integer>() {
                    public Integer execute(Connection c)
                            throws SQLException, AlraNoException {
                        PreparedStatement ps = null;
                        ResultSet rs = null;

                        try {
                            // The name is bound as a parameter rather than joined into the SQL
                            // text.
                            ps = c.prepareStatement(
                               "select sync_queue_id " +
                               "from lsw_uca_sync_queue " +
                               "where description = ?");
                            ps.setString(1, queueName);
                            rs = ps.executeQuery();
                            // Only the first row is read, so if several rows share a description,
                            // the first one returned decides; a NULL sync_queue_id comes back from
                            // getInt as 0.
                            if (rs.next())
                                return rs.getInt(1);
                            else
                                return null;
                        } finally {
                            // Closing in finally releases the result set and statement even when
                            // the query throws, result set first.
                            if (rs != null)
                                rs.close();
                            if (ps != null)
                                ps.close();
                        }
                    }
                });
        // A name found nowhere fails the whole scheduling call instead of falling back to -100.
        if (n != null)
            return n;
        else
            throw new AlraNoException("Can't send an event on non-existent queue '" + queueName + "'");
    }

    private static void cancelAllTasks(Collection<ID<POType.UCA>> ucaIds) throws AlraNoException {
        // Each id leads to its own cancelTasks call and its own new connection factory.
        for (ID<POType.UCA> id : ucaIds)
            cancelAllTasks(id);
    }

    private static void cancelAllTasks(ID<POType.UCA> ucaId) throws AlraNoException {
        List<String> keywords = getAllKeywords(ucaId);
        cancelTasks(keywords);
    }

    private static List<String> getAllKeywords(ID<POType.UCA> ucaId) {
        // Cancellation uses only this one keyword, which every task built in this class carries
        // first.
        return Collections.singletonList("uca" + ID.toExternalString(ucaId));
    }

    private static void cancelTasks(List<String> keywords) throws AlraNoException {
        TaskManager.getInstance().cancelTasks(new SpringConnectionFactory(), keywords);
    }

    private static List<String> getScheduleKeywords(UnderCoverAgentDef uca) {
        // The list from getAllKeywords is an immutable singleton, so add would throw
        // UnsupportedOperationException on it; the add goes to the list newArrayList returns.
        List<String> keywords = CollectionsFactory.newArrayList(getAllKeywords(uca.getId()));
        // Scheduled tasks carry both keywords, so the shared "uca" keyword also cancels them.
        keywords.add("scheduledExec");
        return keywords;
    }

    private static void scheduleTasks(Collection<UnderCoverAgentDef> ucas, ScheduledUCAMessage message,
                                      String queueOverride) throws AlraNoException {
        List<ScheduledTask> tasks = CollectionsFactory.newArrayList();
        for (UnderCoverAgentDef uca : ucas) {
            // Disabled UCAs are skipped here but were already cancelled by the caller.
            if (uca.getIsEnabled()) {
              ScheduledTask newTask = new ScheduledTask();
              // When no next time can be set, the new task is dropped and never added to the
              // batch.
              if (setScheduledTimeAndRepeat(newTask, uca)) {
                  newTask.setExecClassName(UcaExecutorTask.class.getName());
                  newTask.setArguments(new UcaExecutorTask.Arguments(uca.getId(), uca.getName(),
                          message.toXMLString()).toString());
                  newTask.setDescription("Execute UCA " + uca.getName() + ", on set schedule");
                  int queueId;
                  // Same queue rule as createExecutionTask: null or non-positive ids become -100,
                  // and a non-null override replaces either.
                  queueId = uca.getQueue() == null ? -100 : ID.getBigDecimal(uca.getQueue()).intValue();
                  if (queueId <= 0)
                      queueId = -100;
                  if (queueOverride != null)
                      queueId = findQueueIdByName(queueOverride);
                  newTask.setQueueId(queueId);
                  newTask.setBlackoutCalendarId(1);
                  // Unlike the event-driven tasks, which use EXECUTE_MANY_AFTER_BLACKOUT, these
                  // repeating tasks use EXECUTE_ONE_AFTER_BLACKOUT.
                  newTask.setBlackoutBehavior(BlackoutBehavior.EXECUTE_ONE_AFTER_BLACKOUT);
                  newTask.setInClosingTransaction(false);
                  newTask.setKeywords(getScheduleKeywords(uca));
                  tasks.add(newTask);
              }
            }
        }
        scheduleTasks(tasks);
    }

    /**
     * Returns true only when the schedule type is 1, an evaluator can be built and it yields a
     * next time; a null schedule type throws NullPointerException at intValue.
     */
    private static boolean setScheduledTimeAndRepeat(ScheduledTask task, UnderCoverAgentDef uca) {
        // schedule type 1 is evaluated as a cron-style schedule
        if (1 == uca.getSchedType().intValue()) {
            CronEvaluator ev = CronEvaluator.fromUca(uca);
            if (null != ev) {
                // The next time is computed from the current moment, so a null result means the
                // evaluator yields no time after now and the UCA gets no task.
                Date nextExec = ev.getNextScheduledTime((new Date()));
                if (null != nextExec) {
                    task.setScheduledTime(nextExec);
                    task.setRepeatString(ev.getRepeatString());
                    return true;
                }
            }
            return false;
        } else {
            // no schedule
            return false;
        }
    }
}
