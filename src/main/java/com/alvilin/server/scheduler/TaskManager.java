/*
 * Reads and writes scheduled-task rows for the event manager Coordinator, using SQL text taken
 * from the scheduler configuration. Cancelling, rescheduling and scheduling each come in two
 * forms. One form takes a ConnectionFactory, runs the Connection form inside
 * DbUtils.executeInTransaction and turns a null result into 0. The other form does the SQL work in
 * the caller's transaction. Keyword filters become one SQL fragment per call, spliced into
 * configured MessageFormat templates at {0}. After rescheduling, and after scheduling when
 * kickOnSchedule is set, the Coordinator held by AlranoAdapter is signalled if it exists.
 */
package com.alvilin.server.scheduler;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.eventmanager.SchedulerConfig;
import com.alvilin.server.core.PKGeneratorSingleton;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.DatabaseType;
import com.alvilin.utility.db.DbUtils;
import com.alvilin.utility.db.QueryUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Manages an event manager Coordinator's adding, canceling and rescheduling tasks.
 */
public class TaskManager
{
    private static final Logger logCat = Logger.getLogger(TaskManager.class);

    /**
     * Eager singleton: creating it at class load also evaluates the configuration-backed instance
     * fields below, so TWConfiguration must already be usable when this class is first touched.
     */
    private static TaskManager instance = new TaskManager();

    private TaskManager() {}

    public static TaskManager getInstance()
    {
        return instance;
    }

    /**
     * Cancel the tasks matching the keywords.
     * @return the number of tasks affected.
     */
    public int cancelTasks(ConnectionFactory cf, final List<String> keywords) throws AlraNoException
    {
        Number n = DbUtils.executeInTransaction(cf,
                new DbUtils.ConnectionExecuteFunction<Number>()
                {
                    public Number execute(Connection c) throws SQLException
                    {
                        return cancelTasks(keywords, c);
                    }
                });

        return (n == null? 0 : n.intValue());
    }

    /**
     * Key name passed to the primary-key generator each time a new task id is drawn.
     */
    private static final String TASK_TABLE_ID = "lsw_em_task";

    private SchedulerConfig sConfig =
        TWConfiguration.getInstance().getEventManager().getScheduler();

    /**
     * Both templates are compiled once per instance. The cancel template's {0} receives the
     * keyword clause, and the delete-keywords template gets the very same argument array, so both
     * statements select by the same keywords.
     */
    private MessageFormat managerCancelTasksQueryFormat =
        new MessageFormat(sConfig.getManagerCancelTasksQuery());
    private MessageFormat managerDeleteKeywordsQueryFormat =
        new MessageFormat(sConfig.getManagerDeleteKeywordsQuery());


    public int cancelTasks(List<String> keywords, Connection c) throws SQLException
    {
        PreparedStatement ps = null;
        Statement st = null;
        try
        {
            // An empty keyword list yields an empty clause, which is spliced in as is.
            Object[] keywordClauseArgs = {getKeywordClause(keywords)};

            int cancelled = 0;
            // The value from begin is handed back to end in the finally block, so the timing is
            // closed even when the update throws.
            int period = SchedulerInstrumentations.cancelTaskSQL.begin();
            try
            {
                String query = managerCancelTasksQueryFormat.format(keywordClauseArgs);
                ps = c.prepareStatement(query);
                // The EXECUTING code is this statement's only bound parameter; how it filters rows
                // is up to the configured SQL.
                ps.setInt(1, TaskStatus.EXECUTING.getCode());
                if (logCat.isDebugEnabled())
                {
                    logCat.debug("cancelTasks: query is\n" + query);
                }

                cancelled = ps.executeUpdate();
                // Closed and nulled here so the same variable can hold the cleanup statement
                // without the finally block closing this one again.
                ps.close();
                ps = null;
            }
            finally
            {
                SchedulerInstrumentations.cancelTaskSQL.end(period);
            }

            // clean up the keywords of the cancelled tasks
            if (cancelled > 0)
            {
                // Keyword rows are deleted only when some task was cancelled, so a call matching
                // nothing runs a single statement. The tasksCancelled counter then grows by the
                // cancelled count; for example, 3 rows updated adds 3.
                period = SchedulerInstrumentations.cancelTaskSQL2.begin();
                try
                {
                    String query = managerDeleteKeywordsQueryFormat.format(keywordClauseArgs);
                    ps = c.prepareStatement(query);
                    int affected = ps.executeUpdate();
                    if (logCat.isDebugEnabled())
                    {
                        logCat.debug("cancelTasks: keyword cleanup query deleted " + affected + " rows");
                    }
                }
                finally
                {
                    SchedulerInstrumentations.cancelTaskSQL2.end(period);
                }

                SchedulerInstrumentations.tasksCancelled.delta(cancelled);
            }

            return cancelled;
        }
        finally
        {
            if (st != null)
            {
                st.close();
            }
            if (ps != null)
            {
                ps.close();
            }
        }
    }

    private String getKeywordClause(List<String> keywords)
    {
        // The TreeSet drops duplicates and sorts, so ["b","a","a"] yields the fragment for "a",
        // then " and ", then the fragment for "b". The same keywords in any order therefore give
        // the same SQL text.
        Set<String> uniqueKeywords = new TreeSet<String>(keywords);

        // Each keyword goes through QueryUtil.literal and is placed at {0} of the configured match
        // fragment. The fragments are joined with " and ", so all of them must hold for a row.
        MessageFormat keywordClauseFormat = new MessageFormat(sConfig.getManagerKeywordsMatchQuery());

        StringBuffer buf = new StringBuffer(500);

        Iterator<String> it = uniqueKeywords.iterator();
        while (it.hasNext())
        {
            String keyword = it.next();
            buf.append(keywordClauseFormat.format(new Object[]{QueryUtil.literal(keyword)}));

            if (it.hasNext())
            {
                buf.append(" and ");
            }
        }
        return buf.toString();
    }
    
    /**
     * Reschedule tasks matching the given keywords.
     * 
     * @param keywords The keywords to match.
     * @param newScheduledTime the new scheduled time.
     * @param adjustTime If true, the new time is assumed to be in
     * local format.  This method will adjust the time to
     * translate it to a time in the database's local time.
     * @return the number of tasks affected.
     */
    public int rescheduleTasks(ConnectionFactory cf, final List<String> keywords, final Date newScheduledTime,
            final boolean adjustTime) throws AlraNoException
    {
        Number n = DbUtils.executeInTransaction(cf,
                new DbUtils.ConnectionExecuteFunction<Number>()
                {
                    public Number execute(Connection c) throws SQLException
                    {
                        return rescheduleTasks(keywords, newScheduledTime, adjustTime, c);
                    }
                });

        // Signalled after the transaction call returns, whether or not any row changed; skipped
        // when AlranoAdapter has no Coordinator yet.
        Coordinator scheduler = AlranoAdapter.getScheduler();
        if (scheduler != null)
        {
            scheduler.signalScheduleChange();
        }

        return (n == null? 0 : n.intValue());
    }

    /**
     * Only tasks in these two states are moved; their codes go into the reschedule template at {1}
     * as a literal group.
     */
    private static final List<Integer> reschedulableTaskStatuses =
        Arrays.asList(TaskStatus.SCHEDULED.getCode(), TaskStatus.ACQUIRED.getCode());

    

    public int rescheduleTasks(List<String> keywords, Date newScheduledTime, boolean adjustTime,
            Connection c) throws SQLException
    {
        if (adjustTime)
        {
            // The local parameter is reassigned to the translated time before any SQL is built, so
            // the bound timestamp follows the database clock.
            newScheduledTime = adjustTime(newScheduledTime, c);
        }

        PreparedStatement ps = null;
        try
        {
            MessageFormat queryFormat =
                new MessageFormat(sConfig.getManagerRescheduleTasksQuery());

            String query = queryFormat.format(new Object[]{
                    getKeywordClause(keywords),
                    QueryUtil.literalGroup(reschedulableTaskStatuses, Integer.class)});

            if (logCat.isDebugEnabled())
            {
                logCat.debug("rescheduleTasks: query is\n" + query);
            }
            ps = c.prepareStatement(query);

            // The reschedule template must take the new time as parameter 1 and the status as
            // parameter 2.
            ps.setTimestamp(1, QueryUtil.dateToTimestamp(newScheduledTime));
            // We may be marking some tasks status from ACQUIRED to SCHEDULED here, so we need to
            // set the status explicitly.
            ps.setInt(2, TaskStatus.SCHEDULED.getCode());

            int changed = ps.executeUpdate();

            // Counts rows reported by executeUpdate, so 0 matches adds nothing.
            SchedulerInstrumentations.tasksRescheduled.delta(changed);

            return changed;
        }
        finally
        {
            if (ps != null)
            {
                ps.close();
            }
        }
    }

    /**
     * Add tasks to the database for later execution.
     */
    public int scheduleTasks(ConnectionFactory cf, final List<ScheduledTask> tasks, final boolean adjustTimes)
        throws AlraNoException
    {
        Number n =  DbUtils.executeInTransaction(cf,
                new DbUtils.ConnectionExecuteFunction<Number>()
                {
                    public Number execute(Connection c) throws SQLException, AlraNoException
                    {
                        return scheduleTasks(tasks, adjustTimes, c);
                    }
                });

        // kick the Coordinator if configured
        if (sConfig.isKickOnSchedule())
        {
            Coordinator scheduler = AlranoAdapter.getScheduler();
            if (scheduler != null)
            {
                scheduler.signalScheduleChange();
            }
        }

        return n == null ? 0 : n.intValue();
    }

    public int scheduleTasks(List<ScheduledTask> tasks, boolean adjustTimes, Connection c)
        throws SQLException, AlraNoException
    {
        if (adjustTimes)
        {
            // Sets a new scheduled time on each ScheduledTask in the caller's list, so those
            // objects carry the translated times after this call.
            adjustTaskTimes(tasks, c);
        }

        PreparedStatement insertTask = null;
        PreparedStatement insertKeyword = null;
        try
        {
            // Both statements are prepared once and reused for every chunk; the finally block
            // closes them whatever happens.
            insertKeyword =
                c.prepareStatement(sConfig.getManagerInsertKeywordQuery());

            insertTask = c.prepareStatement(sConfig.getManagerInsertTaskQuery());

            // Insert the tasks in batches of 100.
            int  addedTasks = 0;
            int len = tasks.size();
            // For example, 250 tasks go through as sub-lists [0,100), [100,200) and [200,250),
            // each ending in its own pair of executeBatch calls. An empty list runs no chunk and
            // returns 0.
            for (int i = 0; i < len; i += 100)
            {
                List<ScheduledTask> taskChunk =
                    tasks.subList(i, Math.min(i + 100, len));
                addedTasks += scheduleTaskChunk(taskChunk, insertTask, insertKeyword);
            }

            SchedulerInstrumentations.tasksAdded.delta(addedTasks);

            // The count is of tasks added to batches, not of row counts reported by executeBatch.
            return addedTasks;
        }
        finally
        {
            if (insertKeyword != null)
            {
                insertKeyword.close();
            }
            if (insertTask != null)
            {
                insertTask.close();
            }
        }
    }

    private Date adjustTime(Date d, Connection c) throws SQLException
    {
        // Reads the application clock and the database clock back to back and hands both, with the
        // date, to DateUtils.translateDate.
        long currentTime = System.currentTimeMillis();
        long currentDbTime = DbUtils.getCurrentDbTime(c).getTime();

        return DateUtils.translateDate(d, currentDbTime, currentTime);
    }

    private void adjustTaskTimes(List<ScheduledTask> tasks, Connection c) throws SQLException
    {
        // Both clocks are read once for the whole list, so every task is translated with the same
        // pair of readings.
        long currentTime = System.currentTimeMillis();
        long currentDbTime = DbUtils.getCurrentDbTime(c).getTime();

        for (ScheduledTask task : tasks)
        {
            task.setScheduledTime(DateUtils.translateDate(task.getScheduledTime(), currentDbTime, currentTime));
        }
    }

    private int scheduleTaskChunk(List<ScheduledTask> tasks,
                                  PreparedStatement insertTask,
                                  PreparedStatement insertKeyword)
        throws SQLException, AlraNoException
    {
        int tasksCreated = 0;
        for (ScheduledTask task : tasks)
        {

            // A task id will be created for this task as well as all of its keywords.
            BigDecimal taskId = PKGeneratorSingleton.getInstance().getNextPK(TASK_TABLE_ID);

            // Each task gets one new key from the generator. The same id is bound into every
            // keyword row of that task below, which links them.
            insertTask.setBigDecimal(1, taskId);
            insertTask.setString(2, task.getDescription());
            insertTask.setInt(3, task.getQueueId());
            insertTask.setTimestamp(4, QueryUtil.dateToTimestamp(task.getScheduledTime()));
            insertTask.setInt(5, TaskStatus.SCHEDULED.getCode());
            insertTask.setInt(6, task.getBlackoutCalendarId());
            BlackoutBehavior blackoutBehavior = task.getBlackoutBehavior();
            // A null blackout behavior is stored as code 0.
            insertTask.setInt(7, (blackoutBehavior == null ? 0 : blackoutBehavior.getCode()));
            insertTask.setString(8, task.getExecClassName());
            // Arguments of 1024 characters or more go to parameter 10 as bytes, with parameter 9
            // null. Shorter ones, null included, go to parameter 9 with a null binary.
            // getTasksByStatus reverses this by falling back to the binary column when the string
            // column is null.
            String args = task.getArguments();
            // long arguments are stored as bytes instead of as a string
            if (args != null && args.length() >= 1024)
            {
                insertTask.setString(9, null);
                byte[]  argsByteArray = QueryUtil.stringToBytes(args);
                QueryUtil.setBytes(10, insertTask, argsByteArray);
            }
            else
            {
                insertTask.setString(9, args);
                // The null binary is typed LONGVARBINARY on Postgres and BLOB on other databases.
                if (QueryUtil.getDatabaseType() == DatabaseType.POSTGRES)
                {
                    insertTask.setNull(10, Types.LONGVARBINARY);
                }
                else
                {
                    insertTask.setNull(10, Types.BLOB);
                }
            }

            // The closing-transaction flag is stored as 1 or 0.
            insertTask.setInt(11, ((task.isInClosingTransaction()) ? 1 : 0));
            insertTask.setString(12, task.getRepeatString());
            insertTask.setInt(13, 0);
            int period = SchedulerInstrumentations.addTaskSQL.begin();
            try
            {
                // Only queued here, so this timing covers batching; the SQL itself runs in
                // executeBatch at the end of the chunk.
                insertTask.addBatch();
                tasksCreated++;
            }
            finally
            {
                SchedulerInstrumentations.addTaskSQL.end(period);
            }

            // Keywords
            List<String>  keywords = task.getKeywords();
            // getKeywords must not return null, since the for-each loop would throw. Each keyword
            // becomes one batched row carrying the task's id.
            for (String keyword : keywords)
            {
                insertKeyword.setBigDecimal(1, taskId);
                insertKeyword.setString(2, keyword);

                insertKeyword.addBatch();
            }
        }

        int period = SchedulerInstrumentations.addTaskSQLBatch.begin();
        try
        {
            // The task batch is sent before the keyword batch, so task rows are written ahead of
            // the keyword rows that carry their ids.
            insertTask.executeBatch();
            insertKeyword.executeBatch();
        }
        finally
        {
            SchedulerInstrumentations.addTaskSQLBatch.end(period);
        }

        return tasksCreated;
    }

    /**
     * Get all of the pending tasks from the database.
     */
    public List<PendingTask> getAllTasks(Connection c) throws SQLException, IOException
    {
        return getTasksByStatus(null, c);
    }

    /**
     * Get the pending tasks from the database, possibly limiting by task
     * status.
     * @param c Database connection
     */
    public List<PendingTask> getTasksByStatus(List<TaskStatus> taskStatuses, Connection c) throws SQLException, IOException
    {
        String query;
        // A null or empty status list selects the all-statuses query. Otherwise the codes replace
        // {0} of the filtered template; for example, [SCHEDULED, ACQUIRED] becomes a literal group
        // of their two codes.
        if (taskStatuses == null || taskStatuses.isEmpty())
        {
            query = sConfig.getManagerGetTasksAllStatusesQuery();
        }
        else
        {
            MessageFormat queryFormat =
                new MessageFormat(sConfig.getManagerGetTasksQuery());

            query = queryFormat.format(new Object[] {
                    QueryUtil.literalGroup(translateStatuses(taskStatuses), Integer.class)});
        }

        List<PendingTask> tasks = new LinkedList<PendingTask>();

        Statement st = null;
        ResultSet rs = null;

        try
        {
            // A plain Statement is used because the status codes are already spliced into the SQL
            // as literals.
            st = c.createStatement();
            rs = st.executeQuery(query);

            while (rs.next())
            {
                // Columns are read by position, 1 to 16, so the configured SELECT must list them
                // in this order.
                PendingTask task = new PendingTask();

                // Task id
                task.setTaskId(rs.getInt(1));

                // Description
                task.setDescription(rs.getString(2));

                // Queue id
                task.setQueueId(rs.getInt(3));

                task.setScheduledTime(QueryUtil.timestampToDate(rs.getTimestamp(4)));

                // Status
                task.setStatus(TaskStatus.fromCode(rs.getInt(5)));

                // Task Owner
                task.setTaskOwner(rs.getInt(6));

                // Blackoutable
                task.setBlackoutable(rs.getInt(7) != 0);

                // Blackout behavior
                task.setBlackoutBehavior(BlackoutBehavior.fromCode(rs.getInt(8)));

                // Execution class
                task.setExecClass(rs.getString(9));

                String args = rs.getString(10);
                // A null string column means the arguments were stored as bytes, so column 11 is
                // streamed and converted back to text.
                if (args == null)
                {
                    args = QueryUtil.bytesToString(QueryUtil.streamToBytes(rs.getBinaryStream(11)));
                }
                task.setArguments(args);

                task.setInClosingTransaction(rs.getInt(12) != 0);

                // Repeat string
                task.setRepeatString(rs.getString(13));

                // Execution failures
                task.setExecFailureCount(rs.getInt(14));
                task.setLastScheduledTime(QueryUtil.timestampToDate(rs.getTimestamp(15)));
                task.setLastExecuteTime(QueryUtil.timestampToDate(rs.getTimestamp(16)));

                tasks.add(task);
            }
        }
        finally
        {
            if (rs != null)
            {
                rs.close();
            }
            if (st != null)
            {
                st.close();
            }
        }
        return tasks;
    }

    private List<Integer> translateStatuses(List<TaskStatus> taskStatuses)
    {
        // Returns null for a null or empty list; getTasksByStatus only calls it with a non-empty
        // one.
        List<Integer> statusCodes = null;
        if (taskStatuses != null && !taskStatuses.isEmpty())
        {
            statusCodes = new LinkedList<Integer>();
            for (TaskStatus status : taskStatuses)
            {
                statusCodes.add(status.getCode());
            }
        }
        return statusCodes;
    }
    
    public List<SchedulerInfo> getSchedulers(Connection c) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            // Binds the DISABLED and DISCONNECTED codes as parameters 1 and 2; which rows they
            // include or exclude is set by the configured query.
            ps = c.prepareStatement(sConfig.getManagerGetSchedulersQuery());

            // the disabled and disconnected scheduler statuses
            ps.setInt(1,SchedulerStatus.DISABLED.getCode());
            ps.setInt(2,SchedulerStatus.DISCONNECTED.getCode());

            rs = ps.executeQuery();

            List<SchedulerInfo> schedulers = new LinkedList<SchedulerInfo>();

            while (rs.next())
            {
                SchedulerInfo scheduler = new SchedulerInfo();
                scheduler.setInstanceId(rs.getInt(1));
                scheduler.setName(rs.getString(2));
                scheduler.setExpiration(QueryUtil.timestampToDate(rs.getTimestamp(3)));

                int status = rs.getInt(4);

                // The raw status code is mapped through SchedulerStatus.fromCode, so codes it does
                // not know are handled there.
                scheduler.setStatus(SchedulerStatus.fromCode(status));
                schedulers.add(scheduler);
            }

            return schedulers;
        }
        finally
        {
            if (rs != null)
            {
                rs.close();
            }
            if (ps != null)
            {
                ps.close();
            }

        }
    }
}
