/*
 * Tests for the HTTP event listener that start the shared test server once and post URL-encoded
 * forms to services under httplistener/, checking the status code and the trimmed reply body. The
 * last test works end to end. A fresh administrator builds an app with an undercover agent bound
 * to a unique event name and snapshots it. The test posts that event, then polls the scheduler's
 * task history table until a successful run that mentions the event appears.
 */
package com.alvilin.servlet.eventmgr.httplistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedExceptionAction;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alvilin.client.delegate.RepositoryServicesDelegate;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.UnderCoverAgentDef;
import com.alvilin.client.persistence.UnderCoverAgentDefFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.scheduler.AlranoAdapter;
import com.alvilin.server.scheduler.tasks.UcaExecutorTask;
import com.alvilin.test.TestProcesses;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;
import com.gartaro.langutil.collections.Pair;

import java.math.BigDecimal;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * The HTTP event listener (/httplistener/SERVICE, HTTPController with HTTPEventListener.properties):
 * an event posted to the "event" service is handed to the event manager.
 */
public class HTTPControllerTest {

    /**
     * The main application's URL, which ends in a slash, so a relative path such as
     * "httplistener/event" resolves to /alrano/httplistener/event.
     */
    private static URL base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = TestServer.start();
    }

    /**
     * Returns the status code as a string and the body, so tests compare both with assertEquals on
     * strings.
     */
    private static String[] post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base, path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        int code = conn.getResponseCode();
        // For codes of 400 and above, getInputStream throws, so the error stream is read instead;
        // that way a 500 answer is still returned rather than thrown.
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        return new String[] { String.valueOf(code), body };
    }

    @Test
    public void eventIsAccepted() throws Exception {
        String[] answer = post("httplistener/event", "processApp=TWP&eventName=" + UUID.randomUUID());
        assertEquals("200", answer[0]);
        assertEquals("OK", answer[1]);
    }

    @Test
    public void eventWithoutNameFailsWithTheConfiguredAnswer() throws Exception {
        // The service name is in upper case and no eventName is sent; the listener is expected to
        // answer 200 with the body FAILED, not an error status.
        String[] answer = post("httplistener/EVENT", "processApp=TWP");
        assertEquals("200", answer[0]);
        assertEquals("FAILED", answer[1]);
    }

    @Test
    public void undefinedServiceIsAnError() throws Exception {
        // Only the status is checked; an unknown service yields 500.
        assertEquals("500", post("httplistener/nosuchservice", "x=1")[0]);
    }

    /**
     * The job: a process app whose undercover agent listens for an event name; the event posted to the listener
     * runs the agent's service as the event manager's user, and the scheduler writes the run to its history.
     */
    @Test
    public void eventRunsItsUndercoverAgentAndIsWrittenToTheHistory() throws Exception {
        // Waits up to 200 seconds, in 500 ms steps, for the scheduler to have an instance id; the
        // loop ends either way without failing.
        long until = System.currentTimeMillis() + 200000;
        while (AlranoAdapter.getScheduler().getInstanceId() == null && System.currentTimeMillis() < until) {
            Thread.sleep(500);
        }
        final String user = TestUsers.uniqueName("uca");
        TestUsers.createAdmin(user, "Uca-pw-" + UUID.randomUUID());
        // uniqueName gives "U_" plus 12 hex characters (14 in all), and the first 10 keep "U_"
        // plus 8 of them.
        final String app = TestUsers.uniqueName("U").substring(0, 10);
        final String eventName = "event-" + UUID.randomUUID();
        final String ucaName = TestUsers.uniqueName("Agent");
        // The project, service and agent are made as the new administrator, the caller the
        // repository delegates see.
        TestUsers.runAs(user, new PrivilegedExceptionAction<Void>() {
            public Void run() throws Exception {
                RepositoryServicesDelegate repository = RepositoryServicesDelegateFactory.getInstance().newInstance();
                Pair<Project, Branch> created = repository.createNewProject(app, "Main", app, "event test", false);
                // Both the service and the agent are saved at the branch tip; the snapshot is
                // taken after both saves, so it contains them.
                VersioningContext tip = VersioningContext.forTipOfBranch(created.getSecond().getId());
                TWProcess service = TestProcesses.saveService(tip, "Agent Service");
                UnderCoverAgentDef uca = UnderCoverAgentDefFactory.getInstance().createUCA();
                uca.setName(ucaName);
                uca.setProcessRef(Reference.getLocalReference(service.getId()));
                uca.setSchedType(BigDecimal.valueOf(2));
                // The unique event name is what the post below sends and what the history query
                // later searches for.
                uca.setSchedEventName(eventName);
                uca.setQueue(ID.get(POType.SyncQueue, BigDecimal.valueOf(-100)));
                UnderCoverAgentDefFactory.getInstance().save(tip, uca);
                repository.createSnapshot(created.getSecond().getId(), "v1", "event test");
                return null;
            }
        });

        // Only the body is asserted here; whether the agent ran is checked through the database.
        String[] answer = post("httplistener/event", "processApp=" + app + "&eventName=" + eventName);
        assertEquals("OK", answer[1]);
        SimpleJdbcTemplate jdbc = (SimpleJdbcTemplate) Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE.getName());
        // Counts successful UcaExecutorTask rows whose description contains the event name.
        String runs = "SELECT COUNT(*) FROM LSW_EM_TASK_HISTORY WHERE EXEC_CLASS_NAME = ? AND DESCRIPTION LIKE ? AND WAS_SUCCESS = 1";
        // Polls for up to 60 seconds; the assertion below runs the query again, so it fails if the
        // row never appeared.
        until = System.currentTimeMillis() + 60000;
        while (jdbc.queryForInt(runs, UcaExecutorTask.class.getName(), "%" + eventName + "%") == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(500);
        }
        assertTrue("the agent ran and its run is in the history",
                jdbc.queryForInt(runs, UcaExecutorTask.class.getName(), "%" + eventName + "%") > 0);
    }
}
