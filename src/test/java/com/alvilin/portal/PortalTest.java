package com.alvilin.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 4, the portal (Struts, 011_portal): a user made through the program's user management logs in by
 * the form of the host's web security (j_security_check) and works through the portal's pages over HTTP.
 */
public class PortalTest {

    private static final String PASSWORD = "Portal-pw-" + UUID.randomUUID();
    private static URI base;
    private static String user;

    @BeforeClass
    public static void startServerAndCreateUser() throws Exception {
        base = TestServer.start().toURI().resolve("/portal/");
        user = TestUsers.uniqueName("portal");
        TestUsers.create(user, PASSWORD);
    }

    private static HttpClient newBrowser() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL))
                .followRedirects(HttpClient.Redirect.NEVER).build();
    }

    private static HttpResponse<String> get(HttpClient browser, String path) throws Exception {
        return browser.send(HttpRequest.newBuilder(base.resolve(path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<String> post(HttpClient browser, String path, String... nameValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                .append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
        }
        return browser.send(HttpRequest.newBuilder(base.resolve(path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String location(HttpResponse<String> r) {
        assertEquals(r.body(), 302, r.statusCode());
        return r.headers().firstValue("Location").orElse("");
    }

    /**
     * The job: the inbox asked for before the log-in is shown after it; a free-text search runs and is saved
     * under a name the results page then shows; the preferences page opens with the user's name.
     */
    @Test
    public void userLogsInAndWorksThroughInboxSearchAndPreferences() throws Exception {
        HttpClient browser = newBrowser();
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

    /** A wrong password sends the browser back to the login page with the error flag and opens no session. */
    @Test
    public void wrongPasswordIsRefused() throws Exception {
        HttpClient browser = newBrowser();
        assertTrue(location(post(browser, "j_security_check", "j_username", user, "j_password", PASSWORD + "x"))
                .contains("/portal/login.jsp?error=true"));
        assertTrue(location(get(browser, "getUserDetails.do")).contains("/portal/login.jsp"));
    }
}
