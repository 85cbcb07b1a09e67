/*
 * Tests of the scheduler against a started test server. They schedule tasks through the event
 * manager delegate, then watch both the task table and an in-memory record of executions. The two
 * TaskExecutable classes append each task's argument string to one shared synchronized list; one
 * returns normally and one throws. Every test uses a fresh UUID as the arguments, so the rows and
 * runs helpers count only that test's task. startServer runs once, before any test, and blocks
 * until the scheduler reports an instance id.
 */
package com.alvilin.server.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

import com.alvilin.client.delegate.EventMgrDelegate;
import com.alvilin.client.delegate.EventMgrDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.Registry;
import com.alvilin.server.RegistryConstants;
import com.alvilin.test.TestServer;

/**
 * The event manager's scheduler, started by SchedulerInitializerServlet: tasks scheduled through
 * the event manager (EventMgrDelegate) are stored in LSW_EM_TASK, loaded by the TaskLoader, run by
 * the Engine and then completed or retried.
 */
public class SchedulerTest {

    /**
     * Queue id given to every task built by the task helper.
     */
    private static final int ASYNC_QUEUE = -100;

    /** The arguments of every task the scheduler ran with one of the executables below. */
    private static final List<String> executed = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Records the run and returns normally, so its task completes after a single execution.
     */
    public static class RecordingTask implements TaskExecutable {
        public void execute(FullTask task) {
            executed.add(task.getArguments());
        }
    }

    /**
     * Records each attempt before throwing, so every retry adds one more entry to executed.
     */
    public static class FailingTask implements TaskExecutable {
        public void execute(FullTask task) throws AlraNoException {
            executed.add(task.getArguments());
            throw new AlraNoException("failing on purpose");
        }
    }

    private static EventMgrDelegate eventManager;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
        eventManager = EventMgrDelegateFactory.getInstance().newInstance();
        // The heartbeat goes live once no other live instance row of the same name is left (a
        // server stopped just before leaves its row until the row expires).
        long end = System.currentTimeMillis() + 200000;
        // Polls every half second for up to 200 seconds.
        while (AlranoAdapter.getScheduler().getInstanceId() == null && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        assertNotNull("the scheduler did not go live: another live instance holds its name in LSW_EM_INSTANCE",
                AlranoAdapter.getScheduler().getInstanceId());
    }

    /**
     * Uses the arguments in the description too, and a single keyword, which cancelTasks can later
     * select by.
     */
    private static ScheduledTask task(Class<? extends TaskExecutable> exec, String args, Date when, String keyword) {
        ScheduledTask task = new ScheduledTask();
        task.setDescription("test " + args);
        task.setExecClassName(exec.getName());
        task.setArguments(args);
        task.setScheduledTime(when);
        task.setQueueId(ASYNC_QUEUE);
        task.setKeywords(Collections.singletonList(keyword));
        return task;
    }

    /**
     * Counts task rows whose args_string equals the given UUID, reading the table directly through
     * the registry's JDBC template.
     */
    private static int rows(String args) {
        SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
        return jdbc.queryForInt("select count(*) from lsw_em_task where args_string = ?", args);
    }

    private static int runs(String args) {
        // Counts while holding the list's own lock, as a synchronized list requires for iteration,
        // since frequency iterates over it.
        synchronized (executed) {
            return Collections.frequency(executed, args);
        }
    }

    /** Waits until the task's row is gone from LSW_EM_TASK (the Engine deletes a completed task). */
    private static void awaitCompleted(String args) throws InterruptedException {
        long end = System.currentTimeMillis() + 120000;
        while (rows(args) > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(250);
        }
        // Checked again after the loop, so a timeout fails with this message instead of passing
        // silently.
        assertEquals("task still in LSW_EM_TASK", 0, rows(args));
    }

    @Test
    public void scheduledTaskIsLoadedRunOnceAndCompleted() throws Exception {
        assertTrue("scheduler not running", AlranoAdapter.getScheduler().isRunning());
        String args = UUID.randomUUID().toString();
        assertTrue(eventManager.scheduleTask(task(RecordingTask.class, args, new Date(), args), false));
        // A row is expected right after scheduling; it goes away only when the task completes.
        assertEquals(1, rows(args));

        awaitCompleted(args);
        // Exactly one run: the task must not execute again before its row is removed.
        assertEquals(1, runs(args));
    }

    @Test
    public void failingTaskIsRetriedUpToTheReExecuteLimitThenDropped() throws Exception {
        String args = UUID.randomUUID().toString();
        eventManager.scheduleTask(task(FailingTask.class, args, new Date(), args), false);

        // awaitCompleted also returns once the failing task is dropped, since its row is removed
        // then too.
        awaitCompleted(args);
        assertEquals(3, runs(args)); // reExecuteLimit of TWConfiguration.xml
    }

    @Test
    public void cancelledTaskNeverRuns() throws Exception {
        String args = UUID.randomUUID().toString();
        String keyword = "cancel-" + args;
        // Due three seconds ahead so it can be cancelled before it runs; its keyword is unique to
        // this test.
        eventManager.scheduleTask(task(RecordingTask.class, args, new Date(System.currentTimeMillis() + 3000), keyword), false);

        // The first cancel removes the one matching task and its row; a second cancel finds
        // nothing and returns 0.
        assertEquals(1, eventManager.cancelTasks(Collections.singletonList(keyword)));
        assertEquals(0, rows(args));
        assertEquals(0, eventManager.cancelTasks(Collections.singletonList(keyword)));
        // Waits past the original due time before checking that the task never ran.
        Thread.sleep(5000);
        assertFalse(executed.contains(args));
    }
}
