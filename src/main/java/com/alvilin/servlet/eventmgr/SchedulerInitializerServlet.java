/*
 * Starts the scheduler and process engine when the servlet is initialised, and stops the scheduler
 * when the servlet is destroyed; GET and POST are both refused with 403. Start-up first resets the
 * service locator with the event manager's login, looks up a user transaction and performs
 * platform-specific security set-up. Only if all of that succeeds does the scheduler start, on the
 * init thread itself.
 */
package com.alvilin.servlet.eventmgr;

import com.alvilin.bpd.runtime.engine.BPDEngineInitializer;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.core.JBossSecurityHandler;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.scheduler.AlranoAdapter;
import com.alvilin.server.scheduler.tasks.DataTransferTask;
import com.alvilin.utility.ApplicationServerPlatform;
import com.alvilin.utility.ExceptionLogger;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Servlet for scheduler initialization.
 */
public class SchedulerInitializerServlet extends HttpServlet {
    private static Category logCat = Logger.getLogger(SchedulerInitializerServlet.class.getName());
    /**
     * init: called once upon servlet startup
     * <p/>
     *
     * @param cfg ServletConfig servlet initialization information
     */
    public void init(ServletConfig cfg) throws ServletException {
        super.init(cfg);
        // Scheduler init, start and data-transfer scheduling run in that order. If any of them
        // throws AlraNoException, it is logged and the remaining steps are skipped, but the engine
        // initialiser still runs afterwards.
        Runnable startScheduler = new Runnable() {

            public void run() {
                try {
                    AlranoAdapter.init();
                    AlranoAdapter.start();
                    DataTransferTask.schedule();
                } catch (AlraNoException e) {
                    logCat.error("Exception in init():  couldn't start scheduler", e);
                }
                BPDEngineInitializer.init();
            }

        };

        TWConfiguration twCfg = TWConfiguration.getInstance();
        try {
            String username = twCfg.getEventManager().getLoginName();
            String password = twCfg.getEventManager().getPasswordAsClearText();
            ServiceLocator.resetServiceLocator(username, password);
            ServiceLocator.getDefaultInstance().getUserTransaction();
            // WebSphere 6.1 also needs the security subject fetched, and JBoss 4.0.5 needs a login
            // context built from the same credentials. On other platforms neither step runs.
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                ServiceLocator.getDefaultInstance().getSubject();
         }
            if (ApplicationServerPlatform.JBOSS405.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                JBossSecurityHandler.initLoginContext(username, password);
            }
            logCat.debug("Starting scheduler");
            // Called directly rather than on a new thread, so init does not return until scheduler
            // and engine start-up finish.
            startScheduler.run();
        }
        catch (Exception e) {
            // Any exception before this point, including credential or lookup failures, means the
            // scheduler is never started. Init still completes without error.
            logCat.error("Cannot lookup UserTransaction: ", e);
        }
    }

    public void destroy() {
        try {
            // Every Throwable from shutdown is passed to the ignore logger, so destroy always
            // completes.
            AlranoAdapter.shutdown();
        } catch (Throwable ignore) {
            ExceptionLogger.ignoreException(ignore);
        }
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.sendError(HttpServletResponse.SC_FORBIDDEN);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.sendError(HttpServletResponse.SC_FORBIDDEN);
    }


}
