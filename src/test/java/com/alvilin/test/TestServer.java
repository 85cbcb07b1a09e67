package com.alvilin.test;

import java.net.URL;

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
    private static Server server;

    private TestServer() {
    }

    /** Starts the server; returns the main application's URL (/alrano/). */
    public static synchronized URL start() throws Exception {
        if (server == null) {
            server = ApplicationServer.start(0);
        }
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        return new URL("http://localhost:" + port + "/alrano/");
    }

    /** The web applications (WebAppContext), in the order they started. */
    public static Handler[] contexts() {
        return server.getChildHandlersByClass(WebAppContext.class);
    }
}
