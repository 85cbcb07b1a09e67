/*
 * Switches process server instrumentation on when the servlet is initialised and off when it is
 * destroyed, and refuses every GET and POST with 403. init configures the instrumentation manager
 * to collect runtime statistics into the configured log directory. It starts logging when the
 * server configuration asks for it at startup, then registers the process server instrumentations.
 */
package com.alvilin.servlet;

import com.alvilin.core.config.TWConfiguration;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.instrumentation.core.InstrumentationConfiguration;
import com.alvilin.instrumentation.core.InstrumentationManager;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This servlet is used to initialize instrumentation on the server.
 */
public class InstrumentationInitializerServlet extends HttpServlet {
    private static Category logCat = Logger.getLogger(InstrumentationInitializerServlet.class.getName());

    public void init(ServletConfig cfg) throws ServletException {
        // super.init must run first so getServletContext can return the context used for logging.
        super.init(cfg);
        try {
            ServletContext context = getServletContext();
            LoggingManager.initLogging(context);
            
            if (logCat.isInfoEnabled())
                logCat.info("InstrumentationInitializerServlet init");

            InstrumentationConfiguration config = new InstrumentationConfiguration();
            config.setCollectRuntimeStats(true);
            config.setLogFileDirectory(TWConfiguration.getInstance().getServer().getInstrumentationLogDir());
            // Configuration happens before logging is started and before the instrumentations are
            // registered.
            InstrumentationManager.configure(config);
            if (TWConfiguration.getInstance().getServer().getLogInstrumentationOnStartup())
                InstrumentationManager.startLogging();
            ProcessServerInstrumentations.register();
        } catch (Throwable t) {
            logCat.error("Failed to initialize instrumentation", t);
        }
    }

    /**
     * Turns instrumentation off.
     */
    public void destroy() {
        try {
            if (logCat.isInfoEnabled())
                logCat.info("InstrumentationInitializerServlet term");        

            // Configuring with the OFF instance turns instrumentation off; a failure is logged and
            // super.destroy still runs.
            InstrumentationManager.configure(InstrumentationConfiguration.OFF);
        } catch (Throwable t) {
            logCat.error("Failed to initialize instrumentation", t);
        }
        super.destroy();
    }


    /**
     * Requests to this servlet are refused.
     * @param req
     * @param resp
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        resp.sendError(HttpServletResponse.SC_FORBIDDEN);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        resp.sendError(HttpServletResponse.SC_FORBIDDEN);
    }
}
