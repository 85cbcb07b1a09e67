package com.alvilin.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.InternalGroupsDelegate;
import com.alvilin.client.delegate.InternalGroupsDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.FavoriteFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.GUID;
import com.alvilin.core.Registry;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.tracking.DataTransferHome;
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
import java.sql.Timestamp;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * The portal (Struts): a user made through the program's user management logs in by
 * the form of the host's web security (j_security_check) and works through the portal's pages over HTTP.
 */
public class PortalTest {

    private static final String PASSWORD = "Portal-pw-" + UUID.randomUUID();
    private static URI base;
    private static String user;
    /** An administrator who starts a process instance and owns its task. */
    private static String owner;
    /** An administrator who started TASKS instances of the process processName and owns their tasks. */
    private static String clerk;
    private static final int TASKS = 25;
    private static final String processName = TestUsers.uniqueName("Claim");

    @BeforeClass
    public static void startServerAndCreateUser() throws Exception {
        base = TestServer.start().toURI().resolve("/portal/");
        user = TestUsers.uniqueName("portal");
        TestUsers.create(user, PASSWORD);
        owner = TestUsers.uniqueName("owner");
        TestUsers.createAdmin(owner, PASSWORD);
        clerk = TestUsers.uniqueName("clerk");
        TestUsers.createAdmin(clerk, PASSWORD);
        TestProcesses.startInstancesWithTasks(clerk, processName, TASKS);
    }

    private static SimpleJdbcTemplate jdbc() {
        return (SimpleJdbcTemplate) Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE.getName());
    }

    private static HttpClient loggedIn(String name) throws Exception {
        return TestServer.logIn(base, name, PASSWORD);
    }

    private static HttpResponse<String> get(HttpClient browser, String path) throws Exception {
        return browser.send(HttpRequest.newBuilder(base.resolve(path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<String> post(HttpClient browser, String path, String... nameValues) throws Exception {
        return TestServer.post(browser, base.resolve(path), nameValues);
    }

    private static String location(HttpResponse<String> r) {
        assertTrue(r.body(), r.statusCode() == 302 || r.statusCode() == 303);
        return r.headers().firstValue("Location").orElse("");
    }

    /** The address of the page's (first) link with this text (and this in its address), as a browser follows it. */
    private static String link(HttpResponse<String> page, String text, String... within) {
        Matcher a = Pattern.compile("<a href=\"([^\"]*" + (within.length == 0 ? "" : Pattern.quote(within[0]) + "[^\"]*") + ")\">"
                + Pattern.quote(text) + "</a>").matcher(page.body());
        assertTrue(text + " in " + page.body(), a.find());
        return a.group(1).replace("&amp;", "&");
    }

    /** The value of the option shown with this name in the page's select of this field, as a user picks it. */
    private static String option(HttpResponse<String> page, String field, String label) {
        Matcher select = Pattern.compile("<select name=\"" + field + "\">(.*?)</select>", Pattern.DOTALL).matcher(page.body());
        assertTrue(field + " in " + page.body(), select.find());
        Matcher option = Pattern.compile("<option value=\"([^\"]*)\"[^>]*>" + Pattern.quote(label) + "</option>").matcher(select.group(1));
        assertTrue(label + " in " + select.group(1), option.find());
        return option.group(1);
    }

    /**
     * Submits the page's (first) form whose action ends with this path, as a browser does: its hidden fields,
     * then what the user gives (names and values), each of which the form must have.
     */
    private static HttpResponse<String> submit(HttpClient browser, HttpResponse<String> page, String action, String... nameValues)
            throws Exception {
        Matcher form = Pattern.compile("<form [^>]*action=\"([^\"]*/" + Pattern.quote(action) + ")\"[^>]*>(.*?)</form>", Pattern.DOTALL)
                .matcher(page.body());
        assertTrue(action + " in " + page.body(), form.find());
        java.util.List<String> fields = new java.util.ArrayList<String>();
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(form.group(2));
        while (hidden.find()) {
            fields.add(hidden.group(1));
            fields.add(org.apache.commons.lang.StringEscapeUtils.unescapeHtml(hidden.group(2)));
        }
        for (int i = 0; i < nameValues.length; i += 2) {
            assertTrue(nameValues[i] + " in " + form.group(2), form.group(2).contains("name=\"" + nameValues[i] + "\""));
            fields.add(nameValues[i]);
            fields.add(nameValues[i + 1]);
        }
        return TestServer.post(browser, base.resolve(form.group(1).replace("&amp;", "&")), fields.toArray(new String[0]));
    }

    /**
     * The job: the inbox asked for before the log-in is shown after it; a free-text search runs and is saved
     * under a name the results page then shows; the preferences page opens with the user's name.
     */
    @Test
    public void userLogsInAndWorksThroughInboxSearchAndPreferences() throws Exception {
        HttpClient browser = TestServer.newBrowser();
        assertTrue(location(get(browser, "getSavedSearch.do")).contains("/portal/login.jsp"));
        assertTrue(location(post(browser, "j_security_check", "j_username", user, "j_password", PASSWORD))
                .endsWith("/portal/getSavedSearch.do"));

        HttpResponse<String> r = get(browser, "getSavedSearch.do");
        assertEquals(r.body(), 200, r.statusCode());
        assertTrue(r.body(), r.body().contains("<h1>Search results</h1>"));

        r = post(browser, "freeTextSearch.do", "searchText", "no instance is named " + UUID.randomUUID());
        assertEquals(r.body(), 200, r.statusCode());
        assertTrue(r.body(), r.body().contains("<p>0 found</p>"));

        String searchName = TestUsers.uniqueName("search");
        r = post(browser, "saveSearch.do", "name", searchName);
        assertEquals(r.body(), 200, r.statusCode());
        assertTrue(r.body(), r.body().contains("Saved search: " + searchName));

        r = get(browser, "getUserDetails.do");
        assertEquals(r.body(), 200, r.statusCode());
        assertTrue(r.body(), r.body().contains("<h1>Preferences</h1>") && r.body().contains(user));

        // the portal's login holds in the main application, whose controller makes a session of its own there
        r = get(browser, "/alrano/dispatcher.lsw?zWorkflowState=5&zProcessId=-1");
        assertTrue(r.body(), r.body().contains("<h1>Error</h1>") && r.body().contains("<p>No service id is given.</p>"));
    }

    /**
     * Preferences are kept in the user attributes of the System Data toolkit: what one session saves, the
     * preferences page of a new log-in shows.
     */
    @Test
    public void savedPreferencesAreShownAfterANewLogin() throws Exception {
        String email = user + "@example.org";
        assertTrue(location(post(loggedIn(user), "updateGeneralPreferences.do", "userEmail", email, "onTaskEmail", "true",
                "userLocale", "en", "alertOnAssignAndRun", "true")).endsWith("/getUserDetails.do"));
        HttpResponse<String> r = get(loggedIn(user), "getUserDetails.do");
        assertEquals(r.body(), 200, r.statusCode());
        assertTrue(r.body(), r.body().contains("name=\"userEmail\" value=\"" + email + "\""));
        assertTrue(r.body(), r.body().contains("name=\"onTaskEmail\" value=\"true\""));
    }

    /** A saved locale with a country is read back whole by the next log-in, not as a language code. */
    @Test
    public void savedLocaleKeepsItsCountry() throws Exception {
        post(loggedIn(user), "updateGeneralPreferences.do", "userEmail", user + "@example.org", "onTaskEmail", "true",
                "userLocale", "en_US", "alertOnAssignAndRun", "true");
        HttpResponse<String> r = get(loggedIn(user), "getUserDetails.do");
        assertTrue(r.body(), r.body().contains("<option value=\"en_US\" selected>"));
    }

    /** Each chart layout of the ad hoc reports (System Data, through the portal app's dependency) draws a PNG. */
    @Test
    public void chartLayoutsDraw() throws Exception {
        HttpClient browser = loggedIn(user);
        for (int chartType = 0; chartType < 9; chartType++) {
            HttpResponse<byte[]> r = browser.send(HttpRequest.newBuilder(
                    base.resolve("adHocReportChart?bpdId=-1&chartType=" + chartType)).build(), HttpResponse.BodyHandlers.ofByteArray());
            assertEquals(200, r.statusCode());
            assertEquals("image/png", r.headers().firstValue("Content-Type").orElse(""));
            assertTrue(javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(r.body())).getWidth() > 0);
        }
    }

    /** A wrong password sends the browser back to the login page with the error flag and opens no session. */
    @Test
    public void wrongPasswordIsRefused() throws Exception {
        HttpClient browser = TestServer.newBrowser();
        assertTrue(location(post(browser, "j_security_check", "j_username", user, "j_password", PASSWORD + "x"))
                .contains("/portal/login.jsp?error=true"));
        assertTrue(location(get(browser, "getUserDetails.do")).contains("/portal/login.jsp"));
    }

    private static int status(BigDecimal instance) {
        return jdbc().queryForInt("SELECT EXECUTION_STATUS FROM LSW_BPD_INSTANCE WHERE BPD_INSTANCE_ID = ?", instance);
    }

    /**
     * The job, by the pages' own links and forms: a user finds her tasks by a search, runs one from its row through
     * its coach to the end of its instance; changes another's priority (by its name) and due date and reassigns it to
     * a role; suspends and resumes its instance; reads a comment she adds; and, granted on the console, picks by name
     * the user to act as.
     */
    @Test
    public void userWorksThroughThePagesLinksAndForms() throws Exception {
        String runner = TestUsers.uniqueName("runner"), process = TestUsers.uniqueName("Order");
        TestUsers.createAdmin(runner, PASSWORD);
        BigDecimal[][] ids = TestProcesses.start(runner, TestProcesses.deploy(runner, process, null, true), 2);
        HttpClient browser = loggedIn(runner);
        HttpResponse<String> found = submit(browser, get(browser, "getSavedSearch.do"), "freeTextSearch.do", "searchText", process.substring(6));
        String run = link(found, "Run");
        BigDecimal[] ran = run.contains("id=" + ids[0][1] + "&") ? ids[0] : ids[1], other = ran == ids[0] ? ids[1] : ids[0];
        HttpResponse<String> coach = get(browser, location(get(browser, location(get(browser, run)))));
        assertTrue(coach.body(), coach.body().contains("<h1>Review</h1>"));
        assertTrue(location(submit(browser, coach, "dispatcher.lsw", "zButtonName", "OK")).endsWith("/alrano/tm_process_finished.lsw"));
        for (long until = System.currentTimeMillis() + 60000; status(ran[0]) != 2; Thread.sleep(500)) {
            assertTrue("the instance ends", System.currentTimeMillis() < until);
        }

        HttpResponse<String> task = get(browser, link(found, "Task", "taskId=" + other[1] + "&"));
        HttpResponse<String> priority = get(browser, link(task, "Change priority"));
        assertTrue(submit(browser, priority, "changePriority.do", "priorityId", option(priority, "priorityId", "High")).body().contains("Done."));
        long due = (System.currentTimeMillis() / 1000 + 3 * 86400) * 1000;
        assertTrue(submit(browser, task, "changeTaskDueDate.do", "due", String.valueOf(due)).body().contains("Done."));
        assertTrue(submit(browser, task, "reassignTaskUserRoleExecute.do", "userId", TestUsers.ADMINS).body().contains("Done."));
        assertEquals(20, jdbc().queryForInt("SELECT PRIORITY_ID FROM LSW_TASK WHERE TASK_ID = ?", other[1]));
        assertEquals(due, jdbc().queryForObject("SELECT DUE_DATE FROM LSW_TASK WHERE TASK_ID = ?", Timestamp.class, other[1]).getTime());
        assertEquals(jdbc().queryForInt("SELECT GROUP_ID FROM LSW_USR_GRP_XREF WHERE GROUP_NAME = ?", TestUsers.ADMINS),
                jdbc().queryForInt("SELECT GROUP_ID FROM LSW_TASK WHERE TASK_ID = ? AND USER_ID = -1", other[1]));

        String instance = link(task, process + ":" + other[0]);
        assertTrue(submit(browser, get(browser, instance), "suspendInstance.do").body().contains("Done."));
        assertEquals(6, status(other[0]));
        assertTrue(submit(browser, get(browser, instance), "resumeInstance.do").body().contains("Done."));
        assertEquals(1, status(other[0]));
        String text = "Comment " + UUID.randomUUID();
        HttpResponse<String> comments = submit(browser, get(browser, instance), "addComment.do", "comment", text);
        String comment = get(browser, link(comments, "Comment for " + process + ":" + other[0] + " (" + other[0] + ")", "viewComment.do")).body();
        assertTrue(comment, comment.contains("<th>From</th><td>" + runner + "</td>") && comment.contains("<th>Comment</th><td>" + text + "</td>"));

        String day = "MM/dd/yyyy";
        post(browser, "/alrano/cs_assume_users.lsw", "zPost", "1", "zObject", "User", "zActivity", "Assume", "zAdd", "Grant",
                "zUser", String.valueOf(jdbc().queryForInt("SELECT USER_ID FROM LSW_USR_XREF WHERE USER_NAME = ?", user)),
                "zFromDate", new java.text.SimpleDateFormat(day).format(new java.util.Date(System.currentTimeMillis() - 86400000L)),
                "zFromTime", "00:00", "zToDate", new java.text.SimpleDateFormat(day).format(new java.util.Date(System.currentTimeMillis() + 86400000L)),
                "zToTime", "00:00");
        HttpResponse<String> assume = get(browser, link(task, "Assume user"));
        assertTrue(location(submit(browser, assume, "updateAssumeUser.do", "assumedUserId", option(assume, "assumedUserId", user)))
                .endsWith("/portal/getSavedSearch.do"));
        assertTrue(get(browser, link(task, "Assume user")).body().contains("<p>Acting as: " + user + "</p>"));
    }

    /** The button states are the action policy's answer for the task's owner and for another user. */
    @Test
    public void buttonStatesFollowThePolicyAndTheTaskRights() throws Exception {
        BigDecimal[] ids = TestProcesses.startInstanceWithTask(owner);
        String states = "getButtonStates.do?id=" + ids[0] + "&tid=" + ids[1];
        String mine = get(loggedIn(owner), states).body();
        String others = get(loggedIn(user), states).body();
        // 4 comment and 12 priority for anyone; 9 reassign for the task's user only; 3 resume for a suspended instance
        assertTrue(mine, mine.contains("<actionButton4>true<") && mine.contains("<actionButton12>true<")
                && mine.contains("<actionButton9>true<") && mine.contains("<actionButton3>false<"));
        assertTrue(others, others.contains("<actionButton4>true<") && others.contains("<actionButton9>false<"));
    }

    /** A failed action shows its message from the portal's messages, and no "Done.": reassigning to a user that does not exist. */
    @Test
    public void reassignToAnUnknownUserShowsItsMessage() throws Exception {
        BigDecimal[] ids = TestProcesses.startInstanceWithTask(owner);
        HttpResponse<String> r = post(loggedIn(owner), "reassignTaskUserRoleExecute.do", "id", ids[1].toString(),
                "userId", TestUsers.uniqueName("nobody"));
        assertEquals(r.body(), 200, r.statusCode());
        assertTrue(r.body(), r.body().contains("There is no user or group of that name.") && !r.body().contains("Done."));
    }

    /** The assume-user page asks the database for its date (SELECT GETDATE()). */
    @Test
    public void assumeUserPageOpens() throws Exception {
        HttpResponse<String> r = get(loggedIn(user), "getAssumeUser.do");
        assertEquals(r.body(), 200, r.statusCode());
        assertTrue(r.body(), r.body().contains("<h1>Assume user</h1>"));
    }

    private static int rows(HttpResponse<String> r) {
        assertEquals(r.body(), 200, r.statusCode());
        return r.body().split(">Task</a>", -1).length - 1;
    }

    /**
     * The inbox shows the user's tasks (the clerk's and those of her group, tw_admins) a page of 20 at a time:
     * the first page 20 rows and a link to the next, that one the rest.
     */
    @Test
    public void inboxPagesThroughTheTasks() throws Exception {
        HttpClient browser = loggedIn(clerk);
        HttpResponse<String> r = get(browser, "getSavedSearch.do");
        assertEquals(r.body(), 20, rows(r));
        Matcher found = Pattern.compile("<p>(\\d+) found</p>").matcher(r.body());
        assertTrue(r.body(), found.find() && Integer.parseInt(found.group(1)) >= TASKS && r.body().contains("startsWith=20\">Next</a>"));
        assertEquals(Integer.parseInt(found.group(1)) - 20, rows(get(browser, "getSavedSearch.do?startsWith=20")));
    }

    /** Free-text search finds the instances by a word of their name, and nothing by a word that is in no name. */
    @Test
    public void freeTextSearchFindsInstancesByAWordOfTheirName() throws Exception {
        HttpClient browser = loggedIn(clerk);
        HttpResponse<String> r = post(browser, "freeTextSearch.do", "searchText", processName.substring("Claim_".length()));
        assertTrue(r.body(), r.body().contains("<p>" + TASKS + " found</p>") && r.body().contains(">" + processName + ":"));
        r = post(browser, "freeTextSearch.do", "searchText", processName + "x");
        assertTrue(r.body(), r.body().contains("<p>0 found</p>"));
    }

    /**
     * The task details show the task and its instance; the process details the instance, its task and a
     * comment added to it.
     */
    @Test
    public void taskAndProcessDetailsShowTheirFields() throws Exception {
        BigDecimal[] ids = TestProcesses.startInstanceWithTask(owner);
        HttpClient browser = loggedIn(owner);
        String task = get(browser, "getTaskDetails.do?taskId=" + ids[1] + "&bpdInstanceId=" + ids[0]).body();
        String instance = "Claim:" + ids[0];
        assertTrue(task, task.contains("<th>Subject</th><td>Step: Review</td>") && task.contains("<th>Status</th><td>Received</td>")
                && task.contains("<th>Priority</th><td>Normal</td>") && task.contains("<th>Owner</th><td>" + owner + "</td>")
                && task.contains(">" + instance + "</a>") && task.contains("<th>Status</th><td>Active</td>"));
        task = task.substring(task.indexOf("<th>Due</th><td>") + 16);
        assertTrue(task, task.matches("(?s)\\w{3} \\w{3} \\d.*"));

        String comment = "Comment " + UUID.randomUUID();
        post(browser, "addComment.do", "bpdInstanceId", ids[0].toString(), "comment", comment);
        String ownerId = String.valueOf(jdbc().queryForInt("SELECT USER_ID FROM LSW_USR_XREF WHERE USER_NAME = ?", owner));
        String process = post(browser, "addDocument.do", "bpdInstanceId", ids[0].toString(), "userID", ownerId, "docName", "Claim form",
                "fileType", "1", "urlText", "http://localhost/claim-form").body();
        assertTrue(process, process.contains("<th>Instance</th><td>" + instance + "</td>") && process.contains(">Step: Review</a>")
                && process.contains("<td>" + comment + "</td>") && process.contains(">Claim form</a>"));
    }

    /** A comment is shown to who may view its instance, and to no one else. */
    @Test
    public void commentIsShownOnlyToWhoMayViewItsInstance() throws Exception {
        BigDecimal[] ids = TestProcesses.startInstanceWithTask(owner);
        HttpClient browser = loggedIn(owner);
        post(browser, "addComment.do", "bpdInstanceId", ids[0].toString(), "comment", "Comment " + UUID.randomUUID());
        String comment = link(get(browser, "getProcessDetails.do?bpdInstanceId=" + ids[0]), "Comment for Claim:" + ids[0] + " (" + ids[0] + ")",
                "viewComment.do");
        assertTrue(get(browser, comment).body().contains("<h1>Comment</h1>"));
        assertTrue(get(loggedIn(clerk), comment).body().contains("<h1>Not authorized</h1>"));
    }

    private static String userId(String name) {
        return String.valueOf(jdbc().queryForInt("SELECT USER_ID FROM LSW_USR_XREF WHERE USER_NAME = ?", name));
    }

    /** Adds a URL document to the instance as the user (the form naming that user id) and returns its id. */
    private static String addDocument(HttpClient browser, BigDecimal instance, String userId) throws Exception {
        post(browser, "addDocument.do", "bpdInstanceId", instance.toString(), "userID", userId, "docName", "Claim form",
                "fileType", "1", "urlText", "http://localhost/claim-form");
        return String.valueOf(jdbc().queryForInt("SELECT MAX(DOC_ID) FROM LSW_BPD_INSTANCE_DOCUMENTS WHERE BPD_INSTANCE_ID = ?", instance));
    }

    /** A document and its versions are authored by the user logged in, whatever user the form names. */
    @Test
    public void documentIsAuthoredByTheUserLoggedIn() throws Exception {
        BigDecimal[] ids = TestProcesses.startInstanceWithTask(owner);
        HttpClient browser = loggedIn(owner);
        String doc = addDocument(browser, ids[0], userId(user));
        post(browser, "addDocumentVersion.do", "bpdInstanceId", ids[0].toString(), "userID", userId(user), "parentId", doc,
                "fileType", "1", "urlText", "http://localhost/claim-form-2");
        assertEquals(2, jdbc().queryForInt("SELECT COUNT(*) FROM LSW_BPD_INSTANCE_DOCUMENTS WHERE PARENT_DOC_ID = ? AND AUTHOR_ID = ?",
                Long.valueOf(doc), Long.valueOf(userId(owner))));
    }

    /** The versions of a document are shown under its own instance only. */
    @Test
    public void documentVersionsAreShownUnderTheirOwnInstanceOnly() throws Exception {
        BigDecimal[] ids = TestProcesses.startInstanceWithTask(owner), others = TestProcesses.startInstanceWithTask(clerk);
        HttpClient browser = loggedIn(owner);
        String doc = addDocument(browser, ids[0], userId(owner));
        assertTrue(get(browser, "viewDocumentVersions.do?bpdInstanceId=" + ids[0] + "&parentId=" + doc).body().contains(">Claim form</a>"));
        assertTrue(get(loggedIn(clerk), "viewDocumentVersions.do?bpdInstanceId=" + others[0] + "&parentId=" + doc).body()
                .contains("<h1>Not authorized</h1>"));
    }

    /** Only a user who may view the instance of a document adds a version to it. */
    @Test
    public void onlyWhoMayViewTheInstanceAddsADocumentVersion() throws Exception {
        BigDecimal[] ids = TestProcesses.startInstanceWithTask(owner);
        String doc = addDocument(loggedIn(owner), ids[0], userId(owner));
        post(loggedIn(clerk), "addDocumentVersion.do", "bpdInstanceId", ids[0].toString(), "userID", userId(clerk), "parentId", doc,
                "fileType", "1", "urlText", "http://localhost/claim-form-2");
        assertEquals(1, jdbc().queryForInt("SELECT COUNT(*) FROM LSW_BPD_INSTANCE_DOCUMENTS WHERE PARENT_DOC_ID = ?", Long.valueOf(doc)));
    }

    /**
     * The job: a user of the group a tracked process is exposed to for its business data makes a report of her
     * instances in the wizard (the process, then the axes); the reports page shows it with its chart, whose data
     * counts her instances.
     */
    @Test
    public void generatedReportAndItsChartShowTheInstances() throws Exception {
        final String pool = "PORTAL" + Math.abs(System.nanoTime() % 100000000L);
        final String group = TestUsers.uniqueName("claims");
        String author = TestUsers.uniqueName("author");
        UserGroup claims = new UserGroup();
        claims.setGroupName(group);
        InternalGroupsDelegate groups = InternalGroupsDelegateFactory.getInstance().newInstance();
        groups.addUserToInternalGroup(TestUsers.create(author, PASSWORD), groups.createInternalGroup(claims).getGroupId());
        final Pair<VersioningContext, ID<POType.BPD>> deployed = TestProcesses.deploy(owner, pool, pool);
        TestUsers.runAs(owner, new PrivilegedExceptionAction<Void>() {
            public Void run() throws Exception {
                RuntimeServicesDelegateFactory.getInstance().newInstance().setActiveStatus(deployed.getFirst().getSnapshotId(), true);
                Favorite favorite = FavoriteFactory.getInstance().create();
                favorite.setName(pool);
                favorite.setGroupId(SecurityDelegateFactory.getInstance().newInstance().getGroupByName(group).getGroupId());
                favorite.setSnapshotId(deployed.getFirst().getSnapshotId());
                favorite.setBranchId(deployed.getFirst().getBranchId());
                favorite.setTip(Boolean.FALSE);
                favorite.setItem(Reference.getLocalReference(deployed.getSecond()));
                favorite.setEnabled(Boolean.TRUE);
                favorite.setExposedProcessType(BPDBusinessProcessDiagramImpl.ExposedType.BUSINESSDATA_PROCESS.getDbValue());
                favorite.setEffectiveDate(new Timestamp(System.currentTimeMillis()));
                FavoriteFactory.getInstance().save(favorite);
                ClientServicesDelegateFactory.getInstance().newInstance().sendTrackingDefinitions(
                        VersioningContext.forSnapshot(deployed.getFirst().getSnapshotId(), true), GUID.generateGUID());
                return null;
            }
        });
        long until = System.currentTimeMillis() + 60000;
        while (jdbc().queryForInt("select count(*) from information_schema.views where table_schema = 'performance' and table_name = ?",
                pool.toLowerCase()) == 0) {
            assertTrue("the tracking group's view", System.currentTimeMillis() < until);
            Thread.sleep(500);
        }
        TestProcesses.start(author, deployed, 3);
        ServiceLocator.getDefaultInstance().lookup("ejb/DataTransfer", DataTransferHome.class).create().transferData();

        HttpClient browser = loggedIn(author);
        Matcher process = Pattern.compile("<option value=\"(\\d+)\">" + pool + "</option>").matcher(get(browser, "viewAdHocReportWizard.do").body());
        assertTrue(process.find());
        String axes = "bpdId=" + process.group(1) + "&xAxisBindingNodeTypeProp=0&yAxisBindingNodeTypeProp=0&businessDataType=-1";
        assertTrue(get(browser, "viewAdHocReportWizard.do?" + axes).body().contains("<option value=\"REGION\">REGION</option>"));
        String name = TestUsers.uniqueName("Regions");
        String reports = post(browser, "generateReport.do", "bpdId", process.group(1), "xAxisBindingNodeTypeProp", "0",
                "yAxisBindingNodeTypeProp", "0", "businessDataType", "-1", "xAxisBindingVar", "REGION", "xAxisSortOrder", "NONE",
                "yAxisBindingVar", "REGION", "yAxisFunctionType", "COUNT", "yAxisConversionType", "", "timeRangeType", "0",
                "chartType", "1", "securityGroup", group, "reportName", name).body();
        Matcher chart = Pattern.compile("<h2>" + name + "</h2>\\s*<p><img alt=\"" + name + "\" src=\"/portal/([^\"]+)\"/>").matcher(reports);
        assertTrue(reports, chart.find() && reports.contains(">" + name + "</a>"));
        HttpResponse<byte[]> image = browser.send(HttpRequest.newBuilder(base.resolve(chart.group(1))).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals("image/png", image.headers().firstValue("Content-Type").orElse(""));
        assertTrue(javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image.body())).getWidth() > 0);
        // the chart's data: the instances counted by REGION
        String data = get(browser, "adHocReportChart?" + axes.replace("NodeTypeProp", "Type") + "&xAxisBindingItem=REGION"
                + "&yAxisBindingItem=REGION&yAxisFunction=COUNT&timePeriod=0&chartType=1&generationType=xls").body();
        assertTrue(data, data.contains("<Row><Cell><Data ss:Type=\"String\">North</Data></Cell><Cell><Data ss:Type=\"Number\">3</Data>"));
        // the report's own page runs its scripts: the chart's datasource (SQL Execute Statement) gives the same counts
        Matcher page = Pattern.compile("<a href=\"/portal/(viewReportPage\\.do[^\"]+)\">").matcher(reports);
        assertTrue(reports, page.find());
        String content = get(browser, page.group(1).replace("&amp;", "&")).body();
        Matcher img = Pattern.compile("<img src=\"(tm_chart\\.lsw\\?zChartKey=\\d+)\"").matcher(content);
        assertTrue(content, img.find() && content.contains(" ,North\\n") && content.contains(",3\\n"));
        image = browser.send(HttpRequest.newBuilder(base.resolve(img.group(1))).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertTrue(javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image.body())).getWidth() > 0);
        // a report's links name its page relative to the page showing it (report_detail.lsw, reportDetails.lsw):
        // the portal's report page, and the main application's once the report is exposed to her
        final String query = page.group(1).replace("&amp;", "&").replace("viewReportPage.do?", "");
        // the wizard opens to edit the report, with the report's chart type chosen
        Matcher reportId = Pattern.compile("zReportId=([^&]+)").matcher(query);
        assertTrue(query, reportId.find());
        String wizard = get(browser, "editAdHocReportWizard.do?reportId=" + reportId.group(1) + "&" + axes).body();
        assertTrue(wizard, wizard.contains("<h1>Ad hoc report</h1>"));
        assertTrue(wizard, wizard.contains("<option value=\"1\" selected=\"selected\">"));
        assertTrue(get(browser, "report_detail.lsw?" + query).body().contains("<img src=\"tm_chart.lsw?zChartKey="));
        TestUsers.runAs(owner, new PrivilegedExceptionAction<Void>() {
            public Void run() throws Exception {
                Matcher id = Pattern.compile("zReportId=([^&]+)&.*zContext=(.+)").matcher(query);
                assertTrue(id.find());
                ClientServicesDelegateFactory.getInstance().newInstance().createFavorite(
                        SecurityDelegateFactory.getInstance().newInstance().getGroupByName(group).getGroupId(),
                        VersioningContext.fromExternalString(java.net.URLDecoder.decode(id.group(2), "UTF-8")),
                        Reference.getLocalReference(ID.fromExternalString(id.group(1))), null, true);
                return null;
            }
        });
        content = get(browser, "/alrano/reportDetails.lsw?" + query).body();
        assertTrue(content, content.contains("<h1>" + name + "</h1>") && content.contains("<img src=\"tm_chart.lsw?zChartKey="));
    }
}
