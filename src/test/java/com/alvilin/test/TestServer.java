package com.alvilin.test;

import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the web application once per test JVM in an embedded Jetty, as the README's start does:
 * src/main/webapp with the build's classes, context path /alrano, on a free port of this machine.
 */
public final class TestServer {
    private static Server server;
    private static WebAppContext context;

    private TestServer() {
    }

    public static synchronized URL start() throws Exception {
        if (server == null) {
            Server s = new Server(0);
            WebAppContext webapp = new WebAppContext();
            webapp.setContextPath("/alrano");
            webapp.setResourceBase("src/main/webapp");
            webapp.setDescriptor("src/main/webapp/WEB-INF/web.xml");
            // the test class path is the web application's: target/classes and the dependencies
            webapp.setParentLoaderPriority(true);
            webapp.setThrowUnavailableOnStartupException(true);
            s.setHandler(webapp);
            s.start();
            server = s;
            context = webapp;
        }
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        return new URL("http://localhost:" + port + "/alrano/");
    }

    public static WebAppContext context() {
        return context;
    }
}
