/*
 * Stand-in for the application server that hosted the program's web modules (the host server can't be
 * had): it serves the web applications as the code names them, in one Jetty of one process, over the one
 * class loader of the program's classes (the class path this process is started with), so they share one
 * Registry, one scheduler and one data source; each has its own context, its own sessions and its own
 * WEB-INF/web.xml. A context starts after the one before it: the main application builds the Registry.
 */
package com.ibm.ejs.container.web;

import com.alvilin.core.config.TWConfiguration;

import java.io.File;
import java.util.Collections;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the web applications: <code>java ... com.ibm.ejs.container.web.ApplicationServer</code> from the
 * project's folder, on the port of the system property jetty.port (8080). Jetty's stop monitor answers
 * a stop request when the process is started with -DSTOP.PORT and -DSTOP.KEY (mvn jetty:stop).
 */
public final class ApplicationServer {

    /** The process admin console's context, as its client calls it (ProcessAdminService, AdminConsoleUtils). */
    public static final String PROCESS_ADMIN = "/ProcessAdmin";

    private ApplicationServer() {
    }

    /**
     * The context paths and web roots (folders of the project), in the order they start: the main
     * application (common.alranoWebappPrefix of the settings), the portal (common.portalPrefix) and the
     * process admin console, whose second web root is the build's output of its GWT module.
     */
    public static String[][] applications() {
        return new String[][] {
            {TWConfiguration.getInstance().getCommon().getAlranoWebappPrefix(), "src/main/webapp"},
            {TWConfiguration.getInstance().getCommon().getPortalPrefix(), "src/main/portal"},
            {PROCESS_ADMIN, "src/main/processadmin", "target/processadmin"},
        };
    }

    /** Starts the server on the port (0: a free one); a context that fails to start fails the start. */
    public static Server start(int port) throws Exception {
        // the server's home, whose config/console.xml the console's access check reads (ControllerServlet)
        if (System.getProperty("alrano.server.home") == null) {
            System.setProperty("alrano.server.home", new File("src/main/resources").getAbsolutePath());
        }
        Server server = new Server(port);
        ContextHandlerCollection contexts = new ContextHandlerCollection();
        for (String[] application : applications()) {
            WebAppContext webapp = new WebAppContext();
            webapp.setContextPath(application[0]);
            if (application.length > 2 && new File(application[2]).isDirectory()) {
                webapp.setBaseResource(new ResourceCollection(new String[] {application[1], application[2]}));
            } else {
                webapp.setResourceBase(application[1]);
            }
            webapp.setDescriptor(application[1] + "/WEB-INF/web.xml");
            // the program's classes and libraries come from the class path of this process, shared by all
            webapp.setParentLoaderPriority(true);
            webapp.setThrowUnavailableOnStartupException(true);
            // JSP support (apache-jsp): Jasper's initializer and instance manager
            webapp.setAttribute("org.eclipse.jetty.containerInitializers",
                    Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
            webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
            webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
            contexts.addHandler(webapp);
        }
        server.setHandler(contexts);
        server.setStopAtShutdown(true);
        try {
            server.start();
        } catch (Exception e) {
            server.stop();
            throw e;
        }
        return server;
    }

    public static void main(String[] args) throws Exception {
        Server server;
        try {
            server = start(Integer.getInteger("jetty.port", 8080));
        } catch (Exception e) {
            // the program's threads (scheduler, caches) would keep the process up
            e.printStackTrace();
            System.exit(1);
            return;
        }
        server.join();
    }
}
