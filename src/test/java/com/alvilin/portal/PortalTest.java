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
        base = TestServer.start().toURI();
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
        assertTrue(location(get(browser, "getSavedSearch.do")).contains("/alrano/login.jsp"));
        assertTrue(location(post(browser, "j_security_check", "j_username", user, "j_password", PASSWORD))
                .endsWith("/alrano/getSavedSearch.do"));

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
    }

    private static HttpClient logIn() throws Exception {
        HttpClient browser = newBrowser();
        location(post(browser, "j_security_check", "j_username", user, "j_password", PASSWORD));
        return browser;
    }

    /**
     * Preferences are kept in the user attributes of the System Data toolkit: what one session saves, the
     * preferences page of a new log-in shows.
     */
    @Test
    public void savedPreferencesAreShownAfterANewLogin() throws Exception {
        String email = user + "@example.org";
        assertTrue(location(post(logIn(), "updateGeneralPreferences.do", "userEmail", email, "onTaskEmail", "true",
                "userLocale", "en", "alertOnAssignAndRun", "true")).endsWith("/getUserDetails.do"));
        HttpResponse<String> r = get(logIn(), "getUserDetails.do");
        assertEquals(r.body(), 200, r.statusCode());
        assertTrue(r.body(), r.body().contains("name=\"userEmail\" value=\"" + email + "\""));
        assertTrue(r.body(), r.body().contains("name=\"onTaskEmail\" value=\"true\""));
    }

    /** Each chart layout of the ad hoc reports (System Data, through the portal app's dependency) draws a PNG. */
    @Test
    public void chartLayoutsDraw() throws Exception {
        HttpClient browser = logIn();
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
        HttpClient browser = newBrowser();
        assertTrue(location(post(browser, "j_security_check", "j_username", user, "j_password", PASSWORD + "x"))
                .contains("/alrano/login.jsp?error=true"));
        assertTrue(location(get(browser, "getUserDetails.do")).contains("/alrano/login.jsp"));
    }
}
