/*
 * Routes every GET and POST of the web front end through one shared path. A readiness ping is
 * answered directly. Otherwise the request model is registered, the current user id is checked
 * against the session, console pages are checked against console.xml, and the request goes to a
 * page controller in a transaction, to the web workflow manager, or to a post handler before the
 * next page is shown. Failures at any stage end in processError, which fills the standard servlet
 * error attributes and forwards to or includes the configured error page. The request manager
 * cache, the workflow manager and the console access handler are per-servlet state shared by all
 * requests, and init must have run before doCommon uses them.
 */
package com.alvilin.servlet;

import com.alvilin.client.LocaleUtils;
import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.web.WebWorkflowManager;
import com.alvilin.component.common.web.WebWorkflowManagerResult;
import com.alvilin.core.BuildIdentifier;
import com.alvilin.core.ExceptionHandler;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.data.HttpRequestModelFactory;
import com.alvilin.logger.WLELoggerConstants;
import com.alvilin.server.core.Messages;
import com.alvilin.server.core.TXCommand;
import com.alvilin.servlet.controller.PageController;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;
import com.alvilin.servlet.util.SessionState;
import com.alvilin.servlet.util.manager.RequestManager;
import com.alvilin.servlet.util.manager.RequestManagerCache;
import com.alvilin.utility.LSWDebugAppender;
import com.alvilin.utility.WLELoggerUtils;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Front controller servlet. The helpers called here without a qualifier, such as
 * initServletContext, redirectToGet, showPage, showNextPage and dumpParams, are inherited from
 * LswServlet.
 */
public class ControllerServlet extends LswServlet {
   /**
    * The logger is bound to the WLEPIIMessages resource bundle, so strings such as START_INIT and
    * INIT_ERROR are message keys resolved through that bundle when records are formatted.
    */
   private static Logger logger = Logger.getLogger(WLELoggerConstants.SERVLET_LOGGER,"WLEPIIMessages");
   private static final String CLASS_NAME = ControllerServlet.class.getName();
   /**
    * Built in init and read by processPost for every zPost request, so it stays null until init
    * has succeeded.
    */
   private RequestManagerCache managerCache=null;

   /**
    * Created on first use by getWebWorkflowManager and reused by all later workflow requests.
    */
   private WebWorkflowManager workflowManagerInstance = null;
   private ConsoleAccessHandler consoleAccessHandler;
    /**
     * Logging is initialised first, so the messages that follow go to the configured handlers. If
     * any step throws, the exception is logged under INIT_ERROR and not rethrown, so fields
     * assigned after the failing step stay null.
     */
    public void init() throws ServletException {
    	try {
	        getServletConfig();
	
	        ServletContext context = getServletContext();
	        LoggingManager.initLogging(context);
	
	        if (logger.isLoggable(Level.INFO)) {  logger.info("START_INIT"); }
	        // The build description is logged at WARNING rather than INFO, so it still appears
	        // when INFO output is filtered out.
	        logger.warning(BuildIdentifier.getDescription());
	
	        initServletContext(context);
	
	        managerCache = new RequestManagerCache(context);

	        consoleAccessHandler = new ConsoleAccessHandler();

	        if (logger.isLoggable(Level.INFO)) {  logger.info("INIT_COMPLETE"); }
        } catch (Exception e) {
           WLELoggerUtils.logError(logger,"INIT_ERROR",new Object[] {e},e);
        }
    }

	/**
	 * GET and POST share doCommon. Any Throwable, including a SecurityException from the console
	 * check, is logged and turned into the error page instead of reaching the container.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	        throws ServletException {
		final String METHOD_NAME="doGet";
		try {
			doCommon(request, response);
			if (logger.isLoggable(Level.FINE)) { logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"doGet(...) After doCommon(...)"); }
		} catch (Throwable t) {
			WLELoggerUtils.logError(logger, "DOGET_THROWABLE", new Object[] {CLASS_NAME, t.getMessage()}, t);
			doError(request, response, t);
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
	        throws ServletException {
		final String METHOD_NAME="doPost";
		try {
			doCommon(request, response);
			if (logger.isLoggable(Level.FINE)) { logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"doPost(...) After doCommon(...)"); }
		} catch (Throwable t) {
            WLELoggerUtils.logError(logger, "DOPOST_THROWABLE", new Object[] {CLASS_NAME, t.getMessage()}, t);
			doError(request, response, t);
		}
	}

	/**
	 * Shared error exit for doGet, doPost and the failure branches inside doCommon.
	 */
	private void doError(HttpServletRequest request,HttpServletResponse response,Throwable t) throws ServletException {
		final String METHOD_NAME="doError";
		if (logger.isLoggable(Level.FINE)) { logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"doError(...)"); }
		processError(request, response, t);
	}

	/**
	 * Dispatches to the error page (tm_error.jsp by default) for displaying
	 * exception messages as well as error related server and system information.
	 */
	public static void processError(HttpServletRequest request, HttpServletResponse response, Throwable t) throws ServletException {
		// The raw throwable is converted to an AlraNoException, so the error page always receives
		// one exception type. The message and stack trace set below come from this processed
		// exception, not from the original throwable.
		AlraNoException twe = ExceptionHandler.returnProcessedException(logger, t);

		// don't want to fake them into thinking 200, treat as error
		request.setAttribute("javax.servlet.error.status_code", 500);
		request.setAttribute("javax.servlet.error.exception_type", AlraNoException.class);
		request.setAttribute("com.alvilin.error.message", twe.getMessage());
		request.setAttribute("javax.servlet.error.message", twe.getMessage());

		// stack trace
		StringWriter writer = new StringWriter(256);
		// The trace is rendered to text here, so the JSP can print it as a plain string attribute.
		twe.printStackTrace(new PrintWriter(writer));
		request.setAttribute("com.alvilin.error.stackTrace", writer.toString());

		request.setAttribute("javax.servlet.error.exception", twe);

		// dispatch
		ServletContext context = request.getSession(true).getServletContext();
		// The page comes from the com.alvilin.errorPage init parameter;
		// "/html/tm_error.jsp" is used when it isn't set.
		String errorPage = context.getInitParameter(ERROR_PAGE);
		if (errorPage == null)
		    errorPage="/html/tm_error.jsp";
		try {
			// Under the servlet API, forward throws IllegalStateException once the response is
			// committed. After a commit, the error page is therefore included and appended to
			// output that has already been sent.
			if (response.isCommitted()) {
				// response already committed, so the error page can only be included
				context.getRequestDispatcher(errorPage).include(request, response);
			} else {
				context.getRequestDispatcher(errorPage).forward(request, response);
			}
		} catch (IOException ioe) {
			// Dispatch IOExceptions are wrapped, so callers only have to handle ServletException.
			throw new ServletException(ioe);
		}
	}

    /**
     * Access is granted by returning normally and denied only by the SecurityException that
     * checkAccess throws. That exception passes through doCommon to doGet or doPost, which show
     * the error page.
     */
    private void checkConsoleAccess(HttpServletRequest request) {
    	String jsp = request.getRequestURI();
    	final String METHOD_NAME="checkConsoleAccess";
	if (jsp.length() < 11)
	    {
		if (logger.isLoggable(Level.FINE)) {  logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"checkConsoleAccess("+jsp+") < 11"); }
		return;
	    }
	// Only URIs starting with exactly "/alrano/cs_" are checked against the console
	// configuration; every other request passes through without a lookup. The 11-character length
	// check above keeps substring(0, 11) from throwing on shorter URIs.
	if (!jsp.substring(0, 11).equals("/alrano/cs_"))
	    {
		if (logger.isLoggable(Level.FINE)) {  logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"checkConsoleAccess("+jsp+") not cs_"); }
		return;
	    }
	// Dropping the first 8 characters ("/alrano/") leaves the page name as it is written in
	// console.xml links. For example, "/alrano/cs_users.lsw?x=1" becomes "cs_users.lsw?x=1",
	// and the query string is then cut off below.
	jsp = jsp.substring(8);
	// Only a '?' after at least one character is cut. The remaining name is compared with the
	// console.xml links, whose query strings are stripped the same way.
	if (jsp.indexOf('?')>0)
	    {
		jsp = jsp.substring(0, jsp.indexOf('?'));
	    }
	consoleAccessHandler.checkAccess(request, jsp);
    }

    /**
     * The steps run in a fixed order: ping, request model and cookie, user id check and session
     * reset, console access, saving parameters, then one of three handlers (page controller,
     * workflow, or post with next page). The page-controller and workflow branches, like each
     * error branch, return early, so nothing after them runs for that request.
     */
    private void doCommon(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        final String METHOD_NAME = "doCommon";

        if (logger.isLoggable(Level.FINE)) { logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "doCommon(...)" ); }

        // The ping is handled before any session, cookie or registry work, so readiness probes
        // create no session.
        if (ping(request, response)) {
            if (logger.isLoggable(Level.FINE)) { logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"It is a ping from AE"); }
            return;
        }

        // The request model is registered before any later step reads request data through the
        // registry.
        WebComponentRegistry.set(HttpRequestModelFactory.getInstance().createModel(request));

        // Every response except a ping carries a "AlraNo" cookie holding the build version.
        response.addCookie(new Cookie("AlraNo", BuildIdentifier.getVersion()));

        // Any zRequestLog value, even an empty one, tags debug output with the principal followed
        // by the servlet path. For example, principal u1 and path /alrano give "u1/alrano", and
        // with no principal Java string concatenation gives "null/alrano". Without the parameter,
        // the tag is reset to null.
        if (request.getParameter("zRequestLog") != null)
            LSWDebugAppender.setLoggerDataObject(request.getUserPrincipal()+request.getServletPath());
        else
            LSWDebugAppender.setLoggerDataObject(null);

        // All later parameter reads go through this wrapper rather than the raw request.
        LswRequestWrapper wrapper = new LswRequestWrapper(request);
        
        if (logger.isLoggable(Level.FINE)) { dumpParams(wrapper, logger);}

        if(logger.isLoggable(Level.FINE)) {logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Principal - " + request.getUserPrincipal());}
        // getSession(true) creates a session if none exists, so session is never null from here
        // on.
        HttpSession session = request.getSession(true);
        // every time through here we check this
        BigDecimal principalUid = null;
        try {
             // Resolves the current user's id on every request. If that fails, the error page is
             // dispatched and the method returns.
             principalUid = ID.getBigDecimal(SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId((UserPreference) session.getAttribute("userPreference")));
        } catch(AlraNoException e) {
        	// If the user id can't be resolved, the request ends on the error page before any
        	// session state is touched.
        	doError(request, response, e);
        	return;
        }
        // The user id stored by the last session initialisation. It is absent on a brand-new
        // session.
        BigDecimal sessionUid = (BigDecimal) session.getAttribute("com.alvilin.SESSION_UID_KEY");

        // uid doesn't match (i.e,. somebody logged out)
        if (sessionUid == null || sessionUid.intValue() != principalUid.intValue()) {
            if (logger.isLoggable(Level.INFO)) {	logger.info("INIT_TEAMWORK_SESSION"); }

            String nextPage = null;
            String zPost = wrapper.getParameter("zPost");
            String twToken = wrapper.getParameter("twToken");
            boolean loginFailed = true;
            
            // Make sure we clear the servlet's session for a fresh start
            session = initSession(principalUid, request, response);
        }

        // The console check runs only after the session has been settled, because isAllowed reads
        // the role membership list from the session.
        checkConsoleAccess(request);

        // The SessionState attribute is used without a null check, so every session reaching this
        // point must already carry it.
        SessionState state = (SessionState)session.getAttribute(SessionState.SESSION_KEY);
        state.record(wrapper);
        state.setCookies(wrapper);

        // Stores the request parameters in the session for a given object/activity combo
        // to reconstruct a page later on
        String flgSave = wrapper.getParameter("zSave");

        // Only the exact value "1" saves parameters. zObject=Order with zActivity=Edit stores the
        // parameter map under "Order.Edit", replacing any map saved earlier under that key.
        if (flgSave != null && flgSave.equals("1")) {
            String objName = wrapper.getParameter("zObject");
            String actName = wrapper.getParameter("zActivity");

            if (objName != null && actName != null) {
                String key = objName + "." + actName;

                if (logger.isLoggable(Level.FINE)) { logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"Saving parameters for key " + key); }

                session.setAttribute(key, wrapper.getParameterMap());
            }
        }

        // page controller requests are handled here inside a transaction
        String zPageController = wrapper.getParameter("zPageController");
        
        // The wrapper and response are copied into final locals because the anonymous TXCommand
        // below reads them.
        if (zPageController != null) {
            final LswRequestWrapper w = wrapper;
            final HttpServletResponse r = response;
            
            try {
                // The page controller runs inside a transaction. On success doCommon returns right
                // away, so the workflow and post handling below never run for this request. On
                // failure, the error page is shown and doCommon returns as well.
                new TXCommand() {
                protected Object doInTransaction() throws AlraNoException {
                    // The versioning context is resolved inside the transaction, so a failure
                    // there (for example, an unknown favorite) aborts it the same way a controller
                    // failure does.
                    PageController.handleRequest(w, r, getVersioningContext(w));
                    return null;
                }
            }.execute();
            return;
            } catch (AlraNoException e) {
               doError(request, response, e);
               return;
            }
        }

        String zWorkflowState = wrapper.getParameter("zWorkflowState");

        // "-1" is treated the same as having no workflow state, and the request falls through to
        // post handling.
        if (zWorkflowState != null && !zWorkflowState.equals("-1")) {
            if (logger.isLoggable(Level.FINE)) { logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"doCommon(...) Going to WebWorkflowManager" );	}
        	try {
            // The manager's result type picks exactly one outcome below, and every branch returns.
            WebWorkflowManagerResult result = getWebWorkflowManager().processRequest(zWorkflowState, wrapper, response, getVersioningContext(wrapper));
            WebWorkflowManagerResult.ResultType resultType = result.getResultType();

            if (logger.isLoggable(Level.FINE)) { logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"doCommon(...) WebWorkflowManagerResult " +resultType.toString()); }

            // Potential values and what do to in each case
            if (resultType == WebWorkflowManagerResult.PROCESS_FINISHED) {
                redirectToGet("tm_process_finished", null, wrapper, response, result.getParameters());
                return;
            } else if (resultType == WebWorkflowManagerResult.PROCESS_ALREADY_FINISHED) {
                redirectToGet("tm_process_finished", null, wrapper, response, result.getParameters());
                return;
            } else if (resultType == WebWorkflowManagerResult.PROCESS_SUSPENDED) {
                redirectToGet("tm_process_finished", null, wrapper, response, result.getParameters());
                return;
            } else if (resultType == WebWorkflowManagerResult.PROCESS_STOPPED) {
                redirectToGet("tm_process_finished", null, wrapper, response, result.getParameters());
                return;
            } else if (resultType == WebWorkflowManagerResult.TASK_CLOSED) {
                redirectToGet("tm_task_closed", null, wrapper, response, result.getParameters());
                return;
            } else if (resultType == WebWorkflowManagerResult.TASK_NOT_OWNED) {
                redirectToGet("tm_task_not_owned", null, wrapper, response, result.getParameters());
                return;
            } else if (resultType == WebWorkflowManagerResult.PROCESS_DEBUG) {
                // The debug page is rendered directly with showPage rather than reached through a
                // redirect to a GET.
                showPage("tm_process_debug", null, wrapper, response, result.getParameters());
                return;
            } else if (resultType == WebWorkflowManagerResult.REDIRECT_TO_PAGE) {
                redirectToGet(result.getPageName(), null, wrapper, response, result.getParameters());
                return;
            } else if (resultType == WebWorkflowManagerResult.CONTINUE_WITH_PAGE) {
                String message = null;
                // The parameters are cast to HashMap, and a non-null zMessage entry is passed to
                // showPage as the page message.
                HashMap map = (HashMap)result.getParameters();
                if (map.get("zMessage") != null)
                {
                	message = (String)map.get("zMessage");
                }
                showPage(result.getPageName(), message, wrapper, response, result.getParameters());
                return;
            } else if (resultType == WebWorkflowManagerResult.PROCESS_POSTPONED) {
                redirectToGet("tm_process_postponed", null, wrapper, response, result.getParameters());
                return;
            } else if (resultType == WebWorkflowManagerResult.RESPONSE_COMPLETED) {
                // do nothing
                return;
            } else {
                // An unrecognised result type is logged and answered with HTTP 500. An IOException
                // from sendError is only logged, since a response can no longer be produced.
                logger.log(Level.SEVERE, "UNKNOWN_RESPONSE_TYPE_WEB_WORK_FLOW_MANAGER", new Object[] {resultType});

                try {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                } catch (IOException ioe) {
                    logger.log(Level.SEVERE, "IOException", ioe);
                }
    
                return;
            }
        	} catch (Throwable t) {
        		// Workflow failures are handled here, so they reach the error page without passing
        		// through the catch in doGet or doPost.
        		doError(request, response, t);
        		return;
        	}
        }

        // Stays null when there is no post, or when no request manager matches, and the page
        // selection below treats both cases alike.
        RequestManager.Result nextPage = null;
        String zPost = wrapper.getParameter("zPost");

        if (zPost != null && zPost.equals("1")) {
            if (logger.isLoggable(Level.FINE)) { logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"doCommon(...) Going to RequestManager"); }

            try {
                nextPage = processPost(wrapper, response);
            } catch (LswServletException lse) {
                doError(request, response, lse);
                return;
            }
        }
        
        // An expired-password flag in the session sends the user to the configured expiry page.
        // The next page from the post is kept in zAfterLoginPage and zNextPage, and the "noredir"
        // attribute stops this from triggering again on the same request. This path returns
        // after showing the expiry page, so the normal page selection below is skipped.
        if (request.getSession().getAttribute("alrano.internal.ExpiredPassword") != null) {
            logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"Expired Password found");
        
            // The check is skipped when noredir is already set on this request or when the request
            // is the expiry page itself, which stops the redirect from looping.
            if (request.getAttribute("noredir")==null && !(request.getRequestURI().equals("/alrano/tm_pw_expired.lsw"))) {
                logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"Expired Password still valid.. Redirecting: >" +request.getRequestURI()+"<");
                
                String nPage = null;
                    if (nextPage != null)
                        nPage = nextPage.pageName;
                    if (nPage != null) {
                        request.setAttribute("zAfterLoginPage",nPage);
                        request.setAttribute("zNextPage",nPage);
                    }
                    request.setAttribute("noredir","true");
                    // The expiry page name comes from the com.alvilin.PASSWORD_EXPIRE_PAGE context
                    // init parameter and is shown with an empty parameter map.
                    showNextPage(getServletContext().getInitParameter("com.alvilin.PASSWORD_EXPIRE_PAGE"), null, wrapper, response, new HashMap());
                    return;
                }
            }
        

        boolean flgCustom = false;

        if (logger.isLoggable(Level.FINE)) { logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"doCommon(...) Result " + nextPage); }

        // When the post result is marked custom, no page is shown here, and the response is left
        // as processPost produced it.
        if (nextPage != null)
            flgCustom = nextPage.custom;

        if (!flgCustom) {
            if (nextPage == null) {
                // Without a post result, showNextPage gets no page name, no message and an empty
                // map.
                showNextPage(null, null, wrapper, response, new HashMap());
            } else {
                showNextPage(nextPage.pageName, nextPage.message, wrapper, response, nextPage.addparam);
            }
        }

        if (logger.isLoggable(Level.FINE)) { logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "doCommon(...) Leaving at end"); }
    }
    
    /**
     * Divine the alrano context from the request.
     */
    private VersioningContext getVersioningContext(LswRequestWrapper wrapper) throws AlraNoException {
        // When invoked through a favorite without a task, the snapshot
        // is determined from the favorite id directly.
        final String noTask = wrapper.getParameter("zNoTaskFav");
        // Precedence is a task-less favorite, then zContext, then zBaseContext, and otherwise the
        // invalid context. The match is case-insensitive, so "TRUE" also qualifies. With
        // zNoTaskFav=true but no zFavId, the lookup falls through to the context parameters.
        if ("true".equalsIgnoreCase(noTask)) {
            final String favId = wrapper.getParameter("zFavId");
            if (favId != null) {
                final Favorite fav = getFavorite(favId);
                // The context is the snapshot recorded on the favorite. getFavorite throws if no
                // active favorite has that id.
                return VersioningContext.forSnapshot(fav.getSnapshotId());
            }
        }

        String contextExtStr = wrapper.getParameter("zContext");
        if (contextExtStr == null) 
            contextExtStr = wrapper.getParameter("zBaseContext");
        
        // For example, with zContext absent and zBaseContext present, the context is parsed from
        // zBaseContext.
        if (contextExtStr != null)
            return VersioningContext.fromExternalString(contextExtStr);
        
        // if there was no context then probably we deal with some screens that doesn't require a context.
        return VersioningContext.invalid;
    }

    private RequestManager.Result processPost(LswRequestWrapper request, HttpServletResponse response)
            throws LswServletException {
        // The cache picks the manager for this request. When none matches, the result is null, and
        // doCommon treats it like a request without a post.
        RequestManager manager = managerCache.getManager(request);

        if (manager != null)
            return manager.execute(getServletConfig().getServletContext(), request, response);
        else
            return null;
    }

	private boolean ping(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		final String METHOD_NAME="ping";
		if (logger.isLoggable(Level.FINE)) { logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"ping(...)"); }
		boolean rc = false;
		// Only the exact value "true" counts as a ping. Any other value returns false and leaves
		// the response untouched.
		String pingParam = request.getParameter("zPingFromAE");
		if (pingParam!=null && pingParam.equals("true")) {
			rc = true;
			try {
				if (Registry.isReady()) {
					// The reply is plain text with SERVER_READY or SERVER_NOT_READY, based on
					// Registry.isReady, and it is flushed so the caller gets it at once.
					response.getWriter().write("SERVER_READY");
				} else {
					response.getWriter().write("SERVER_NOT_READY");
				}
				response.getWriter().flush();				
			} catch (IOException ex) {
				// Only the IOException message is carried into the ServletException. The original
				// exception is not attached as its cause.
				throw new ServletException(ex.getMessage());
			}
		}
		return rc;
	}

	public void destroy() {
		final String METHOD_NAME="destroy";
		if (logger.isLoggable(Level.FINE)) { logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"destroy()"); }
		super.destroy();
	}

	/**
	 * Favorites are filtered by id through FavidUnaryPredicate. An empty result raises a localized
	 * cannot_run_service error, and when several match, the first one returned is used.
	 */
	private Favorite getFavorite(String favId) throws AlraNoException {
	    RuntimeServicesDelegate runtimeService = RuntimeServicesDelegateFactory.getInstance().newInstance();
        List<Favorite> favoriteList = runtimeService.getActiveFavoritesWithFilter(new FavidUnaryPredicate(favId));
        if(favoriteList.size() == 0) {
            throw new AlraNoException(Messages.getMessage("com.alvilin.servlet.cannot_run_service", LocaleUtils.getCurrentUserLocale(), new Object[0]));
        }

        return favoriteList.get(0);
    }
	
    /**
     * returns application instance of WebWorkflowManager
     */
    private synchronized WebWorkflowManager getWebWorkflowManager() {
        if (workflowManagerInstance == null)
            workflowManagerInstance = new WebWorkflowManager(getServletContext());

        return workflowManagerInstance;
    }
    /**
     * Name of the context init parameter that processError reads to find the error page.
     */
    private static final String ERROR_PAGE = "com.alvilin.errorPage";
    
    /**
     * Consolidates console security handling, e.g., access to given jsp page from console nav tree.  A given
     * jsp page can be in many places in nav tree, access is granted if any matching location allows it.
     * The configuration is reloaded whenever console.xml changes.
     */
    private static class ConsoleAccessHandler {
        /**
         * Null until the first checkConfig call loads console.xml.
         */
        private Document config;
        /**
         * Starting at 0 means any file with a positive modification time is loaded on the first
         * check.
         */
        private long lastTimestamp = 0;

        /**
         * A null result means the page isn't listed anywhere in the nav tree, and such pages are
         * allowed. Only an explicit FALSE denies access.
         */
        public void checkAccess(HttpServletRequest request, String jsp) {
            checkConfig();

            Boolean access = checkAccess(request, null, jsp, config.getRootElement());

            if (access != null && access == Boolean.FALSE)
                throw new SecurityException("No access to this console screen");
        }

        @SuppressWarnings("unchecked")
        private Boolean checkAccess(HttpServletRequest request, Boolean currentAccess, String jsp, Element ele) {
           
            final String METHOD_NAME = "checkAccess";
            // check constraints on ele
            List constraints = ele.getChildren("constraint");

            if (!isAllowed(constraints, request))
                currentAccess = Boolean.FALSE;

            // check any jsp references match jsp
            for (Iterator i = ele.getChildren("item").iterator(); i.hasNext(); ) {
                Element item = (Element)i.next();
                String name = null;
                // Items without a link attribute keep a null name and can never match.
                if (item.getAttribute("link") != null) {
                    name = item.getAttribute("link").getValue();

                    // strip query string
                    if (name.indexOf('?') > 0)
                        name = name.substring(0, name.indexOf('?'));
            }

                // compare the whole page path
                if (name != null && name.equals(jsp)) {
                    constraints = item.getChildren("constraint");
                    if(logger.isLoggable(Level.FINE)) { logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"found (" + jsp + ") in console.xml. constraints=" + constraints); }                    
                    if (isAllowed(constraints, request))
            {
                        if (currentAccess == null)
                            return Boolean.TRUE;
            else
                return Boolean.FALSE; 
            }
            else
                return Boolean.FALSE;
        }
            }

            // no item matched, recurse folders
            Boolean accessSoFar = null;
            // Folders are only searched when no item at this level matched the page.
            for (Iterator i = ele.getChildren("folder").iterator(); i.hasNext(); ) {
                Boolean access = checkAccess(request, currentAccess, jsp, (Element)i.next());

                if (access != null) {
                    if (access == Boolean.TRUE) 
                        return Boolean.TRUE;
                    else
                        accessSoFar = Boolean.FALSE;
                }
            }

            return accessSoFar;
            }

        @SuppressWarnings("unchecked")
		private boolean isAllowed(List constraints, HttpServletRequest request) {
            // An element or item with no constraints always passes. Otherwise, it passes only when
            // some role constraint's value is in the session's role list. Constraints of other
            // types never grant access, so a list holding only such constraints fails.
            if (constraints.isEmpty()) return true;
            
            List memberRoles = (List) request.getSession().getAttribute("com.alvilin.USER_ROLE_MEMBERSHIP");

            for (Iterator i = constraints.iterator(); i.hasNext(); ) {
                Element fc = (Element)i.next();
                // Every constraint element must carry a type attribute, since its value is read
                // without a null check.
                String type = fc.getAttribute("type").getValue();

                if (type.equals("role")) {
                    String role = fc.getAttributeValue("value");
    
                    // For example, the constraint value admin with session roles [admin, user]
                    // passes.
                    if (memberRoles.contains(role))
                        return true;
                    }
                }

            return false;
            }


        /**
         * The file's modification time is read on every console request. A missing
         * alrano.server.home property or a missing file raises SecurityException, which denies all
         * console pages. The config is reloaded only when the file is newer than the last load:
         * loaded at 1000 and modified at 2000 means a reload, after which lastTimestamp is 2000.
         */
        private void checkConfig() {
            String serverHome = System.getProperty("alrano.server.home");
                
            if (serverHome == null)
                throw new SecurityException("Couldn't load console configuration: system property alrano.server.home is not set");

            // The path is <alrano.server.home>/config/console.xml.
            File configFile = new File(serverHome+"/config", "console.xml");
                
            if (!configFile.exists())
                throw new SecurityException("Couldn't load console configuration: file "+configFile+" doesn't exist.");

            long configFileTimestamp = configFile.lastModified();
            synchronized(this) {
                if (configFileTimestamp > lastTimestamp) {
                    config = loadConfig(configFile);
                    lastTimestamp = configFileTimestamp;
                }
            }
        }

        @SuppressWarnings("unchecked")
		private Document loadConfig(File file) {
        	final String METHOD_NAME="loadConfig";
            try {
                if (logger.isLoggable(Level.FINE)) { logger.logp(Level.FINE,CLASS_NAME,METHOD_NAME,"Loading console configuration: " + file); }
                SAXBuilder saxBuilder = XMLBuilderFactory.getSAXBuilder();
                // FileReader decodes the file with the platform default charset.
                Reader input = new BufferedReader(new FileReader(file));                        
                Document document = saxBuilder.build(input);
                input.close();
                return document;
            } catch (IOException ex) {
                WLELoggerUtils.logError(logger,"LOAD_CONSOLE_CONFIG_ERROR",new Object[] {file, ex},ex);
                throw new SecurityException("Error occurred during loading of console configuration: " + ex, ex);
            } catch (JDOMException ex) {
                WLELoggerUtils.logError(logger,"LOAD_CONSOLE_CONFIG_ERROR",new Object[] {file, ex},ex);
                throw new SecurityException("Error occurred during loading of console configuration: " + ex, ex);                                
            }
        }
    }

}
