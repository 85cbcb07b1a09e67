/*
 * Integration tests that start a test server once, create an administrator, then drive the
 * console's pages over HTTP: each test posts forms as that administrator and asserts on the HTML
 * the server sends back. The static helpers are used together: logIn gives a session-carrying
 * client that follows redirects, post and upload send forms, get insists on status 200, and find
 * pulls the first capture group out of a page. Some tests also prepare data in-process through the
 * delegate and factory singletons, or call a tag and the update manager directly.
 * startServerAndCreateAdmin must run first, because base and admin stay null until it does.
 */
package com.alvilin.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvFactory;
import com.alvilin.client.persistence.EpvVar;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.FavoriteFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.eventmanager.EventManagerConfig;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.core.POUpdateManager;
import com.alvilin.servlet.jsptags.group.GroupListTag;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;
import com.gartaro.langutil.collections.Pair;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedExceptionAction;
import java.sql.Timestamp;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.servlet.jsp.tagext.BodyTag;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main application's console: the pages of the request managers (cs_*.lsw, built on the tags of
 * WEB-INF/lsw.tld) post to ControllerServlet and show what the server holds afterwards.
 */
public class ConsolePagesTest {

    /**
     * Random per run and shared by the administrator and every user the tests create, so logIn and
     * TestUsers.create use the same value.
     */
    private static final String PASSWORD = "Console-pw-" + UUID.randomUUID();
    /**
     * Root of the running server; every page path in the tests is resolved against it.
     */
    private static URI base;
    private static String admin;

    /**
     * Runs once before any test; all helpers read base and admin, so nothing works without it.
     */
    @BeforeClass
    public static void startServerAndCreateAdmin() throws Exception {
        base = TestServer.start().toURI();
        admin = TestUsers.uniqueName("console");
        TestUsers.createAdmin(admin, PASSWORD);
    }

    /** Logs in (without following the login's redirect to the portal) and returns a browser that follows redirects. */
    private static HttpClient logIn() throws Exception {
        // The login client holds the session cookie but does not follow the redirect to the
        // portal.
        HttpClient loggedIn = TestServer.logIn(base, admin, PASSWORD);
        // Reuses that client's cookie handler so the session carries over, and follows redirects
        // so a post returns the page the controller sends the browser back to. Optional.get fails
        // here if the login client has no cookie handler.
        return HttpClient.newBuilder().cookieHandler(loggedIn.cookieHandler().get()).followRedirects(HttpClient.Redirect.NORMAL).build();
    }

    /** Posts the form and follows the controller's redirect to the page it returns to. */
    private static HttpResponse<String> post(HttpClient browser, String path, String... nameValues) throws Exception {
        // nameValues alternate name and value, for example "zPost", "1", "zObject", "User".
        return TestServer.post(browser, base.resolve(path), nameValues);
    }

    /** Posts the form with a file (multipart/form-data), as a browser's file field does. */
    private static HttpResponse<String> upload(HttpClient browser, String path, String fileName, String content, String... nameValues) throws Exception {
        // A random boundary makes it unlikely that field values or the file content contain it and
        // cut a part short.
        String boundary = "----console" + UUID.randomUUID();
        StringBuilder body = new StringBuilder();
        // Walks the pairs two at a time; an odd count fails with an index out of bounds on
        // nameValues[i + 1]. The pair zPost, 1 becomes "--B", the Content-Disposition line naming
        // zPost, a blank line, then "1".
        for (int i = 0; i < nameValues.length; i += 2) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(nameValues[i])
                .append("\"\r\n\r\n").append(nameValues[i + 1]).append("\r\n");
        }
        // The file always goes last, in the zFileData field, and the body ends with the closing
        // boundary and its trailing "--".
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"zFileData\"; filename=\"")
            .append(fileName).append("\"\r\nContent-Type: text/plain\r\n\r\n").append(content).append("\r\n--").append(boundary).append("--\r\n");
        // Returns whatever status the final response has; callers read only the body.
        return browser.send(HttpRequest.newBuilder(base.resolve(path))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String get(HttpClient browser, String path) throws Exception {
        HttpResponse<String> r = browser.send(HttpRequest.newBuilder(base.resolve(path)).build(), HttpResponse.BodyHandlers.ofString());
        // The body is the assertion message, so an error page is shown when the status is not 200.
        assertEquals(r.body(), 200, r.statusCode());
        return r.body();
    }

    private static String find(String text, String regex) {
        // DOTALL lets "." cross line breaks, so a pattern such as <tr ...>.*?</tr> can span a
        // multi-line row. The test fails with the pattern and the page if nothing matches;
        // otherwise group 1 of the first match is returned, so every pattern needs one capturing
        // group.
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
        assertTrue(regex + " in " + text, m.find());
        return m.group(1);
    }

    /** Users: add two, refuse an empty name and a short password, change one's full name and disable it, delete it, put the other in a group. */
    @Test
    public void usersAreAddedChangedDeletedAndGrouped() throws Exception {
        HttpClient browser = logIn();
        String first = TestUsers.uniqueName("ann");
        String second = TestUsers.uniqueName("ben");
        // Fields common to every add; concat appends the name and password pairs that differ
        // between attempts.
        String[] add = {"zPost", "1", "zObject", "InternalUser", "zActivity", "Change", "zAction", "add", "zFullName", "Full"};
        // A user name of a single space must be refused with the Enter_Valid_Name message.
        String page = post(browser, "cs_users.lsw", concat(add, "zUserName", " ", "zPassword", "pw-123456", "zConfirmPassword", "pw-123456")).body();
        // the request manager's messages
        assertTrue(page, page.contains("<p id=\"message\"><b>" + message("Enter_Valid_Name")));
        // A three-character password is refused for length, and the user must not be listed.
        page = post(browser, "cs_users.lsw", concat(add, "zUserName", first, "zPassword", "abc", "zConfirmPassword", "abc")).body();
        assertTrue(page, page.contains("<p id=\"message\"><b>" + message("Invalid_Password_Length")) && !page.contains("id=\"user-" + first + "\""));
        post(browser, "cs_users.lsw", concat(add, "zUserName", first, "zPassword", "pw-123456", "zConfirmPassword", "pw-123456"));
        page = post(browser, "cs_users.lsw", concat(add, "zUserName", second, "zPassword", "pw-123456", "zConfirmPassword", "pw-123456")).body();
        assertTrue(page, page.contains("id=\"user-" + first + "\"") && page.contains("id=\"user-" + second + "\""));

        // The non-greedy .*? stops at the first </tr>, so only this user's row is searched for its
        // id and password.
        String row = find(page, "(<tr id=\"user-" + first + "\">.*?</tr>)");
        String id = find(row, "name=\"zUserId\" value=\"(\\d+)\"");
        // The row shows the password field HTML-escaped; unescaping it and posting it back as both
        // password and confirmation sends exactly the value the page rendered.
        String hash = org.apache.commons.lang.StringEscapeUtils.unescapeHtml(find(row, "name=\"zPassword\" value=\"([^\"]*)\""));
        page = post(browser, "cs_users.lsw", "zPost", "1", "zObject", "InternalUser", "zActivity", "Change", "zAction", "update", "zUserId", id,
                "zFullName", "Ann Changed", "zPassword", hash, "zConfirmPassword", hash, "zDisableUser", "on").body();
        row = find(page, "(<tr id=\"user-" + first + "\">.*?</tr>)");
        assertTrue(row, row.contains("value=\"Ann Changed\"") && row.contains("name=\"zDisableUser\" checked"));
        // Deleting by the id read from the row removes the whole row from the returned list.
        page = post(browser, "cs_users.lsw", "zPost", "1", "zObject", "InternalUser", "zActivity", "Change", "zAction", "delete", "zUserId", id).body();
        assertFalse(page, page.contains("id=\"user-" + first + "\""));
        // Delete pressed with no user ticked shows the users page again
        page = post(browser, "cs_users.lsw", "zPost", "1", "zObject", "User", "zActivity", "Delete").body();
        assertTrue(page, page.contains("<h2>User.Add, User.Update, User.Delete</h2>"));

        // Ids go into the forms as decimal strings, converted through ID.getBigDecimal.
        String userId = ID.getBigDecimal(SecurityDelegateFactory.getInstance().newInstance().getUserByName(second).getUserId()).toString();
        String groupId = ID.getBigDecimal(SecurityDelegateFactory.getInstance().newInstance().getGroupByName(TestUsers.ADMINS).getGroupId()).toString();
        // Adds the second user to the administrators group; the members section, from its heading
        // to the first </ul>, must then list the user as "(name)".
        page = post(browser, "cs_groups.lsw", "forceInternalForward", "1", "zGroupId", groupId, "zMemberUserId", userId).body();
        assertTrue(page, find(page, "(<h2 id=\"members\">.*?</ul>)").contains("(" + second + ")"));
    }

    /** A grant to act as another user with an end date and no end time ends at midnight of that day. */
    @Test
    public void assumeGrantWithAnEndDateAndNoTimeIsSaved() throws Exception {
        String grantee = TestUsers.uniqueName("gra");
        // The grantee's id is posted as zUser; the grant has no start date or time and no end
        // time.
        String userId = ID.getBigDecimal(TestUsers.create(grantee, PASSWORD)).toString();
        String page = post(logIn(), "cs_assume_users.lsw", "zPost", "1", "zObject", "User", "zActivity", "Assume", "zAdd", "Grant",
                "zUser", userId, "zFromDate", "", "zFromTime", "", "zToDate", "12/31/2031", "zToTime", "").body();
        // The page must not complain about the end date, and the grantee must appear in a table
        // cell.
        assertFalse(page, page.contains("The end date 12/31/2031"));
        assertTrue(page, page.contains("<td>" + grantee + "</td>"));
    }

    /** A blackout period is added, the event manager's queue and a cache's figures are shown, organization activation refuses a key. */
    @Test
    public void blackoutQueueCacheAndActivationPages() throws Exception {
        HttpClient browser = logIn();
        // A date-time range over two days; 12/24/2031 is a Wednesday and 12/26/2031 a Friday,
        // which are the day names the list must show.
        String page = post(browser, "cs_blackout.lsw", "zPost", "1", "zObject", "Blackout", "zActivity", "Change", "zAction", "add",
                "zRangeType", "datetime", "zDateFrom", "12/24/2031", "zTimeFrom", "18:00", "zDateTo", "12/26/2031", "zTimeTo", "08:00").body();
        assertTrue(page, page.contains("<td>12/24/2031 18:00 Wed</td><td>12/26/2031 08:00 Fri</td>"));
        // A from-date that cannot be parsed comes back as the parser's "Unparseable date" message.
        page = post(browser, "cs_blackout.lsw", "zPost", "1", "zObject", "Blackout", "zActivity", "Change", "zAction", "add",
                "zRangeType", "datetime", "zDateFrom", "someday", "zTimeFrom", "18:00", "zDateTo", "12/26/2031", "zTimeTo", "08:00").body();
        assertTrue(page, page.contains("id=\"message\"><b>Unparseable date"));

        // The monitor page must show status code 0, a Scheduler row and the jobs table.
        page = post(browser, "cs_monitor.lsw", "zPost", "1", "zObject", "Event", "zActivity", "Monitor").body();
        assertTrue(page, page.contains("<p>Status code 0</p>") && page.contains("<td>Scheduler</td>") && page.contains("<table border=\"1\" id=\"jobs\">"));
        // a message the event manager put on its error queue is listed, and deleted from the page
        String text = "<eventmsg>" + UUID.randomUUID() + "</eventmsg>";
        // Looks up the event manager's connection factory and error queue by the names in its
        // configuration.
        EventManagerConfig eventManager = TWConfiguration.getInstance().getEventManager();
        QueueConnection connection = ServiceLocator.getDefaultInstance().lookup(eventManager.getJmsConnectionFactory(), QueueConnectionFactory.class).createQueueConnection();
        try {
            // A non-transacted, auto-acknowledging session, so the message is on the queue once
            // send returns.
            QueueSession session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
            session.createSender((Queue) ServiceLocator.getDefaultInstance().lookup(eventManager.getEventErrorQueue())).send(session.createTextMessage(text));
        }
        finally {
            // Closed in finally so the connection is released even if the lookup or send throws.
            connection.close();
        }
        // The queue page shows the message HTML-escaped, so the escaped form is what is searched
        // for.
        String escaped = org.apache.commons.lang.StringEscapeUtils.escapeHtml(text);
        page = get(browser, "cs_em_queue.lsw");
        // The message id is the value of the input in the same row, two cells before the text;
        // Pattern.quote makes the escaped text match literally.
        String messageId = org.apache.commons.lang.StringEscapeUtils.unescapeHtml(find(page, "value=\"([^\"]*)\"></td><td>[^<]*</td><td>" + Pattern.quote(escaped) + "</td>"));
        // The action token is read from the page just fetched; the delete posts page 0 with size
        // 50 and names the single message id.
        page = post(browser, "cs_em_queue.lsw", "zPost", "1", "zObject", "EventMgr", "zActivity", "UpdateQueue", "zActionToken", find(page, "name=\"zActionToken\" value=\"([^\"]*)\""),
                "zPageNumber", "0", "zPageSize", "50", "zMessageId", messageId, "zDelete", "Delete").body();
        assertTrue(page, page.contains("<b>Processed 1 of 1 messages.</b>") && !page.contains(escaped));
        page = get(browser, "cs_cache.lsw");
        // The cache row must hold the name, two text cells, two whole numbers and a percentage.
        assertTrue(page, page.matches("(?s).*<tr><td>GroupCache</td><td>[^<]*</td><td>[^<]*</td><td>\\d+</td><td>\\d+</td><td>[\\d.]+%</td>.*"));

        // A key made of five made-up parts must be refused.
        page = post(browser, "cs_org_activate.lsw", "zPost", "1", "zObject", "UserOrg", "zActivity", "OrgMgmtAct", "zActivate", "Activate",
                "zKeyPart1", "AAAAA", "zKeyPart2", "BBBBB", "zKeyPart3", "CCCCC", "zKeyPart4", "DDDDD", "zKeyPart5", "EEEEE").body();
        assertTrue(page, page.contains("The key was refused"));
    }

    /** An EPV's variable gets a value effective in the future; one in the past is refused with the request manager's message. */
    @Test
    public void epvValueIsChanged() throws Exception {
        // Runs as the administrator so the project, EPV, snapshot and favorite are created under
        // that user; the array carries the snapshot context's external string out of the anonymous
        // class.
        final String[] ids = TestUsers.runAs(admin, new PrivilegedExceptionAction<String[]>() {
            public String[] run() throws Exception {
                // The pair holds the new project and its branch; only the branch is used below.
                Pair<Project, Branch> app = RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createNewProject(TestUsers.uniqueName("Rates"), "Main", null, "console test", false);
                Epv epv = EpvFactory.getInstance().createEpv();
                epv.setName("Rates");
                EpvVar var = epv.addEpvVar();
                var.setName("discount");
                var.setVarName("discount");
                var.setDefaultValue("5");
                // Saved at the branch tip before the snapshot is taken, so the snapshot contains
                // the EPV with its default of 5.
                EpvFactory.getInstance().save(VersioningContext.forTipOfBranch(app.getSecond().getId()), epv);
                Snapshot snapshot = RepositoryServicesDelegateFactory.getInstance().newInstance().createSnapshot(app.getSecond().getId(), "v1", "console test");
                // exposed to the administrators, as exposing the snapshot makes it
                Favorite favorite = FavoriteFactory.getInstance().create();
                favorite.setName("Rates");
                favorite.setItemRef(new Reference<POType.Epv>(DependencyPath.EMPTY_PATH, epv.getId()));
                favorite.setItemType(POType.Epv);
                favorite.setSnapshotId(snapshot.getId());
                favorite.setBranchId(app.getSecond().getId());
                favorite.setTip(false);
                favorite.setEnabled(true);
                favorite.setGroupId(SecurityDelegateFactory.getInstance().newInstance().getGroupByName(TestUsers.ADMINS).getGroupId());
                // Effective from now, so the exposure already applies when the page is read.
                favorite.setEffectiveDate(new Timestamp(System.currentTimeMillis()));
                FavoriteFactory.getInstance().save(favorite);
                return new String[] {VersioningContext.toExternalString(VersioningContext.forSnapshot(snapshot.getId()))};
            }
        });
        HttpClient browser = logIn();
        // Encoded only for the query string; the form at 231 posts the raw value.
        String context = URLEncoder.encode(ids[0], StandardCharsets.UTF_8);
        String page = get(browser, "cs_epv.lsw?zContext=" + context);
        // The link is taken from the page, with &amp; turned back into & so it can be requested.
        String link = find(page, "<a href=\"(epv_variable_value.lsw[^\"]*zMode=A)\"").replace("&amp;", "&");
        // The value page must show the variable with its current value of 5.
        assertTrue(get(browser, link).contains("Rates: discount (now 5)"));
        // The EPV reference and variable id are read from the link's query, up to the next &.
        String ref = find(link, "zEpvRef=([^&]*)");
        String var = find(link, "zEpvVarId=([^&]*)");
        // Shared fields for both attempts; only zEffDate differs.
        String[] value = {"zPost", "1", "zObject", "Epv", "zActivity", "Manage", "zContext", ids[0], "zEpvRef", ref, "zEpvVarId", var, "zMode", "A", "zEffTime", "09:00:00", "zValue", "7", "zReason", "promotion"};
        // An effective date in 2001 is in the past and must be refused.
        page = post(browser, "epv_variable_value.lsw", concat(value, "zEffDate", "01/15/2001")).body();
        assertTrue(page, page.contains("Cannot Add/Update EPV variable with Effective Date in the past"));
        // A 2040 date is accepted, and the page answers with script that reloads the opening
        // window and closes itself.
        page = post(browser, "epv_variable_value.lsw", concat(value, "zEffDate", "01/15/2040")).body();
        assertTrue(page, page.contains("window.opener.document.location.reload(true);window.close();"));
        // The EPV page then lists the new value with its date, time and reason.
        assertTrue(get(browser, "cs_epv.lsw?zContext=" + context).contains("01/15/2040 09:00:00: 7 (promotion)"));
    }

    /** A task is sent with a file attached to it, gets another file, is closed, and its attachment opens. */
    @Test
    public void taskIsCreatedWithAttachmentsAndClosed() throws Exception {
        String recipient = TestUsers.uniqueName("rec");
        TestUsers.create(recipient, PASSWORD);
        HttpClient browser = logIn();
        // The file is attached before the task exists; the page offers it as a checked box
        // carrying its id.
        String page = upload(browser, "tm_new_task.lsw", "notes.txt", "the notes", "zPost", "1", "zObject", "File", "zActivity", "Attach", "zOk", "Attach").body();
        String attachment = find(page, "name=\"zAttachmentId\" value=\"(\\d+)\" checked> notes.txt");
        String subject = "Check " + recipient;
        // The attachment id read above links the file to the task being sent.
        page = post(browser, "tm_new_task.lsw", "zPost", "1", "zObject", "Task", "zActivity", "New", "zProcess", "-1", "zSendTo", recipient,
                "zSubject", subject, "zDateDue", "12/31/2031", "zTimeDue", "17:00:00", "zNarrative", "please", "zAttachmentId", attachment, "zOk", "Send").body();
        // The sent task's id comes back in an idOfSentTask element.
        String taskId = find(page, "<idOfSentTask>(\\d+)</idOfSentTask>");
        assertTrue(get(browser, "cs_tasks.lsw").contains(">" + taskId + "</a></td><td>" + subject + "</td>"));

        // A second file is added to the existing task; zSaveParam names zTaskId so the task id
        // comes back with the page.
        page = upload(browser, "cs_tasks.lsw", "report.txt", "the report", "zPost", "1", "zObject", "File", "zActivity", "MaintainAttach",
                "zTaskId", taskId, "zSaveParam", "zTaskId", "zOk", "Attach").body();
        // Both the first and second files must be listed.
        String attached = find(page, "(<ul id=\"attachments\">.*?</ul>)");
        assertTrue(attached, attached.contains(">notes.txt</a>") && attached.contains(">report.txt</a>"));
        page = post(browser, "cs_tasks.lsw", "zPost", "1", "zObject", "Task", "zActivity", "Close", "zTaskId", taskId, "zSaveParam", "zTaskId").body();
        // the sent task's row holds its closed status (32) and the time it was closed
        assertTrue(page, page.matches("(?s).*>" + taskId + "</a></td><td>" + subject + "</td><td>32</td><td>[^<]+</td><td>[^<]+</td>.*"));
        // Viewing the attachment returns exactly the uploaded content.
        assertEquals("the notes", get(browser, "cs_tasks.lsw?zPost=1&zObject=Task&zActivity=DoAttachment&zAttachAction=View&zAttachId=" + attachment + "&zAttachFileName=notes.txt"));
        // resumed (status New), it is open again: no closed date
        assertEquals(200, post(browser, "/portal/resumeTasks.do", "id", taskId).statusCode());
        page = get(browser, "cs_tasks.lsw?zTaskId=" + taskId);
        // Status 11 and "Closed  by ." with empty fields show no closed date or closer.
        assertTrue(page, page.contains(">" + taskId + "</a></td><td>" + subject + "</td><td>11</td><td>") && page.contains("Closed  by ."));
    }

    /** A user setting (a user attribute of the System Data toolkit) is changed and read back. */
    @Test
    public void userSettingIsChanged() throws Exception {
        HttpClient browser = logIn();
        String userId = ID.getBigDecimal(SecurityDelegateFactory.getInstance().newInstance().getUserByName(admin).getUserId()).toString();
        // The Locale input's name is read from the page instead of being fixed in the test.
        String field = find(get(browser, "cs_user_settings.lsw?zUserId=" + userId), "<td>Locale</td><td><input name=\"([^\"]+)\"");
        // Posts that field with "fr" together with the user id.
        String page = post(browser, "cs_user_settings.lsw", "zPost", "1", "zObject", "UserSetting", "zActivity", "Change", "zUserId", userId, "zSaveParam", "zUserId", field, "fr").body();
        assertTrue(page, page.contains("<td>Locale</td><td><input name=\"" + field + "\" value=\"fr\">"));
    }

    /** The group list given a group id and a type lists only that group, and nothing when the group has another type. */
    @Test
    public void groupListKeepsOnlyTheGroupOfTheIdAndType() throws Exception {
        UserGroup admins = SecurityDelegateFactory.getInstance().newInstance().getGroupByName(TestUsers.ADMINS);
        // The same tag is used twice; the setters are called again before the second doStartTag.
        GroupListTag tag = new GroupListTag();
        tag.setZMode("all");
        tag.setZGroupId(ID.getBigDecimal(admins.getGroupId()).toString());
        tag.setZGroupType(admins.getUserGroupType().getName());
        // EVAL_BODY_AGAIN means the group matched both id and type.
        assertEquals(BodyTag.EVAL_BODY_AGAIN, tag.doStartTag());
        assertEquals(TestUsers.ADMINS, tag.getGroup().getName());
        tag.setZMode("all");
        tag.setZGroupId(ID.getBigDecimal(admins.getGroupId()).toString());
        // Picks "temporary" for a dynamic group and "dynamic" otherwise, so the type given does
        // not match the group's own.
        tag.setZGroupType(admins.getUserGroupType() == UserGroup.UserGroupType.DYNAMIC ? "temporary" : "dynamic");
        assertEquals(BodyTag.SKIP_BODY, tag.doStartTag());
    }

    /** Saving or removing an object through the update manager ends (resetting the caches of its type). */
    @Test
    public void updateManagerHandlesSaveAndRemove() throws Exception {
        // A raw cast gives the group id 1 the generic type the manager takes; the test has no
        // assertions and passes when neither call throws.
        ID<POType<?>> id = (ID) ID.get(POType.UserGroup, new java.math.BigDecimal(1));
        POUpdateManager manager = new POUpdateManager();
        manager.objectSaved(id);
        manager.objectRemoved(id);
    }

    private static String message(String key) {
        // Keys are looked up under the internal-user request manager's message prefix.
        return MessageCache.getInstance().getMessage("servlet.util.manager.Internal_User." + key);
    }

    private static String[] concat(String[] first, String... second) {
        // Elements of first come before those of second, keeping name-value pairs in order.
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
