package com.alvilin.test;

import java.net.URL;
import java.util.Collections;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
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
            // JSP support (apache-jsp): Jasper's initializer and instance manager, as jetty's JSP start sets them up
            webapp.setAttribute("org.eclipse.jetty.containerInitializers",
                    Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
            webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
            webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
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
