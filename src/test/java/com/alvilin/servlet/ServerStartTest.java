package com.alvilin.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

import com.alvilin.core.Registry;
import com.alvilin.server.scheduler.AlranoAdapter;
import com.alvilin.test.TestServer;

/**
 * The start of the README: the web applications (/alrano, the portal, /ProcessAdmin) come up in one Jetty,
 * every start-up servlet of their web.xml is initialised, the Registry is built on the database and the
 * event manager's scheduler runs.
 */
public class ServerStartTest {

    @Test
    public void serverStartsAndServesTheLoginPage() throws Exception {
        URL base = TestServer.start();
        // Three contexts: /alrano, the portal and /ProcessAdmin.
        assertEquals(3, TestServer.contexts().length);
        for (Handler context : TestServer.contexts()) {
            for (ServletHolder holder : ((WebAppContext) context).getServletHandler().getServlets()) {
                // Only servlets with a load-on-startup order of zero or more are checked; negative
                // ones start on first request and may be uninitialised here.
                if (holder.getInitOrder() >= 0) {
                    assertTrue(holder.getName() + " is not available", holder.isAvailable());
                    assertNotNull(holder.getName() + " was not initialised", holder.getServletInstance());
                }
            }
        }
        assertTrue(Registry.isReady());
        assertNotNull("scheduler not initialised", AlranoAdapter.getScheduler());
        assertTrue("scheduler not running", AlranoAdapter.getScheduler().isRunning());

        // login.jsp resolves inside the base's context only if the base URL ends with a slash.
        HttpURLConnection conn = (HttpURLConnection) new URL(base, "login.jsp").openConnection();
        assertEquals(200, conn.getResponseCode());
    }
}
