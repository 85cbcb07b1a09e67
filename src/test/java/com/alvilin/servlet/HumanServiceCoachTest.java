package com.alvilin.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Layout;
import com.alvilin.client.persistence.LayoutFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.coach.persistence.Coach;
import com.alvilin.component.coach.persistence.CoachButton;
import com.alvilin.component.coach.persistence.CoachResource;
import com.alvilin.client.persistence.TWProcessLink;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;
import com.gartaro.langutil.collections.Pair;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedExceptionAction;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 6, human services: a logged-in user runs a service holding a Coach through ControllerServlet (*.lsw,
 * zWorkflowState 5 = start without a task) and gets the coach's page back.
 */
public class HumanServiceCoachTest {

    private static final String PASSWORD = "Coach-pw-" + UUID.randomUUID();
    private static URI base;
    private static String user;

    @BeforeClass
    public static void startServerAndCreateUser() throws Exception {
        base = TestServer.start().toURI();
        user = TestUsers.uniqueName("coach");
        TestUsers.createAdmin(user, PASSWORD);
    }

    private static HttpResponse<String> send(HttpClient browser, String path, String... nameValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                .append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
        }
        return browser.send(HttpRequest.newBuilder(base.resolve(path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpClient logIn() throws Exception {
        HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL))
                .followRedirects(HttpClient.Redirect.NEVER).build();
        assertEquals(302, send(browser, "j_security_check", "j_username", user, "j_password", PASSWORD).statusCode());
        return browser;
    }

    /**
     * Saves a service whose start item is a Coach on the CoachDesigner layout (page coaches/CoachDesigner.jsp)
     * showing html (and, unless button is null, a button of that name leading to the service's end), in a new
     * process app, and snapshots it.
     */
    private static Pair<VersioningContext, ID<POType.TWProcess>> deploy(final String coachName, final String html, final String button) throws Exception {
        return TestUsers.runAs(user, new PrivilegedExceptionAction<Pair<VersioningContext, ID<POType.TWProcess>>>() {
            public Pair<VersioningContext, ID<POType.TWProcess>> run() throws Exception {
                Pair<Project, Branch> app = RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createNewProject(TestUsers.uniqueName("App"), "Main", null, "coach test", false);
                ID<POType.Branch> branchId = app.getSecond().getId();
                VersioningContext tip = VersioningContext.forTipOfBranch(branchId);
                Layout layout = LayoutFactory.getInstance().createLayout();
                layout.setName("CoachDesigner");
                layout.setUrl("coaches/CoachDesigner.jsp");
                layout.setDocumentType(Layout.COACH_DOCUMENT_TYPE);
                LayoutFactory.getInstance().save(tip, layout);

                TWProcess service = TWProcessFactory.getInstance().createProcess();
                service.setName("Coach Service");
                TWProcessItem item = service.createProcessItemForTWComponent("Coach", coachName);
                Coach coach = (Coach) item.getTWComponentPO();
                coach.setLayoutRef(Reference.getLocalReference(layout.getId()));
                CoachResource page = coach.addResource();
                page.setVirtualName("CoachDesignerHTML");
                page.setResourceData(html);
                service.setStartProcessItem(item);
                if (button != null) {
                    // the button's end state leads to the service's end
                    CoachButton b = coach.addButton();
                    b.setButtonLabel(button);
                    b.setButtonHint(button);
                    b.setIsDisplayed(true);
                    b.setEndStateId("button-" + button);
                    TWProcessLink link = service.createProcessLink(item, service.createProcessItemForTWComponent("ExitPoint", "End"));
                    link.setEndStateId(b.getEndStateId());
                }
                TWProcessFactory.getInstance().save(tip, service);
                Snapshot snapshot = RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createSnapshot(branchId, "v1", "coach test");
                return new Pair<VersioningContext, ID<POType.TWProcess>>(VersioningContext.forSnapshot(snapshot.getId()), service.getId());
            }
        });
    }

    /** The job: log in, start the service by reference in its snapshot, the coach page comes back. */
    @Test
    public void loggedInUserRunsServiceAndGetsTheCoachPage() throws Exception {
        Pair<VersioningContext, ID<POType.TWProcess>> deployed = deploy("Enter Order",
                "<html><body><h1>Enter Order</h1><p>for <#= tw.system.user_loginName #>: <#= 6 * 7 #></p></body></html>", null);
        HttpClient browser = logIn();

        HttpResponse<String> r = send(browser, "dispatcher.lsw",
                "zWorkflowState", "5",
                "zContext", VersioningContext.toExternalString(deployed.getFirst()),
                "zProcessRef", Reference.toExternalString(Reference.getLocalReference(deployed.getSecond())));
        // the start answers with a redirect (303) to the request that generates the coach's screen
        assertEquals(r.body(), 303, r.statusCode());
        String screen = r.headers().firstValue("Location").orElse("");
        assertTrue(screen, screen.contains("zWorkflowState=2") && screen.contains("zComponentName=Coach"));
        r = browser.send(HttpRequest.newBuilder(base.resolve(screen)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(r.body(), 200, r.statusCode());
        assertTrue(r.body(), r.body().contains("<h1>Enter Order</h1><p>for " + user + ": 42</p>"));
    }

    /**
     * A start without a service (no zProcessName, zProcessRef or zProcessId) and a screen request without a
     * task id are refused with the error page.
     */
    @Test
    public void requestsWithoutServiceOrTaskGetTheErrorPage() throws Exception {
        HttpClient browser = logIn();
        HttpResponse<String> r = send(browser, "dispatcher.lsw", "zWorkflowState", "5", "zProcessId", "-1");
        assertTrue(r.body(), r.body().contains("<h1>Error</h1>") && r.body().contains("<p>No service id is given.</p>"));

        r = send(browser, "dispatcher.lsw", "zWorkflowState", "2", "zComponentName", "Coach");
        assertTrue(r.body(), r.body().contains("<h1>Error</h1>") && r.body().contains("<p>The request has no task id.</p>"));
    }

    /** Pressing the coach's button (zWorkflowState 3) follows its end state to the service's end: process finished. */
    @Test
    public void pressingTheButtonFinishesTheService() throws Exception {
        Pair<VersioningContext, ID<POType.TWProcess>> deployed = deploy("Confirm", "<html><body>Confirm</body></html>", "OK");
        HttpClient browser = logIn();
        HttpResponse<String> r = send(browser, "dispatcher.lsw",
                "zWorkflowState", "5",
                "zContext", VersioningContext.toExternalString(deployed.getFirst()),
                "zProcessRef", Reference.toExternalString(Reference.getLocalReference(deployed.getSecond())));
        String screen = r.headers().firstValue("Location").orElse("");
        r = browser.send(HttpRequest.newBuilder(base.resolve(screen)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(r.body(), 200, r.statusCode());

        // the coach's form posts back the screen's parameters with the next state, 3, and the button pressed
        String form = screen.substring(screen.indexOf('?') + 1).replace("zWorkflowState=2", "zWorkflowState=3")
                + "&zActType=CoachDesigner&zButtonName=OK";
        r = browser.send(HttpRequest.newBuilder(base.resolve("dispatcher.lsw"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(r.body(), 303, r.statusCode());
        String next = r.headers().firstValue("Location").orElse("");
        assertTrue(next, next.contains("tm_process_finished"));
    }
}
