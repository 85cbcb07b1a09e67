/*
 * Sends pause and resume commands to event-manager schedulers over a JMS topic, and builds an XML
 * status report of schedulers and their tasks. The four public command methods each wrap a
 * SchedulerMessage and pass it to sendSchedulerMessage, which publishes inside a TXCommand. Each
 * published message carries the target id, or SchedulerMessage.ALL_INSTANCES (-1) for a broadcast,
 * in a DestinationEventMgr int property. getStatusReport reads schedulers, tasks and queue names
 * in one database transaction through the shared connectionFactory and keeps them in a
 * CurrentStatus. It then builds the report with the private element helpers after that transaction
 * returns. A single instance is created when the class loads and is handed out by getInstance.
 */
package com.alvilin.server.ejb.eventmgr;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.JmsAuthConfig;
import com.alvilin.server.core.TXCommand;
import com.alvilin.server.scheduler.CronEvaluator;
import com.alvilin.server.scheduler.PendingTask;
import com.alvilin.server.scheduler.SchedulerInfo;
import com.alvilin.server.scheduler.TaskManager;
import com.alvilin.server.scheduler.TaskStatus;
import com.alvilin.utility.CipherHelper;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.DbUtils;
import com.alvilin.utility.db.SpringConnectionFactory;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class SchedulerManager
{
    private static final Logger logCat = Logger.getLogger(SchedulerManager.class);

    /**
     * Built at class load; the constructor is private, so this is the only instance and every
     * caller shares its connectionFactory.
     */
    private static final SchedulerManager instance = new SchedulerManager();

    /**
     * Set once in the constructor and never reassigned; only getStatusReport uses it, handing it
     * to DbUtils.executeInTransaction.
     */
    private ConnectionFactory connectionFactory;

    private SchedulerManager()
    {
        connectionFactory = new SpringConnectionFactory();
    }

    /**
     * Returns the eagerly built instance, so no lazy creation or locking is involved.
     */
    public static SchedulerManager getInstance()
    {
        return instance;
    }

    /**
     * Sends a PAUSE command to the specified scheduler.
     *
     * @param instanceId Event Manager who will pause.
     * @throws AlraNoException
     */
    public void pauseScheduler(int instanceId) throws AlraNoException
    {
        sendSchedulerMessage(new SchedulerMessage(instanceId, SchedulerCommand.PAUSE));
    }

    /**
     * Sends a PAUSE command to all event managers.
     *
     * @throws AlraNoException
     */
    public void pauseAllSchedulers() throws AlraNoException
    {
        // ALL_INSTANCES is -1, and that value is what the published message carries in its
        // DestinationEventMgr property.
        sendSchedulerMessage(new SchedulerMessage(SchedulerMessage.ALL_INSTANCES, SchedulerCommand.PAUSE));
    }

    /**
     * Sends a RESUME command to the specified scheduler, undoing a previous
     * call to pauseScheduler().
     *
     * @param instanceId Event Manager who will resume.
     * @throws AlraNoException
     */
    public void resumeScheduler(int instanceId) throws AlraNoException
    {
        sendSchedulerMessage(new SchedulerMessage(instanceId, SchedulerCommand.RESUME));
    }

    /**
     * Sends a RESUME command to all event managers, undoing a previous call
     * to pauseAllSchedulers().
     *
     * @throws AlraNoException
     */
    public void resumeAllSchedulers() throws AlraNoException
    {
        sendSchedulerMessage(new SchedulerMessage(SchedulerMessage.ALL_INSTANCES, SchedulerCommand.RESUME));
    }

    /**
     * The publish runs inside a TXCommand so the JMS work happens within the transaction that
     * command sets up; a AlraNoException from the publish propagates out of execute().
     */
    private void sendSchedulerMessage(final SchedulerMessage msg) throws AlraNoException
    {
        new TXCommand()
        {
            protected Object doInTransaction() throws AlraNoException
            {
                // msg is a final parameter so the anonymous callback can capture it.
                sendSchedulerMessageInTransaction(msg);
                return null;
            }
        }.execute();
    }

    /**
     * Opens a fresh connection, session and publisher for each message and closes all three in
     * finally, so nothing is held between calls. Delivery is non-persistent with a 20 000 ms
     * time-to-live, so a command not delivered within 20 seconds is dropped. Any failure,
     * including a lookup or password decrypt failure, is rethrown as a AlraNoException.
     */
    private void sendSchedulerMessageInTransaction(SchedulerMessage msg) throws AlraNoException
    {
        // Declared before the try so the finally block can close whichever of the three was
        // created before a failure; each stays null until its creation succeeds.
        TopicConnection tc = null;
        TopicSession session = null;
        TopicPublisher publisher = null;
        try
        {
            // Look up the JMS connection factory and topic via JNDI.
            TopicConnectionFactory tcFactory = ServiceLocator.getDefaultInstance()
                                                                                        .lookup("jms/TWClientConnectionFactory", TopicConnectionFactory.class);
            // A missing JmsAuth setting opens the connection without credentials; otherwise the
            // configured password is decrypted first, and a decrypt failure ends in the catch
            // below.
            JmsAuthConfig jmsAuth = TWConfiguration.getInstance().getCommon().getJmsAuth();
            if (jmsAuth == null)
            {
                tc = tcFactory.createTopicConnection();
            }
            else
            {
                tc = tcFactory.createTopicConnection(jmsAuth.getUser(),
                                                     CipherHelper.getAlranoInstance().decrypt(jmsAuth.getPassword()));
            }
            session = tc.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            // The topic's JNDI name comes from the event-manager scheduler configuration and is
            // looked up the same way as the connection factory.
            String topicName = TWConfiguration.getInstance().getEventManager().getScheduler().getTopicName();
            Topic topic = ServiceLocator.getDefaultInstance().lookup(topicName, Topic.class);
            publisher = session.createPublisher(topic);
            // The body is the command's integer value, followed by ':' and the details only when
            // commandDetails is non-null; none of the pause or resume methods here set details.
            Message jmsMessage = session.createTextMessage(msg.toMessageText());
            // The target id is also sent as a JMS int property, where a message selector can match
            // it; broadcasts carry -1.
            jmsMessage.setIntProperty("DestinationEventMgr", msg.getTargetEmInstanceId());
            tc.start();
            // set TTL to 20 seconds
            publisher.publish(jmsMessage, DeliveryMode.NON_PERSISTENT, publisher.getPriority(), 20000L);

            // Written only after publish returns, so a failed publish leaves no debug line.
            logCat.debug("Send message: " + msg.toMessageText() + " (" + msg.getTargetEmInstanceId() + ")");
        }
        catch (Exception e)
        {
            // One catch covers JNDI lookup, configuration, decryption and JMS failures alike; the
            // finally block still runs and closes whatever was opened.
            throw AlraNoException.asAlraNoException(e);
        }
        finally
        {
            // Closed in reverse order of creation, publisher then session then connection, each in
            // its own try so one failing close does not skip the rest.
            if (publisher != null)
            {
                try
                {
                    publisher.close();
                }
                catch (JMSException e)
                {
                    logCat.error("Exception closing publisher", e);
                }
            }
            if (session != null)
            {
                try
                {
                    // A JMSException from commit is ignored so that the session and connection
                    // closes below still run.
                    session.commit();
                }
                catch (JMSException jmse)
                {
                    // don't care
                }
                try
                {
                    session.close();
                }
                catch (JMSException jmse)
                {
                    logCat.error("Exception closing topic session", jmse);
                }
            }
            if (tc != null)
            {
                try
                {
                    tc.close();
                }
                catch (JMSException jmse)
                {
                    logCat.error("Exception closing topic connection", jmse);
                }
            }
        }
    }

    /**
     * Creates a JDOM element (an XML DOM) describing the current status of
     * all schedulers, and returns the root element.  The returned
     * element will have a tag of &lt;em-status-report&gt;, and the elements in the
     * XML will look something like this:
     * <br><br><pre><code>
     * &lt;em-status-report&gt;
     *     &lt;status-code&gt;0&lt;/status-code&gt;
     *     &lt;event-manager id="1" name="Event Manager 1"&gt;
     *         &lt;status-code&gt;0&lt;/status-code&gt;
     *         &lt;num-jobs-executing&gt;2&lt;/num-jobs-executing&gt;
     *         &lt;expiration&gt;1137588706376&lt;/expiration&gt;
     *     &lt;/event-manager&gt;
     *     &lt;event-manager id="2" name="Event Manager 2"&gt;
     *         &lt;status-code&gt;0&lt;/status-code&gt;
     *         &lt;num-jobs-executing&gt;1&lt;/num-jobs-executing&gt;
     *         &lt;expiration&gt;1137588706376&lt;/expiration&gt;
     *     &lt;/event-manager&gt;
     *     &lt;job-status&gt;
     *         &lt;job id="0"&gt;
     *             &lt;job-owner&gt;Event Manager 2&lt;/job-owner&gt;
     *             &lt;job-name&gt;Ping 0&lt;/job-name&gt;
     *             &lt;job-queue&gt;BPD async queue&lt;/job-queue&gt;
     *             &lt;scheduled-time&gt;1137588706376&lt;/scheduled-time&gt;
     *             &lt;last-scheduled-time&gt;1137588706376&lt;/last-scheduled-time&gt;
     *             &lt;last-execution-time&gt;&lt;/last-execution-time&gt;
     *             &lt;job-status&gt;Executing&lt;/job-status&gt;
     *         &lt;/job&gt;
     *         &lt;job id="1"&gt;
     *             &lt;job-name&gt;Ping 1&lt;/job-name&gt;
     *             &lt;job-queue&gt;BPD async queue&lt;/job-queue&gt;
     *             &lt;scheduled-time&gt;1137588706376&lt;/scheduled-time&gt;
     *             &lt;last-scheduled-time&gt;1137588706376&lt;/last-scheduled-time&gt;
     *             &lt;last-execution-time&gt;&lt;/last-execution-time&gt;
     *             &lt;job-status&gt;Executing&lt;/job-status&gt;
     *         &lt;/job&gt;
     *     &lt;/job-status&gt;
     *     &lt;total-num-jobs&gt;2&lt;/total-num-jobs&gt;
     *     &lt;total-num-jobs-executing&gt;2&lt;/total-num-jobs-executing&gt;
     * &lt;/em-status-report&gt;
     * </code></pre>
     *
     * <br><br>Valid status codes are:
     * <ul>
     * <li>0 -- the status information was collected</li>
     * <li>1 -- a problem occurred while collecting the status information</li>
     * </ul>
     * The return value is never null.
     */
    public Element getStatusReport()
    {
        // This root is always returned. If reading the database throws a AlraNoException it
        // holds only status-code 1 and no scheduler or job data.
        Element report = new Element("em-status-report");
        // Stays null when the transaction throws, which selects the status-code 1 branch below.
        CurrentStatus cs = null;
        try
        {
            // All three reads use the same Connection c within one executeInTransaction call, and
            // the result leaves the callback as a single CurrentStatus.
            cs = DbUtils.executeInTransaction(connectionFactory,
                new DbUtils.ConnectionExecuteFunction<CurrentStatus>()
                {
                    public CurrentStatus execute(Connection c) throws SQLException, AlraNoException
                    {
                        TaskManager tm = TaskManager.getInstance();
                        List<SchedulerInfo> schedulers = tm.getSchedulers(c);
                        List<PendingTask> tasks;
                        try
                        {
                            tasks = tm.getAllTasks(c);
                        }
                        catch (IOException e)
                        {
                            // Wrapped so a task-loading IOException leaves through the same
                            // AlraNoException path and produces status-code 1.
                            throw AlraNoException.asAlraNoException(e);
                        }

                        // Queue names are read here because the report is built after
                        // executeInTransaction returns, where no Connection is at hand.
                        Map<Integer, String> queuesById = getQueuesById(c);

                        return new CurrentStatus(schedulers, tasks, queuesById);
                    }
                });
        }
        catch (AlraNoException twe)
        {
            // Only AlraNoException is caught; it is logged and cs stays null, so the report still
            // returns with status-code 1 instead of failing.
            logCat.error("Exception getting current tasks & schedulers", twe);
        }

        if (cs != null)
        {
            // Counted before the scheduler loop so each event-manager element can show its figure;
            // for example, EXECUTING tasks owned by 1, 1 and 2 give {1=2, 2=1}.
            Map<Integer, Integer> executingTaskCountsById = countExecutingTasksByOwner(cs.getTaskList());
            // Filled in the scheduler loop and read in the task loop to resolve job-owner names,
            // so the scheduler loop must run first.
            Map<Integer, String> schedulerNamesById = new TreeMap<Integer, String>();

            report.addContent(createTextElement("status-code", "0"));

            for (SchedulerInfo scheduler : cs.getSchedulerList())
            {
                Integer executingTaskCountObj = executingTaskCountsById.get(scheduler.getInstanceId());
                // A scheduler with no executing tasks has no entry in the counts map and reports
                // 0.
                int executingTaskCount = (executingTaskCountObj == null) ? 0 : executingTaskCountObj.intValue();
                report.addContent(createSchedulerElement(scheduler, executingTaskCount));
                schedulerNamesById.put(scheduler.getInstanceId(), scheduler.getName());
            }

            List<PendingTask> tasks = cs.getTaskList();
            Map<Integer, String> queuesById = cs.getQueuesById();
            Element jobsStatus = new Element("job-status");
            // Added to the report before it is filled, so it sits after all event-manager elements
            // and before the totals appended by addJobCounts.
            report.addContent(jobsStatus);
            int len = tasks.size();
            // The job id attribute is the task's position in the list starting at 0, not its
            // stored task id.
            for (int i = 0; i < len; i++)
            {
                PendingTask task = tasks.get(i);
                jobsStatus.addContent(createTaskElement(task, schedulerNamesById, queuesById, i));
            }
            // The totals go last, after job-status, matching the documented layout.
            addJobCounts(report, tasks);
        }
        else
        {
            report.addContent(createTextElement("status-code", "1"));
        }

        return report;
    }

    /**
     * Tallies EXECUTING tasks per owner id in one pass; tasks in any other status are skipped, and
     * an owner id of 0 is counted like any other.
     */
    private Map<Integer, Integer> countExecutingTasksByOwner(List<PendingTask> tasks)
    {
        Map<Integer, Integer> counts = new TreeMap<Integer, Integer>();
        for (PendingTask task : tasks)
        {
            if (TaskStatus.EXECUTING.equals(task.getStatus()))
            {
                Integer ownerIdObj = task.getTaskOwner();
                Integer oldCount = counts.get(ownerIdObj);
                // On the first executing task for an owner the count starts at 0, so after the
                // increment the stored value is 1.
                int count = (oldCount == null) ? 0 : oldCount.intValue();
                ++count;
                counts.put(ownerIdObj, count);
            }
        }
        return counts;
    }

    /**
     * The element's only content is the given text; an empty string still yields the element,
     * which is how unset times appear.
     */
    private Element createTextElement(String eltName, String content)
    {
        Element elt = new Element(eltName);
        elt.addContent(content);
        return elt;
    }

    /**
     * This status-code is the scheduler's own status, not the report-level one, and expiration is
     * epoch milliseconds or empty when unset.
     */
    private Element createSchedulerElement(SchedulerInfo scheduler, int executingTaskCount)
    {
        Element elt = new Element("event-manager");
        elt.setAttribute("id", String.valueOf(scheduler.getInstanceId()));
        elt.setAttribute("name", scheduler.getName());
        elt.addContent(createTextElement("status-code",
            String.valueOf(scheduler.getStatus().getCode())));
        elt.addContent(createTextElement("num-jobs-executing",
            String.valueOf(executingTaskCount)));
        elt.addContent(createTextElement("expiration", dateToString(scheduler.getExpiration())));

        return elt;
    }

    private Element createTaskElement(PendingTask task, Map<Integer, String> schedulerNamesById,
                                      Map<Integer, String> queuesById, int taskIndex)
    {
        Element elt = new Element("job");
        elt.setAttribute("id", String.valueOf(taskIndex));

        // The task owner may be unset (0) or not a known scheduler; in that case
        // no job-owner element is written.
        int taskOwnerId = task.getTaskOwner();
        String taskOwnerName = (taskOwnerId == 0) ? null : schedulerNamesById.get(Integer.valueOf(taskOwnerId));
        if (taskOwnerName != null)
        {
            elt.addContent(createTextElement("job-owner", taskOwnerName));
        }
        // Name and queue are written before the times and status, giving the child order shown in
        // the report layout.
        addNamingInfo(elt, task, queuesById);
        addTimingInfo(elt, task);
        elt.addContent(createTextElement("job-status", translateTaskStatus(task.getStatus())));

        return elt;
    }

    /**
     * The three times are always present as epoch-millisecond text, empty when null;
     * next-scheduled-time appears only when the task has a repeat string.
     */
    private void addTimingInfo(Element elt, PendingTask task)
    {
        elt.addContent(createTextElement("scheduled-time", dateToString(task.getScheduledTime())));
        elt.addContent(createTextElement("last-scheduled-time", dateToString(task.getLastScheduledTime())));
        elt.addContent(createTextElement("last-execution-time", dateToString(task.getLastExecuteTime())));
        if (task.getRepeatString() != null)
        {
            try
            {
                CronEvaluator ev = new CronEvaluator(task.getRepeatString());
                // The next occurrence is computed from the task's scheduled time, not from the
                // current time; a null result means there is none and the element is left out.
                Date nextScheduledTime = ev.getNextScheduledTime(task.getScheduledTime());
                if (nextScheduledTime != null)
                {
                    elt.addContent(createTextElement("next-scheduled-time", dateToString(nextScheduledTime)));
                }
            }
            catch (ParseException pe)
            {
                // A repeat string that will not parse only drops next-scheduled-time; the rest of
                // the job element and the report are still produced.
                logCat.error("Couldn't parse repeatString '" + task.getRepeatString() + " for task " +
                    task.getTaskId(), pe);
            }
        }
    }

    /**
     * Null becomes an empty string; otherwise the result is milliseconds since the epoch as
     * decimal text, for example 1137588706376.
     */
    private String dateToString(Date scheduledTime)
    {
        if (scheduledTime == null)
        {
            return "";
        }
        else
        {
            return String.valueOf(scheduledTime.getTime());
        }
    }

    private void addNamingInfo(Element elt, PendingTask task, Map<Integer, String> queuesById)
    {
        elt.addContent(createTextElement("job-name", task.getDescription()));
        // getQueueName never returns null, so job-queue always has text.
        elt.addContent(createTextElement("job-queue", getQueueName(task.getQueueId(), queuesById)));
    }

    /**
     * total-num-jobs counts every task, while total-num-jobs-executing counts only EXECUTING ones,
     * so it can exceed the sum of the num-jobs-executing values when an executing task's owner is
     * not in the scheduler list.
     */
    private void addJobCounts(Element root, List<PendingTask> tasks)
    {
        int executingCount = 0;
        for (PendingTask task : tasks)
        {
            if (TaskStatus.EXECUTING.equals(task.getStatus()))
            {
                ++executingCount;
            }
        }
        root.addContent(createTextElement("total-num-jobs", String.valueOf(tasks.size())));
        root.addContent(createTextElement("total-num-jobs-executing", String.valueOf(executingCount)));
    }

    private String translateTaskStatus(TaskStatus status)
    {
        return status.getName();
    }

    /**
     * Only positive ids are looked up in the map; a positive id with no row, zero, or another
     * negative id falls to the switch. For example, -101 gives "BPD async queue" and 7 with no row
     * gives "Async queue".
     */
    private String getQueueName(int queueId, Map<Integer, String> queuesById)
    {
        if (queueId > 0)
        {
            String queueName = queuesById.get(queueId);
            if (queueName != null)
            {
                return queueName;
            }
        }
        // Built-in queues use negative ids
        switch (queueId)
        {
            case -102 :
                return "System async queue";
            case -101 :
                return "BPD async queue";
            default :
                return "Async queue";
        }
    }

    /**
     * Reads every row of lsw_uca_sync_queue into an id-to-description map, where a repeated id
     * keeps the last row read; the Connection belongs to the caller and is left open.
     */
    private Map<Integer, String> getQueuesById(Connection c) throws SQLException
    {
        Map<Integer, String> queues = new TreeMap<Integer, String>();
        Statement st = null;
        ResultSet rs = null;
        try
        {
            st = c.createStatement();
            rs = st.executeQuery("select sync_queue_id, description from lsw_uca_sync_queue");
            while (rs.next())
            {
                int queueId = rs.getInt(1);
                String queueName = rs.getString(2);
                queues.put(queueId, queueName);
            }
            return queues;
        }
        finally
        {
            // The result set is closed before its statement; an SQLException from either close
            // propagates to the caller's transaction.
            if (rs != null)
            {
                rs.close();
            }
            if (st != null)
            {
                st.close();
            }
        }
    }

    /**
     * Carries the three reads out of the transaction callback as one return value; the lists and
     * map are stored as given.
     */
    private static class CurrentStatus
    {
        private List<SchedulerInfo> schedulerList;
        private List<PendingTask> taskList;
        private Map<Integer, String> queuesById;

        public CurrentStatus(List<SchedulerInfo> schedulerList, List<PendingTask> taskList,
            Map<Integer, String> queuesById)
        {
            this.schedulerList = schedulerList;
            this.taskList = taskList;
            this.queuesById = queuesById;
        }

        public List<SchedulerInfo> getSchedulerList()
        {
            return schedulerList;
        }

        public List<PendingTask> getTaskList()
        {
            return taskList;
        }

        public Map<Integer, String> getQueuesById()
        {
            return queuesById;
        }
    }
}
