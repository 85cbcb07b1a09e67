/*
 * Runs an exposed service named in the query string by forwarding the request to the process page
 * of this application. doGet picks the snapshot from the process app and the optional snapshot
 * name, then builds a versioning context for it. It keeps only active favorites that are enabled,
 * have an exposed service type and sit on the same snapshot, or the same branch for a repository
 * tip. They must also cache the same process version as the named service. The first match
 * supplies the process reference and id for the forward. Any exception on the way is logged and
 * rendered by doError through a configurable error page.
 */
package com.alvilin.servlet;

import com.gartaro.langutil.templates.UnaryPredicate;
import com.alvilin.client.delegate.EnvironmentServicesDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.BuildIdentifier;
import com.alvilin.core.ExceptionHandler;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.servlet.util.manager.RequestManagerCache;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet which executes a service given the process app, optionally the snapshot, and serviceName
 */
public class ExecuteServiceByNameServlet extends LswServlet {

    /**
     * Query parameter names read by doGet.
     */
    public static final String PROCESS_APP = "processApp";
    public static final String SERVICE_NAME = "serviceName";
    public static final String SNAPSHOT_NAME = "snapshot";


    /**
     * Name of the servlet init parameter that can override the error page; without it doError uses
     * /html/tm_error.jsp.
     */
    private static final String ERROR_PAGE = "com.alvilin.errorPage";

    private static final Logger logger = Logger.getLogger(ExecuteServiceByNameServlet.class);

    private RequestManagerCache managerCache = null;

    private String decodeSchema = "UTF-8";

    /**
     * Sets up logging before anything is logged, then initialises the servlet context and builds
     * the request manager cache for it. Any exception is printed and swallowed, so the servlet is
     * still put into service.
     */
    public void init() throws ServletException {
        try {
            getServletConfig();
            ServletContext context = getServletContext();
            LoggingManager.initLogging(context);
            if (logger.isInfoEnabled())
                logger.info("Starting initialization");

            logger.warn(BuildIdentifier.getDescription());
            initServletContext(context);

            // caches the request managers for this context
            managerCache = new RequestManagerCache(context);

            if (logger.isInfoEnabled())
                logger.info("Initialization completed");
        }
        catch (Exception e) {
            System.out.println("ExecutionServiceByNameServlet:doGet() ERROR " + e);
            e.printStackTrace();
        }
    }

    /**
     * Process incoming HTTP POST requests
     *
     * @param request  Object that encapsulates the request to the servlet
     * @param response Object that encapsulates the response from the servlet
     */
    public void doPost(HttpServletRequest request,
                       HttpServletResponse response)
            throws ServletException {
        if (logger.isDebugEnabled()) {
            logger.debug("doPost(...)");
        }

    }

    /**
     * Process incoming HTTP GET requests
     *
     * @param request  Object that encapsulates the request to the servlet
     * @param response Object that encapsulates the response from the servlet
     */
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)
            throws ServletException, IOException {
        StringBuffer forwardTo = null;

        try {
             if (logger.isDebugEnabled()) {
                logger.debug("doGet(...)");
            }

            String shortName = request.getParameter(PROCESS_APP);


            boolean isRepository = EnvironmentServicesDelegateFactory.getInstance().newInstance().isRepository();
            String snapshotName = request.getParameter(SNAPSHOT_NAME);
            // Example: on a repository with no snapshot parameter, tip is true and the run follows
            // the default branch's tip; with a snapshot parameter, or on any non-repository
            // server, tip is false and the run is pinned to one snapshot.
            final boolean tip = isRepository && snapshotName == null; // only repository deployments use the tip


            Snapshot snapshot;
            // Three ways to the snapshot: the process app's default snapshot, the tip snapshot of
            // the default branch in a repository, or the snapshot named in the request.
            if (snapshotName == null) {
                if (!isRepository) {    // do default snapshot
                    snapshot = SnapshotFactory.getInstance().findDefaultInProject(shortName);
                }
                else {  // do default branch in repository  - i.e. use TIP of that context
                    Branch defaultBranch = BranchFactory.getInstance().findDefaultBranchInProject(shortName);
                    snapshot = SnapshotFactory.getInstance().getTipOfBranch(defaultBranch.getBranchId());
                }
            }
            else { // named snapshot
                // All parameter values are used as the container has already decoded them.
                snapshot = SnapshotFactory.getInstance().findByNameInProject(shortName, snapshotName);
            }

            // Captured as finals so the anonymous filter below can compare each favorite against
            // them.
            final ID<POType.Branch> urlBranchId = snapshot.getBranchId();
            final ID<POType.Snapshot> urlSnapshotid = snapshot.getId();
            // A missing serviceName parameter leaves serviceName null.
            String serviceName = request.getParameter(SERVICE_NAME);

            // The versioning context also feeds the process lookup inside the filter and the
            // zBaseContext value of the forward URL.
            final VersioningContext vc = tip
                    ? VersioningContext.forTipOfBranch(urlBranchId)
                    : VersioningContext.forSnapshot(urlSnapshotid);

            RuntimeServicesDelegate runtimeService = RuntimeServicesDelegateFactory.getInstance().newInstance();
            // The filter runs once per active favorite and looks the named process up again each
            // time. Checked exceptions inside it are wrapped as AlraNoRuntimeException, which
            // leaves getActiveFavoritesWithFilter and lands in the general catch of doGet.
            List<Favorite> favoriteList = runtimeService.getActiveFavoritesWithFilter(new UnaryPredicate<Favorite>() {
                public boolean execute(Favorite fav) {
                    if (!fav.getEnabled()) {
                        return false;  // skip all disabled versions
                    }
                    try {
                        if (tip) {
                            // fav.snapshot must be on the given branch
                            Snapshot favoriteSnapshot =
                                    SnapshotFactory.getInstance().findByPrimaryKey(fav.getSnapshotId());
                            // In tip mode the favorite's snapshot is loaded only to learn its
                            // branch, so a favorite on any snapshot of the same branch can
                            // qualify.
                            ID<POType.Branch> favoriteBranchId = favoriteSnapshot.getBranchId();
                            TWProcess process = TWProcessFactory.getInstance().findByName(vc, serviceName);

                            return fav.getExposedServiceType() != null && urlBranchId.compareTo(favoriteBranchId) == 0
                                    && process.getVersionId().equals(fav.getCachedProcessVersionId()); // checks that both point at the same TIP
                        }
                        else {
                            // Outside tip mode the favorite must point at exactly the requested
                            // snapshot, compared by id, and still cache the version of the named
                            // process.
                            ID<POType.Snapshot> favoriteSnapshotId = fav.getSnapshotId();
                            TWProcess process = TWProcessFactory.getInstance().findByName(vc, serviceName);
                            // fav.snapshot must equal the given snapshot
                            return fav.getExposedServiceType() != null && urlSnapshotid.compareTo(favoriteSnapshotId) == 0
                                    && process.getVersionId().equals(fav.getCachedProcessVersionId());
                        }
                    }
                    catch (Exception e) {
                        throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                    }
                }
            });

            // An empty result becomes an AlraNoException so it goes through the same error page as
            // other failures.
            if (favoriteList.size() == 0) {
                throw new AlraNoException("can't find favorite");
            }

            // When several favorites match, the first one in the order returned by the runtime
            // service is used.
            Favorite favorite = favoriteList.get(0);
            // The favorite's item reference is cast to a process reference; its target id becomes
            // the zProcessId value.
            Reference<POType.TWProcess> reference = (Reference<POType.TWProcess>) favorite.getItemRef();
            ID<POType.TWProcess> id = Reference.getTargetId(reference);
            forwardTo = new StringBuffer();
            // The query string carries the process reference, the versioning context and the
            // process id in external form for the target page: the controller's process.lsw of this
            // (the main) application, named by its path within the application.
            forwardTo.append("/process.lsw?zWorkflowState=5");
            forwardTo.append("&zProcessRef=");
            forwardTo.append(Reference.toExternalString(reference));
            forwardTo.append("&zBaseContext=");
            forwardTo.append(VersioningContext.toExternalString(vc));
            forwardTo.append("&zProcessId=");
            forwardTo.append(ID.toExternalString(id));
            request.setAttribute("mode", "Forwarding Response..");
            // The forwarded request carries the new query parameters alongside the original ones,
            // plus the mode attribute.
            request.getRequestDispatcher(forwardTo.toString()).forward(request, response);  // process on the server
        }
        catch (AlraNoException e) {
            System.out.println("ExecutionServiceByNameServlet:doGet() ERROR " + e);
             logger.error(e); 
            doError(request, response, e);
        }
        catch (Exception e) {
            logger.error(e);
            doError(request, response, e);
        }
    }

    /**
     * Turns any throwable into an AlraNoException through ExceptionHandler and publishes it as
     * request attributes: the standard javax.servlet.error values with status 500, plus this
     * application's own message and stack trace text, for the error page's JSTL expressions.
     */
    private void doError(HttpServletRequest request,
                         HttpServletResponse response,
                         Throwable t)
            throws ServletException {
        if (logger.isDebugEnabled()) {
            logger.debug("doError(...)");
        }

        AlraNoException twe = ExceptionHandler.returnProcessedException(logger, t);

        // a few variables for JSTL expressions
        request.setAttribute("javax.servlet.error.status_code",
                HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        request.setAttribute("javax.servlet.error.exception_type",
                AlraNoException.class);
        request.setAttribute("com.alvilin.error.message",
                twe.getMessage());
        request.setAttribute("javax.servlet.error.message",
                twe.getMessage());
        StringWriter writer = new StringWriter(256);
        twe.printStackTrace(new PrintWriter(writer));
        request.setAttribute("com.alvilin.error.stackTrace",
                writer.toString());
        request.setAttribute("javax.servlet.error.exception",
                twe);

        String errorPage = getServletConfig().getInitParameter(ERROR_PAGE);
        if (errorPage == null) {
            errorPage = "/html/tm_error.jsp";
        }

        try {
            // A committed response can no longer be forwarded, so the error page is included after
            // whatever was already written; otherwise it replaces the response.
            if (response.isCommitted()) {
                request.getRequestDispatcher(errorPage).include(request, response);
            }
            else {
                request.getRequestDispatcher(errorPage).forward(request, response);
            }
        }
        catch (IOException ioe) {
            // An IOException from the dispatcher is rethrown wrapped, since this method declares
            // only ServletException.
            throw new ServletException(ioe);
        }
    }

}
