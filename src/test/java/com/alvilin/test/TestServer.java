package com.alvilin.test;

import static org.junit.Assert.assertEquals;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import com.ibm.ejs.container.web.ApplicationServer;

/**
 * Starts the web applications once per test JVM as the README's start does (ApplicationServer: /alrano,
 * the portal /portal and /ProcessAdmin over the test class path), on a free port of this machine.
 */
public final class TestServer {
    /**
     * Shared by every test in the JVM. It is set once, inside the synchronized start.
     */
    private static Server server;

    private TestServer() {
    }

    /** Starts the server; returns the main application's URL (/alrano/). */
    public static synchronized URL start() throws Exception {
        // Only the first call starts the server. Later calls reuse it and its port.
        if (server == null) {
            // Port 0 asks for any free port. The real port is read back from the connector below.
            server = ApplicationServer.start(0);
        }
        // Assumes the first connector is the HTTP one.
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        return new URL("http://localhost:" + port + "/alrano/");
    }

    /** The web applications (WebAppContext), in the order they started. */
    public static Handler[] contexts() {
        // Call this only after start, since server is null until then.
        return server.getChildHandlersByClass(WebAppContext.class);
    }

    /** A browser: it keeps its cookies and follows no redirect. */
    public static HttpClient newBrowser() {
        // Redirects are not followed, so logIn can see the 302 itself. ACCEPT_ALL keeps the
        // session cookie between requests.
        return HttpClient.newBuilder().cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL))
                .followRedirects(HttpClient.Redirect.NEVER).build();
    }

    /** Posts the form (name, value, name, value, ...) to the URI as the browser's form does. */
    public static HttpResponse<String> post(HttpClient browser, URI uri, String... nameValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // nameValues must have an even length. With an odd length, nameValues[i + 1] is out of
        // range for the last name.
        for (int i = 0; i < nameValues.length; i += 2) {
            // Only values are URL-encoded, so names must already be form-safe. For example, a
            // value of "a b" is sent as a+b.
            form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                .append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
        }
        return browser.send(HttpRequest.newBuilder(uri)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * A new browser logged in as the user by the form login of the web application at base (j_security_check),
     * which answers with a redirect (302).
     */
    public static HttpClient logIn(URI base, String user, String password) throws Exception {
        HttpClient browser = newBrowser();
        HttpResponse<String> r = post(browser, base.resolve("j_security_check"), "j_username", user, "j_password", password);
        // The body is the assertion message, so a failed login shows what came back instead of the
        // 302.
        assertEquals(r.body(), 302, r.statusCode());
        return browser;
    }
}
