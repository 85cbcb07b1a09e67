package com.alvilin.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivity;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDLaneImpl;
import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.ParticipantFactory;
import com.alvilin.client.persistence.ParticipantMember;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.server.RegistryConstants;
import com.alvilin.test.TestProcesses;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;
import com.gartaro.langutil.collections.Pair;

import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * The pages ControllerServlet (and the code behind it) sends users to: the end of a human service,
 * a task of someone else, a closed task, the console's access check, and the task manager's pages.
 */
public class ControllerPagesTest {

    /**
     * One random password per run is shared by every user made here. The password-change test
     * posts it as current_pw.
     */
    private static final String PASSWORD = "Pages-pw-" + UUID.randomUUID();
    private static URI base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = TestServer.start().toURI();
    }

    /** A new user (an administrator when admin), logged in: a browser that does not follow redirects. */
    static HttpClient logIn(String user, boolean admin) throws Exception {
        // consolePagesAreForAdministratorsOnly depends on the non-admin branch giving a user
        // without console rights.
        if (admin) {
            TestUsers.createAdmin(user, PASSWORD);
        } else {
            TestUsers.create(user, PASSWORD);
        }
        return TestServer.logIn(base, user, PASSWORD);
    }

    static HttpResponse<String> get(HttpClient browser, String path) throws Exception {
        // Redirects are not followed, so callers can assert the 303 itself. The path resolves
        // against base.
        return browser.send(HttpRequest.newBuilder(base.resolve(path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    static HttpResponse<String> post(HttpClient browser, String path, String... nameValues) throws Exception {
        return TestServer.post(browser, base.resolve(path), nameValues);
    }

    /** The page the controller's 303 points to, opened. */
    static HttpResponse<String> follow(HttpClient browser, HttpResponse<String> r) throws Exception {
        // The body is the failure message, so an unexpected page shows up in the test report.
        assertEquals(r.body(), 303, r.statusCode());
        return get(browser, r.headers().firstValue("Location").orElse(""));
    }

    /**
     * Deploys (as user) a diagram start -> Review -> end whose Review task, in a system lane (its participant is
     * the system, the system lane user), runs a service that goes straight to its end. Starts it as user and
     * returns the instance.
     */
    static BPDInstanceId startSystemLaneProcess(String user) throws Exception {
        // Everything below is created while running as the given user, who also starts the
        // instance.
        return TestUsers.runAs(user, new PrivilegedExceptionAction<BPDInstanceId>() {
            public BPDInstanceId run() throws Exception {
                Pair<Project, Branch> app = RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createNewProject(TestUsers.uniqueName("App"), "Main", null, "pages test", false);
                VersioningContext tip = VersioningContext.forTipOfBranch(app.getSecond().getId());
                TWProcess service = TestProcesses.saveService(tip, "Review Service");

                BPDBusinessProcessDiagramImpl bpd = TestProcesses.createDiagram("Claim");
                // The first lane of the default pool becomes the system lane.
                BPDLaneImpl lane = ((BPDPoolImpl) bpd.getDefaultPool()).getLanes().get(0);
                Participant system = ParticipantFactory.getInstance().createParticipant();
                system.setName("System");
                system.setDefinitionType(Participant.PARTICIPANT_TYPE_SYSTEM);
                // The participant is saved before the lane refers to it by id.
                ParticipantFactory.getInstance().save(tip, system);
                lane.setSystemLane(true);
                lane.setAttachedParticipant(Reference.getLocalReference(system.getId()));
                // The task is sent to the lane's participant, which is the system participant.
                TestProcesses.addTask(bpd, "Review", service).setSendToType(BPDTaskActivity.SEND_TO_TYPE_LANE_PARTICIPANT);
                BPDBusinessProcessDiagramFactory.getInstance().save(tip, bpd);

                Snapshot snapshot = RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createSnapshot(app.getSecond().getId(), "v1", "pages test");
                return BPDEngineServicesDelegateFactory.getInstance().newInstance()
                        .startBPD(VersioningContext.forSnapshot(snapshot.getId()), Reference.getLocalReference(bpd.getId()));
            }
        });
    }

    /**
     * The job: a task of someone else is refused with the not-owned page; its owner runs its service to the
     * end and gets the finished page; opened again, the task is closed.
     */
    @Test
    public void ownerFinishesTheTaskOthersAreRefusedAndAClosedTaskSaysSo() throws Exception {
        String owner = TestUsers.uniqueName("owner");
        HttpClient ownerBrowser = logIn(owner, true);
        HttpClient otherBrowser = logIn(TestUsers.uniqueName("other"), true);
        String open = "process.lsw?zWorkflowState=1&zTaskId=" + TestProcesses.startInstanceWithTask(owner)[1];

        // The other user asks first, while the task is still open, so the refusal comes from
        // ownership and not from a closed task. Both users are administrators, so admin rights
        // don't decide it either.
        String page = follow(otherBrowser, get(otherBrowser, open)).body();
        assertTrue(page, page.contains("<h1>Task not yours</h1>"));
        page = follow(ownerBrowser, get(ownerBrowser, open)).body();
        assertTrue(page, page.contains("<h1>Finished</h1>") && page.contains("<a href=\"/portal/getSavedSearch.do\">Inbox</a>"));
        // The same URL as before, opened after the owner's run has finished the task.
        page = follow(ownerBrowser, get(ownerBrowser, open)).body();
        assertTrue(page, page.contains("<h1>Task closed</h1>"));
    }

    /**
     * Console pages (config/console.xml: tw_admins) open for an administrator; another user is refused by the
     * controller (and so cannot add a user) and by the page itself when opening its JSP directly.
     */
    @Test
    public void consolePagesAreForAdministratorsOnly() throws Exception {
        HttpClient admin = logIn(TestUsers.uniqueName("admin"), true);
        assertTrue(get(admin, "cs_users.lsw").body().contains("<h1>Users</h1>"));

        HttpClient user = logIn(TestUsers.uniqueName("plain"), false);
        String added = TestUsers.uniqueName("added");
        String page = post(user, "cs_users.lsw", "zPost", "1", "zObject", "InternalUser", "zActivity", "Change", "zAction", "add",
                "zUserName", added, "zFullName", "Added", "zPassword", "pw-123456", "zConfirmPassword", "pw-123456").body();
        assertTrue(page, page.contains("<p>No access to this console screen</p>"));
        // The admin's list is fetched again to show the plain user's add did not happen.
        assertTrue(get(admin, "cs_users.lsw").body().contains("<h1>Users</h1>") && !get(admin, "cs_users.lsw").body().contains(added));
        // A logged-in non-administrator opening the JSP directly is refused by the page itself,
        // not by the controller.
        assertEquals(403, get(user, "html/cs_users.jsp").statusCode());
        // A fresh client with no session is refused the same way.
        assertEquals(403, get(HttpClient.newHttpClient(), "html/cs_users.jsp").statusCode());
    }

    /**
     * A refused password change comes back to tm_pw_expired with its message; a changed one goes on to the
     * task list, which a new task without recipients refreshes and which lists that task.
     */
    @Test
    public void passwordChangeAndNewTaskGoOnToTheTaskList() throws Exception {
        HttpClient browser = logIn(TestUsers.uniqueName("tasks"), false);
        String[] change = {"zPost", "1", "zObject", "InternalUser", "zActivity", "Change", "zAction", "changePW", "zUpdate", "1",
            "new_pw", "New-pw-1234", "confirm_new_pw", "New-pw-1234"};
        String page = follow(browser, post(browser, "tm_pw_expired.lsw", concat(change, "current_pw", "wrong"))).body();
        assertTrue(page, page.contains("<h1>Change password</h1>") && page.contains("<p id=\"message\"><b>"));
        HttpResponse<String> r = post(browser, "tm_pw_expired.lsw", concat(change, "current_pw", PASSWORD));
        assertTrue(r.headers().firstValue("Location").orElse(""), r.headers().firstValue("Location").orElse("").endsWith("/alrano/tm_taskmanager.lsw"));

        String subject = TestUsers.uniqueName("Note");
        // No zSendTo is sent, so the task has no recipients. The answer is then a script that
        // reloads the task list rather than a 303.
        page = post(browser, "tm_new_task.lsw", "zPost", "1", "zObject", "Task", "zActivity", "New", "zProcess", "-1", "zSubject", subject,
                "zDateDue", "12/31/2031", "zTimeDue", "17:00:00", "zOk", "Send").body();
        assertTrue(page, page.contains("location.href = \"tm_taskmanager.lsw\""));
        page = follow(browser, r).body();
        assertTrue(page, page.contains("<h1>Task list</h1>") && page.contains("<td>" + subject + "</td>"));
    }

    /** The task history in the console's task page links each task to tm_history_detail, which shows it. */
    @Test
    public void taskHistoryLinksToTheTasksDetail() throws Exception {
        String user = TestUsers.uniqueName("history");
        HttpClient browser = logIn(user, true);
        String subject = TestUsers.uniqueName("Check");
        String page = post(browser, "tm_new_task.lsw", "zPost", "1", "zObject", "Task", "zActivity", "New", "zProcess", "-1", "zSendTo", user,
                "zSubject", subject, "zDateDue", "12/31/2031", "zTimeDue", "17:00:00", "zNarrative", "please look", "zOk", "Send").body();
        assertTrue(page, page.contains("<idOfFirstTask>"));
        // The offset 15 is the length of "<idOfFirstTask>", so the substring is just the id
        // between the opening and closing tags.
        String taskId = page.substring(page.indexOf("<idOfFirstTask>") + 15, page.indexOf("</idOfFirstTask>"));
        page = get(browser, "cs_tasks.lsw?zTaskId=" + taskId).body();
        int link = page.indexOf("tm_history_detail.lsw?zTaskId=" + taskId);
        assertTrue(page, link > 0);
        page = get(browser, page.substring(link, page.indexOf('"', link))).body();
        assertTrue(page, page.contains("<h1>Task " + taskId + ": " + subject + "</h1>") && page.contains("please look"));
    }

    /** The portal shows an instance's diagram, the activity its token waits at marked. */
    @Test
    public void portalShowsTheProcessDiagram() throws Exception {
        String user = TestUsers.uniqueName("diagram");
        HttpClient browser = logIn(user, true);
        BigDecimal id = TestProcesses.startInstanceWithTask(user)[0];
        // The leading slash resolves from the server root, not under base's path.
        String page = get(browser, "/portal/viewProcessInstanceDiagram.do?bpdInstanceId=" + id).body();
        assertTrue(page, page.contains("<h1>Claim</h1>") && page.contains("<svg"));
        // (?s) lets .* cross line breaks. The group with class "Activity token" must hold a rect
        // followed directly by the text Review.
        assertTrue(page, page.matches("(?s).*<g [^>]*class=\"Activity token\"[^>]*>\\s*<rect[^>]*/>\\s*<text[^>]*>Review</text>.*"));
    }

    /** A service exposed to the user's group runs by its process app and name (executeServiceByName) to its end. */
    @Test
    public void exposedServiceRunsByName() throws Exception {
        String user = TestUsers.uniqueName("byname");
        HttpClient browser = logIn(user, true);
        String processApp = TestUsers.runAs(user, new PrivilegedExceptionAction<String>() {
            public String run() throws Exception {
                Pair<Project, Branch> app = RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createNewProject(TestUsers.uniqueName("Svc"), "Main", null, "pages test", false);
                VersioningContext tip = VersioningContext.forTipOfBranch(app.getSecond().getId());
                Participant admins = ParticipantFactory.getInstance().createParticipant();
                admins.setName("Administrators");
                admins.setDefinitionType(Participant.PARTICIPANT_TYPE_STANDARD_MEMBERS);
                admins.setStandardMembers(new ArrayList<ParticipantMember>(Collections.singletonList(ParticipantMember.group(TestUsers.ADMINS))));
                ParticipantFactory.getInstance().save(tip, admins);
                // exposed to the participant: the snapshot exposes it
                TWProcess service = TWProcessFactory.getInstance().createProcess();
                service.setName("Quote Service");
                // The start item is an ExitPoint, so the service ends as soon as it starts, and
                // its run gives the Finished page.
                service.setStartProcessItem(service.createProcessItemForTWComponent("ExitPoint", "End"));
                service.setExposedType(TWProcess.ExposedType.STARTABLE_SERVICE);
                service.setParticipantRef(Reference.getLocalReference(admins.getId()));
                TWProcessFactory.getInstance().save(tip, service);
                Snapshot snapshot = RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createSnapshot(app.getSecond().getId(), "v1", "pages test");
                // the app's active default snapshot, as the process admin console makes it
                RepositoryServicesDelegateFactory.getInstance().newInstance().setDefaultSnapshot(snapshot.getId());
                RuntimeServicesDelegateFactory.getInstance().newInstance().setActiveStatus(snapshot.getId(), true);
                // The short name is what executeServiceByName takes as processApp. The space in
                // the service name is sent as %20.
                return app.getFirst().getShortName();
            }
        });
        HttpResponse<String> r = get(browser, "executeServiceByName?processApp=" + processApp + "&serviceName=Quote%20Service");
        assertTrue(r.body(), follow(browser, r).body().contains("<h1>Finished</h1>"));
    }

    /**
     * A system lane's activity goes to the system lane user (bpdEngine.systemLaneUsers); the scheduler runs it
     * logged in as that user, and the instance runs to its end.
     */
    @Test
    public void systemLaneActivityRunsToTheEnd() throws Exception {
        String user = TestUsers.uniqueName("starter");
        // No browser is used here: the scheduler runs the activity, not a logged-in page.
        TestUsers.createAdmin(user, PASSWORD);
        BPDInstanceId id = startSystemLaneProcess(user);
        SimpleJdbcTemplate jdbc = (SimpleJdbcTemplate) Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE.getName());
        String status = "SELECT EXECUTION_STATUS FROM LSW_BPD_INSTANCE WHERE BPD_INSTANCE_ID = ?";
        // The deadline is 240000 ms, 4 minutes. At 500 ms a poll, that is about 480 queries before
        // giving up.
        long until = System.currentTimeMillis() + 240000;
        // LSW_BPD_INSTANCE.EXECUTION_STATUS 2: completed
        while (jdbc.queryForInt(status, id.getData()) != 2 && System.currentTimeMillis() < until) {
            Thread.sleep(500);
        }
        // The status is read once more, so a timeout fails with the status actually found rather
        // than passing silently.
        assertEquals(2, jdbc.queryForInt(status, id.getData()));
    }

    /**
     * Copies first and then second into a new array, keeping their order; neither input is
     * changed. For example, the 14 strings of the change array plus 2 give 16.
     */
    private static String[] concat(String[] first, String... second) {
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
