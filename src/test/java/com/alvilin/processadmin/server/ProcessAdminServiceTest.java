package com.alvilin.processadmin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvilin.core.config.TWConfiguration;
import com.alvilin.processadmin.client.api.ProcessAdminService;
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
 * Job 5, the process admin console: its GWT RPC servlet (ProcessAdminServiceImpl at
 * /ProcessAdmin/ProcessAdmin/ProcessAdminService, as ProcessAdminService.App calls it) answers the console's calls, as the console's generated proxy sends
 * them (GWT RPC stream version 7), for a user logged in by the host's form login.
 */
public class ProcessAdminServiceTest {

    private static final String PASSWORD = "Admin-pw-" + UUID.randomUUID();
    private static URI base;
    private static String admin;
    private static String plainUser;

    @BeforeClass
    public static void startServerAndCreateUsers() throws Exception {
        base = TestServer.start().toURI().resolve("/ProcessAdmin/");
        admin = TestUsers.uniqueName("console");
        TestUsers.createAdmin(admin, PASSWORD);
        plainUser = TestUsers.uniqueName("console");
        TestUsers.create(plainUser, PASSWORD);
    }

    private static HttpClient logIn(String user) throws Exception {
        HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL))
                .followRedirects(HttpClient.Redirect.NEVER).build();
        String form = "j_username=" + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&j_password="
                + URLEncoder.encode(PASSWORD, StandardCharsets.UTF_8);
        HttpResponse<String> r = browser.send(HttpRequest.newBuilder(base.resolve("j_security_check"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(302, r.statusCode());
        return browser;
    }

    /** A call of a method without parameters, in the request form of GWT's client proxy; returns the response text. */
    private static String call(HttpClient browser, String method) throws Exception {
        String moduleBase = base.resolve("ProcessAdmin/").toString();
        String payload = "7|0|4|" + moduleBase + "|ProcessAdminStrongName|" + ProcessAdminService.class.getName() + "|"
                + method + "|1|2|3|4|0|";
        HttpResponse<String> r = browser.send(HttpRequest.newBuilder(base.resolve("ProcessAdmin/ProcessAdminService"))
                .header("Content-Type", "text/x-gwt-rpc; charset=utf-8")
                .header("X-GWT-Module-Base", moduleBase)
                .header("X-GWT-Permutation", "ProcessAdminStrongName")
                .POST(HttpRequest.BodyPublishers.ofString(payload)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(r.body(), 200, r.statusCode());
        return r.body();
    }

    /** The job: the console asks the server's name, and whether the logged-in user administers the server. */
    @Test
    public void consoleCallsAreAnswered() throws Exception {
        HttpClient browser = logIn(admin);
        String serverName = TWConfiguration.getInstance().getServer().getServerName();
        String response = call(browser, "getCurrentServerName");
        assertTrue(response, response.startsWith("//OK") && response.contains("\"" + serverName + "\""));
        assertEquals("//OK[1,[],0,7]", call(browser, "isAdmin"));
    }

    /** isAdmin answers by the membership of tw_admins: false for a user outside it. */
    @Test
    public void userOutsideTheAdminGroupIsNoAdmin() throws Exception {
        assertEquals("//OK[0,[],0,7]", call(logIn(plainUser), "isAdmin"));
    }
}
