/*
 * Front controller: each GET and POST runs through doCommon. doCommon binds a request model, adds
 * a version cookie, resolves the current user and rebuilds session state when that user differs
 * from the one the session holds. It then checks /cs_ console screens against console.xml and
 * records the request in SessionState. The request then goes to the first handler that applies: a
 * page controller inside a transaction, the web workflow manager, or a RequestManager for posted
 * forms followed by page display. Failures are routed to doError, which dispatches to a
 * configurable error page.
 */
package com.alvilin.servlet;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.FavoriteFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.web.WebWorkflowManager;
import com.alvilin.component.common.web.WebWorkflowManagerResult;
import com.alvilin.core.BuildIdentifier;
import com.alvilin.core.ExceptionHandler;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.core.util.MessageCache;
import com.alvilin.data.HttpRequestModelFactory;
import com.alvilin.server.core.TXCommand;
import com.alvilin.servlet.controller.PageController;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;
import com.alvilin.servlet.util.SessionState;
import com.alvilin.servlet.util.manager.RequestManager;
import com.alvilin.servlet.util.manager.RequestManagerCache;
import com.alvilin.utility.LSWDebugAppender;
import com.alvilin.utility.XMLBuilderFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * AlraNo front controller servlet.
 */
public class ControllerServlet extends LswServlet {
    private static Category logCat = Logger.getLogger(ControllerServlet.class.getName());
    /**
     * Assigned in init from the servlet context; processPost uses it to find the RequestManager
     * for a posted request.
     */
    private RequestManagerCache managerCache = null;
    /**
     * Created lazily by getWebWorkflowManager under that method's lock.
     */
    private WebWorkflowManager workflowManagerInstance = null;
    /**
     * Assigned in init; it holds the parsed console.xml shared by all requests.
     */
    private ConsoleAccessHandler consoleAccessHandler;

    /**
     * Servlet init-parameter name whose value is the error page path used by doError.
     */
    private static final String ERROR_PAGE = "com.alvilin.errorPage";

    /**
     * Order matters: logging is set up first, the build description is logged at WARN so it shows
     * even with INFO off, and the servlet context is initialised before the request-manager cache
     * is built from it. Any exception is only printed, so the servlet still starts, with later
     * fields possibly left null.
     */
    public void init() throws ServletException {
        try {
            getServletConfig();
            ServletContext servletContext = getServletContext();

            // logging has to be initialized before the logger category is used
            LoggingManager.initLogging(servletContext);

            if (logCat.isInfoEnabled()) {
                logCat.info("Starting initialization");
            }

            logCat.warn(BuildIdentifier.getDescription());

            initServletContext(servletContext);

            managerCache = new RequestManagerCache(servletContext);
            consoleAccessHandler = new ConsoleAccessHandler();

            if (logCat.isInfoEnabled()) {
                logCat.info("Initialization completed");
            }
        } catch (Exception ie) {
            System.out.println("ControllerServlet:init() ERROR " + ie);
            ie.printStackTrace();
        }
    }

    /**
     * GET and POST share doCommon. Any Throwable, Errors included, is logged and turned into an
     * error-page dispatch instead of reaching the container.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException {
        try {
            doCommon(req, res);
            if (logCat.isDebugEnabled()) {
                logCat.debug("doGet(...) After doCommon(...)");
            }
        } catch (Throwable t1) {
            logCat.error("doGet Throwable",
                    t1);
            doError(req, res, t1);
        }
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException {
        try {
            doCommon(req, res);
            if (logCat.isDebugEnabled()) {
                logCat.debug("doPost(...) After doCommon(...)");
            }
        } catch (Throwable t1) {
            logCat.error("doPost Throwable",
                    t1);
            doError(req, res, t1);
        }
    }

    /**
     * Publishes the processed exception under both the standard servlet error attributes and the
     * product's own names, then dispatches to the error page configured by the
     * com.alvilin.errorPage init parameter, or /html/tm_error.jsp when it is absent.
     */
    private void doError(HttpServletRequest request, HttpServletResponse response, Throwable t) throws ServletException {
        if (logCat.isDebugEnabled()) {
            logCat.debug("doError(...)");
        }
        // Whatever t was, the processed form is an AlraNoException, which is why the exception
        // type attribute is fixed to that class.
        AlraNoException twe = ExceptionHandler.returnProcessedException(logCat, t);
        request.setAttribute("javax.servlet.error.status_code", new Integer(HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
        request.setAttribute("javax.servlet.error.exception_type", AlraNoException.class);
        //make the exception message and stack trace available to the error pages
        request.setAttribute("com.alvilin.error.message", twe.getMessage());
        request.setAttribute("javax.servlet.error.message", twe.getMessage());
        // The trace is rendered to text so a JSP can print it directly; 256 is only the initial
        // buffer size.
        StringWriter sw = new StringWriter(256);
        twe.printStackTrace(new PrintWriter(sw));
        request.setAttribute("com.alvilin.error.stackTrace", sw.toString());
        request.setAttribute("javax.servlet.error.exception", twe);

        String errorPage = getServletConfig().getInitParameter(ERROR_PAGE);
        if (errorPage == null) {
            errorPage = "/html/tm_error.jsp";
        }

        try {
            // Once output is committed, a forward would throw IllegalStateException, so the error
            // page is included into the partial response; otherwise it is forwarded and replaces
            // the response.
            if (response.isCommitted()) {
                getServletContext().getRequestDispatcher(errorPage).include(request, response);
            } else {
                getServletContext().getRequestDispatcher(errorPage).forward(request, response);
            }
        } catch (IOException e) {
            // doError declares only ServletException, so dispatch IO failures are wrapped in it.
            throw new ServletException(e);
        }
    }

    /**
     * Joins servlet path and path info, and only for paths starting with /cs_ in any case checks
     * console access on the path without its leading slash or query part. For example,
     * /CS_users.jsp is checked as CS_users.jsp, while /index.jsp returns at once. A denial is a
     * SecurityException, which passes out of doCommon to the Throwable handler in doGet or doPost.
     */
    private void checkConsoleAccess(HttpServletRequest request) {
        String jsp = request.getServletPath();
        if (jsp == null) {
            jsp = "";
        }
        if (request.getPathInfo() != null) {
            jsp = jsp + request.getPathInfo();
        }
        if (jsp.length() < 4) {
            if (logCat.isDebugEnabled()) {
                logCat.debug("checkConsoleAccess(" + jsp + ") < 4");
            }
            return;
        } else if (!jsp.regionMatches(true, 0, "/cs_", 0, 4)) {
            if (logCat.isDebugEnabled()) {
                logCat.debug("checkConsoleAccess(" + jsp + ") not cs_");
            }
            return;
        }
        jsp = jsp.substring(1);
        if (jsp.indexOf('?') > 0) {
            jsp = jsp.substring(0, jsp.indexOf('?'));
        }

        consoleAccessHandler.checkAccess(request, jsp);
    }

    /**
     * The three handlers are tried in order: a page controller when zPageController is set, then
     * the workflow when zWorkflowState is other than -1, then the post-and-display path. Each
     * error dispatch is followed by a return, so no later step writes to a response already sent
     * to the error page.
     */
    private void doCommon(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        if (logCat.isDebugEnabled()) {
            logCat.debug("doCommon(...)");
        }

        // Binds a model of this request first, so later steps of the same request can read it from
        // WebComponentRegistry.
        WebComponentRegistry.set(HttpRequestModelFactory.getInstance().createModel(request));

        // Every response carries an AlraNo cookie holding the build version.
        response.addCookie(new Cookie("AlraNo",
                BuildIdentifier.getVersion()));

        // With zRequestLog present, debug output is tagged with principal plus servlet path, for
        // example alice and /x.lsw give alice/x.lsw. Without it the tag is reset to null for this
        // request.
        if (request.getParameter("zRequestLog") != null) {
            LSWDebugAppender.setLoggerDataObject(request.getUserPrincipal() + request.getServletPath());
        } else {
            LSWDebugAppender.setLoggerDataObject(null);
        }

        // All later parameter reads go through this wrapper, not the raw request.
        LswRequestWrapper wrapper = new LswRequestWrapper(request);

        if (logCat.isDebugEnabled()) {
            dumpParams(wrapper,
                    logCat);
            logCat.debug("Principal - " + request.getUserPrincipal());
        }

        // The session is created if absent, because the user preference and session state are read
        // from it below.
        HttpSession session = request.getSession(true);

        BigDecimal principalUid = null;
        // The session's user preference is passed as is, null included when none is stored yet. A
        // lookup failure ends the request at the error page.
        try {
            // If this lookup fails the error page is dispatched and the request ends here.
            principalUid = ID.getBigDecimal(SecurityDelegateFactory.getInstance().newInstance().
                    getCurrentUserId((UserPreference) session.getAttribute("userPreference")));
        } catch (AlraNoException e) {
            doError(request, response, e);
            return;
        }

        // A missing stored id, or one whose int value differs from the current user's, triggers
        // initSession. For example, stored 12 and current 12 keep the session; stored 12 and
        // current 15 re-initialise it.
        BigDecimal sessionUid = (BigDecimal) session.getAttribute("com.alvilin.SESSION_UID_KEY");
        if (sessionUid == null || sessionUid.intValue() != principalUid.intValue()) {
            if (logCat.isInfoEnabled()) {
                logCat.info("Initializing a new AlraNo Session");
            }
            // new AlraNo Session
            String originalPage = null;

            String zPost = wrapper.getParameter("zPost");
            String twToken = wrapper.getParameter("twToken");
            boolean loginFailed = true;

            // From here on the session returned by initSession is used, not the one fetched above.
            session = initSession(principalUid, request, response);
        }
        // Runs after the session is settled, because isAllowed reads the user's role list from the
        // session.
        checkConsoleAccess(request);

        // The SessionState must already be in the session; this request's parameters and cookies
        // are recorded in it before any handler runs.
        SessionState state = (SessionState) session.getAttribute(SessionState.SESSION_KEY);
        state.record(wrapper);
        state.setCookies(wrapper);

        // With zSave=1 and both zObject and zActivity present, the whole parameter map is stored
        // under object.activity. For example, zObject=Task and zActivity=edit store it under
        // Task.edit, replacing any earlier map there.
        String saveParams = wrapper.getParameter("zSave");
        if (saveParams != null && saveParams.equals("1")) {
            String obj = wrapper.getParameter("zObject");
            String act = wrapper.getParameter("zActivity");
            if (obj != null && act != null) {
                String key = obj + "." + act;
                if (logCat.isDebugEnabled()) {
                    logCat.debug("Saving parameters for key " +
                            key);
                }
                session.setAttribute(key, wrapper.getParameterMap());
            }
        }

        // PageController handles the entire request inside a TXCommand transaction, and the
        // request ends there on success and on failure.
        String pageController = wrapper.getParameter("zPageController");
        if (pageController != null) {
            // Final copies let the anonymous TXCommand capture the wrapper and response.
            final LswRequestWrapper w = wrapper;
            final HttpServletResponse r = response;
            TXCommand command = new TXCommand() {
                protected Object doInTransaction() throws AlraNoException {
                    PageController.handleRequest(w, r, getVersioningContext(w));
                    return null;
                }
            };
            try {
                command.execute();
                return;
            } catch (AlraNoException e) {
                // After a failure the error page is dispatched and the request ends here.
                doError(request, response, e);
                return;
            }
        }

        String zWorkflowState = wrapper.getParameter("zWorkflowState");
        // A state of -1 counts as no workflow and falls through to normal handling.
        if (zWorkflowState != null && !zWorkflowState.equals("-1")) {
            // intercept request to be handled by workflow
            if (logCat.isDebugEnabled()) {
                logCat.debug("doCommon(...) Going to WebWorkflowManager");
            }
            try {
                // Outcomes: the four process-ending results redirect to tm_process_finished,
                // closed and not-owned tasks redirect to their own pages, debug and continue
                // render a page directly, and RESPONSE_COMPLETED means the workflow has already
                // written the response.
                WebWorkflowManagerResult wf = getWebWorkflowManager().processRequest(zWorkflowState, wrapper, response, getVersioningContext(wrapper));
                WebWorkflowManagerResult.ResultType resultType = wf.getResultType();
                if (logCat.isDebugEnabled()) {
                    logCat.debug("doCommon(...) WebWorkflowManagerResult " + resultType.toString());
                }
                if (resultType == WebWorkflowManagerResult.PROCESS_FINISHED) {
                    redirectToGet("tm_process_finished", null, wrapper, response, wf.getParameters());
                } else if (resultType == WebWorkflowManagerResult.PROCESS_ALREADY_FINISHED) {
                    redirectToGet("tm_process_finished", null, wrapper, response, wf.getParameters());
                } else if (resultType == WebWorkflowManagerResult.PROCESS_SUSPENDED) {
                    redirectToGet("tm_process_finished", null, wrapper, response, wf.getParameters());
                } else if (resultType == WebWorkflowManagerResult.PROCESS_STOPPED) {
                    redirectToGet("tm_process_finished", null, wrapper, response, wf.getParameters());
                } else if (resultType == WebWorkflowManagerResult.TASK_CLOSED) {
                    redirectToGet("tm_task_closed", null, wrapper, response, wf.getParameters());
                } else if (resultType == WebWorkflowManagerResult.TASK_NOT_OWNED) {
                    redirectToGet("tm_task_not_owned", null, wrapper, response, wf.getParameters());
                } else if (resultType == WebWorkflowManagerResult.PROCESS_DEBUG) {
                    showPage("tm_process_debug", null, wrapper, response, wf.getParameters());
                } else if (resultType == WebWorkflowManagerResult.REDIRECT_TO_PAGE) {
                    redirectToGet(wf.getPageName(), null, wrapper, response, wf.getParameters());
                } else if (resultType == WebWorkflowManagerResult.CONTINUE_WITH_PAGE) {
                    // The cast requires the workflow parameters to be a HashMap; a zMessage entry,
                    // when present, becomes the page message.
                    HashMap map = (HashMap) wf.getParameters();
                    String zMessage = null;
                    if (map.get("zMessage") != null) {
                        zMessage = (String) map.get("zMessage");
                    }
                    showPage(wf.getPageName(), zMessage, wrapper, response, wf.getParameters());
                } else if (resultType == WebWorkflowManagerResult.RESPONSE_COMPLETED) {
                    return;
                } else {
                    // An unrecognised result type gets a bare 500, and a failure to send it is
                    // only logged.
                    logCat.error("InternalError: Unknown response type from WebWorkflowManager");
                    try {
                        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    } catch (IOException e) {
                        logCat.error("IOException",
                                e);
                    }
                }
            } catch (Throwable t) {
                // Any Throwable from processing, redirecting or rendering goes to the error page,
                // and the workflow path always ends the request after this.
                doError(request, response, t);
            }
            return;
        }

        // Stays null unless zPost=1 and the cache has a RequestManager for the request. A null
        // result leads to showNextPage with no page name.
        RequestManager.Result nextPage = null;
        String zPost = wrapper.getParameter("zPost");
        if (zPost != null && zPost.equals("1")) {
            if (logCat.isDebugEnabled()) {
                logCat.debug("doCommon(...) Going to RequestManager");
            }
            try {
                nextPage = processPost(wrapper, response);
            } catch (LswServletException lse) {
                doError(request, response, lse);
                return;
            }
        }

        // present the password-expired page while the expired-password flag is set in the session
        if (request.getSession().getAttribute("alrano.internal.ExpiredPassword") != null) {
            logCat.debug("Expired Password found");
            // The noredir attribute and the URI test keep the password-expired page from
            // redirecting to itself. The page the post would have led to is passed on as
            // zAfterLoginPage and zNextPage.
            if (request.getAttribute("noredir") == null && !request.getRequestURI().equals("/alrano/tm_pw_expired.lsw")) {
                logCat.debug("Expired Password still valid.. Redirecting: >" + request.getRequestURI() + "<");
                String nPage = null;
                if (nextPage != null) {
                    nPage = nextPage.pageName;
                }
                if (nPage != null) {
                    request.setAttribute("zAfterLoginPage", nPage);
                    request.setAttribute("zNextPage", nPage);
                }
                request.setAttribute("noredir", "true");
                // The page name comes from the PASSWORD_EXPIRE_PAGE context init parameter, not
                // from this servlet's own init parameters.
                showNextPage(getServletContext().getInitParameter("com.alvilin.PASSWORD_EXPIRE_PAGE"), null, wrapper, response, new HashMap());
                return;
            }
        }
        // A result marked custom skips showNextPage entirely, leaving the response as the
        // RequestManager left it.
        boolean flgCustom = false;
        if (logCat.isDebugEnabled()) {
            logCat.debug("doCommon(...) Result " + nextPage);
        }
        if (nextPage != null) {
            flgCustom = nextPage.custom;
        }
        if (!flgCustom) {
            if (nextPage == null) {
                showNextPage(null, null, wrapper, response, new HashMap());
            } else {
                showNextPage(nextPage.pageName, nextPage.message, wrapper, response, nextPage.addparam);
            }
        }
        if (logCat.isDebugEnabled()) {
            logCat.debug("doCommon(...) Leaving at end");
        }
    }

    /**
     * Chooses the versioning context in this order: the favorite's snapshot when zNoTaskFav is
     * true in any case, then zContext, then zBaseContext, then VersioningContext.invalid. An
     * AlraNoException from the favorite lookup is logged and the parameters are tried next. A
     * missing or non-numeric zFavId makes new BigDecimal throw an unchecked exception that is not
     * caught here. For example, zNoTaskFav=TRUE with zFavId=42 gives favorite 42's snapshot.
     */
    private VersioningContext getVersioningContext(LswRequestWrapper wrapper) {
        String zNoTaskFav = wrapper.getParameter("zNoTaskFav");
        if ("true".equalsIgnoreCase(zNoTaskFav)) {
            try {
                String zFavId = wrapper.getParameter("zFavId");
                Favorite favorite = (Favorite) FavoriteFactory.getInstance()
                        .findByPrimaryKey(ID.get(POType.Favorite, new BigDecimal(zFavId)));
                return VersioningContext.forSnapshot(favorite.getSnapshotId());
            } catch (AlraNoException e) {
                logCat.error(e.getMessage());
            }
        }
        String contextExtStr = wrapper.getParameter("zContext");
        if (contextExtStr == null) {
            contextExtStr = wrapper.getParameter("zBaseContext");
        }
        if (contextExtStr != null) {
            return VersioningContext.fromExternalString(contextExtStr);
        }
        return VersioningContext.invalid;
    }

    /**
     * Returns null when no RequestManager matches. Otherwise the result carries the next page
     * name, its message, extra parameters and the custom flag.
     */
    private RequestManager.Result processPost(LswRequestWrapper request, HttpServletResponse response) throws LswServletException {
        RequestManager.Result ret = null;
        RequestManager manager = managerCache.getManager(request);
        if (manager != null) {
            ret = manager.execute(getServletConfig().getServletContext(), request, response);
        }
        return ret;
    }

    public void destroy() {
        if (logCat.isDebugEnabled()) {
            logCat.debug("destroy()");
        }

        super.destroy();
    }

    /**
     * Get instance of WebWorkflowManager
     *
     * @return an instance of the WebWorkflowManager.
     */
    private synchronized WebWorkflowManager getWebWorkflowManager() {
        // The lock lets concurrent requests create only one manager, built on the first workflow
        // request rather than in init.
        if (workflowManagerInstance == null) {
            workflowManagerInstance = new WebWorkflowManager(getServletContext());
        }

        return workflowManagerInstance;
    }

    /**
     * The locale is built from zLocaleLanguage and zLocaleCountry only when both are present,
     * otherwise the JVM default is used. The text is message 1 of the servlet group.
     */
    private String getLoginFailureMessage(HttpServletRequest request, String message) {
        String country = request.getParameter("zLocaleCountry");
        String lang = request.getParameter("zLocaleLanguage");
        Locale locale = null;
        if (country == null || lang == null) {
            locale = Locale.getDefault();
        } else {
            locale = new Locale(lang, country);
        }
        return MessageCache.getInstance().getMessage(locale, "servlet", "1", new Object[0]);
    }

    /**
     * Decides access to console screens from console.xml, a tree of folder and item elements whose
     * constraint children name roles. The parsed document is shared by all requests and replaced
     * when the file changes.
     */
    private static class ConsoleAccessHandler {

        /**
         * Replaced only inside checkConfig's synchronized block.
         */
        private Document config;
        /**
         * Modification time of the loaded file; the initial 0 forces a load on first use.
         */
        private long lastTimestamp = 0;

        /**
         * Only FALSE denies. A null result, meaning the screen is listed nowhere, lets the request
         * through.
         */
        public void checkAccess(HttpServletRequest request, String jsp) {
            checkConfig();
            Boolean access = checkAccess(request, null, jsp, (Element) config.getRootElement());
            if (access != null && access == Boolean.FALSE) {
                throw new SecurityException("No access to this console screen");
            }
        }

        /**
         * Walks one folder level, and a failing folder constraint marks currentAccess FALSE for
         * everything beneath it. The first item whose link, minus its query and cut at the first
         * slash, equals the screen's first path segment ignoring case decides. It gives TRUE only
         * if its own constraints pass and no enclosing folder failed. Otherwise subfolders are
         * searched: any TRUE wins, a FALSE is remembered, and null means not found. For example,
         * cs_users.jsp matches link CS_USERS.jsp?mode=1.
         */
        private Boolean checkAccess(HttpServletRequest request, Boolean currentAccess, String jsp, Element ele) {
            List constraints = ele.getChildren("constraint");
            if (!isAllowed(constraints, request)) {
                currentAccess = Boolean.FALSE;
            }
            Iterator i = ele.getChildren("item").iterator();
            while (i.hasNext()) {
                Element item = (Element) i.next();
                String name = null;
                if (item.getAttribute("link") != null) {
                    name = item.getAttribute("link").getValue();
                    if (name.indexOf('?') > 0) {
                        name = name.substring(0, name.indexOf('?'));
                    }
                }
                String jspPrefix = jsp.split("/")[0];
                String namePrefix = name != null ? name.split("/")[0] : null;
                // Items without a link attribute never match.
                if (namePrefix != null && namePrefix.equalsIgnoreCase(jspPrefix)) {
                    constraints = item.getChildren("constraint");
                    if (logCat.isDebugEnabled()) {
                        logCat.debug("found (" + jsp + ") in console.xml. constraints=" + constraints);
                    }
                    if (isAllowed(constraints, request)) {
                        if (currentAccess == null) {
                            return Boolean.TRUE;
                        } else {
                            return Boolean.FALSE;
                        }
                    } else {
                        return Boolean.FALSE;
                    }
                }
            }
            Boolean accessSoFar = null;
            i = ele.getChildren("folder").iterator();
            while (i.hasNext()) {
                Boolean access = checkAccess(request, currentAccess, jsp, (Element) i.next());
                if (access != null) {
                    if (access == Boolean.TRUE) {
                        return Boolean.TRUE;
                    } else {
                        accessSoFar = Boolean.FALSE;
                    }
                }
            }
            return accessSoFar;
        }

        /**
         * An empty list allows. Otherwise the session's role list must contain the value of at
         * least one constraint of type role, so a list holding only other types denies. Every
         * constraint needs a type attribute, and the role list must be in the session under
         * com.alvilin.USER_ROLE_MEMBERSHIP whenever a role constraint is checked.
         */
        private boolean isAllowed(List constraints, HttpServletRequest request) {
            if (constraints.isEmpty()) {
                return true;
            }
            List memberRoles = (List) request.getSession().getAttribute("com.alvilin.USER_ROLE_MEMBERSHIP");
            Iterator it = constraints.iterator();
            while (it.hasNext()) {
                Element fc = (Element) it.next();
                String type = fc.getAttribute("type").getValue();
                if (type.equals("role")) {
                    String role = fc.getAttributeValue("value");
                    if (memberRoles.contains(role)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Needs the alrano.server.home property and config/console.xml beneath it; otherwise it
         * throws SecurityException, which denies every console screen. The file is parsed again
         * only when its modification time is newer than the last load. The test and swap share one
         * lock so two threads cannot both load it. For example, a first call with time 1000 loads
         * because 1000 > 0, and later calls at 1000 reuse the document.
         */
        private void checkConfig() {
            String serverHome = System.getProperty("alrano.server.home");
            if (serverHome == null) {
                throw new SecurityException("Couldn't load console configuration: system property " +
                        "alrano.server.home is not set");
            }
            File configFile = new File(serverHome + "/config", "console.xml");
            if (!configFile.exists()) {
                throw new SecurityException("Couldn't load console configuration: file " + configFile +
                        " doesn't exist.");
            }
            long configFileTimestamp = configFile.lastModified();
            synchronized (this) {
                if (configFileTimestamp > lastTimestamp) {
                    config = loadConfig(configFile);
                    lastTimestamp = configFileTimestamp;
                }
            }
        }

        /**
         * Parses with the SAXBuilder from XMLBuilderFactory. IO and parse errors are logged and
         * rethrown as SecurityException, and the earlier document and timestamp stay in place
         * because checkConfig's assignments then do not run.
         */
        private Document loadConfig(File file) {
            try {
                if (logCat.isDebugEnabled()) {
                    logCat.debug("Loading console configuration: " + file);
                }
                SAXBuilder saxBuilder = XMLBuilderFactory.getSAXBuilder();
                Reader input = new BufferedReader(new FileReader(file));
                Document document = saxBuilder.build(input);
                input.close();
                return document;
            } catch (IOException ex) {
                logCat.error("Error occurred during loading of console configuration: " + ex, ex);
                throw new SecurityException("Error occurred during loading of console configuration: " + ex, ex);
            } catch (JDOMException ex) {
                logCat.error("Error occurred during loading of console configuration: " + ex, ex);
                throw new SecurityException("Error occurred during loading of console configuration: " + ex, ex);
            }
        }
    }
}
