/*
 * Implements the report delegate as a singleton. getReport loads a report by id, getReportContent
 * renders one page by running that page's embedded JavaScript, and isReportExposedToCurrentUser
 * checks the current user's favorites. Rendering first sets up a JavaScript runner with an
 * HTTPRequest object that wraps the request. It also adds a report object carrying the chosen page
 * and any filter values sent as twrep_ parameters. It then evaluates the page script and caches
 * the compiled script on the report. The JavaScript context, the thread execution context and the
 * runner are each released in finally blocks.
 */
package com.alvilin.server.ejb.api;

import com.gartaro.langutil.templates.UnaryPredicate;
import com.alvilin.client.delegate.ReportAPIDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportFactory;
import com.alvilin.client.persistence.ReportPage;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.JavaScriptContext;
import com.alvilin.core.script.js.EmbededJScript;
import com.alvilin.core.script.js.JSExecutionContext;
import com.alvilin.core.script.js.JavaScriptRunner;
import com.alvilin.core.script.js.Scope;
import com.alvilin.core.script.js.objects.HTTPRequestSCR;
import com.alvilin.core.script.js.objects.ReportScriptable;
import com.alvilin.core.script.js.objects.SimpleExecutionContext;
import com.alvilin.data.HttpRequestModel;
import com.alvilin.server.CoreBean;
import com.alvilin.utility.spring.TransactionType;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Script;
import org.springframework.transaction.annotation.Propagation;

/**
 * Core bean for reporting related operations.
 */
@CoreBean(ejbImplClassName="com.alvilin.server.ejb.api.ReportAPIBean")
public class ReportAPICore implements ReportAPIDelegate {
	private static final Logger log = Logger.getLogger(ReportAPICore.class);

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static ReportAPICore instance = new ReportAPICore();
    public static ReportAPICore getInstance() {
        return instance;
    }
    private ReportAPICore() {}

    /**
     * @see com.alvilin.client.delegate.ReportAPIDelegate#getReport(com.alvilin.client.persistence.common.ID,
     * com.alvilin.client.persistence.common.versioning.VersioningContext)
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public Report getReport(ID<POType.Report> id, VersioningContext portalVersioningContext)
            throws AlraNoException {
    	// Returns whatever the factory finds for the id within the given versioning context;
    	// nothing is checked or converted here.
    	return ReportFactory.getInstance().findByPrimaryKey(portalVersioningContext, id);
    }

    /**
     * @see com.alvilin.client.delegate.ReportAPIDelegate#getReportContent(com.alvilin.client.persistence.common.ID,
     * com.alvilin.client.persistence.common.ID,
     * com.alvilin.data.HttpRequestModel,
     * com.alvilin.client.persistence.common.versioning.VersioningContext)
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public String getReportContent(ID<POType.Report> id, ID<POType.ReportPage> pageId, HttpRequestModel requestModel, VersioningContext versioningContext) throws AlraNoException {
    	// Every normal path overwrites this with either the script output or the no-page message.
    	String content = "";

        Report report = getReport(id, versioningContext);
        ReportPage reportPage = null;

        // With a page id, the loop keeps scanning after a match, so if two pages share an id the
        // last one wins. With no match, reportPage stays null and the method returns the no-page
        // message. Without a page id, the report's default page is used.
        if (pageId != null) {
            java.util.List<ReportPage> pages = report.getReportPages();
            for (ReportPage page : pages) {
                if (page.getReportPageId().equals(pageId)) {
                    reportPage = page;
                }
            }
        } else {
            reportPage = report.getDefaultReportPage();
        }

        JavaScriptRunner jRunner = new JavaScriptRunner(Scope.Type.SCOREBOARD);
        try {
            // The context is entered only long enough to create the HTTPRequest object, and the
            // inner finally exits it before the report scriptable is built.
            JavaScriptContext cx = JavaScriptContext.enter();
            SimpleExecutionContext jsExecutionContext = new SimpleExecutionContext(versioningContext, DependencyPath.EMPTY_PATH, versioningContext);
            // Pushed only for the scriptable setup and popped in the finally below before the
            // script runs; evalExpression is later given the same context as an argument.
            JSExecutionContext.ThreadExecutionContext.push(jsExecutionContext);
            try {
                try {
                    HTTPRequestSCR req = (HTTPRequestSCR)cx.newObject(jRunner.getScope(), "HTTPRequest");
                    req.setRequestModel(requestModel);
                    jRunner.putProperty("request", req);
                } finally {
                    JavaScriptContext.exit();
                }

                ReportScriptable repscr = (ReportScriptable)jRunner.newJSObject(ReportScriptable.class);
                repscr.setReport(report);
                repscr.setReportPage(reportPage);
                repscr.setNonEmbeddedMode();
                repscr.startDisplayPage();

                // check for filter fields
                Iterator parameterNames = requestModel.getParameterNames();
                // Each parameter starting with twrep_ becomes a filter value with the prefix
                // removed, so twrep_region=West calls setFilterValue("region", "West"). Other
                // parameters are ignored.
                while(parameterNames.hasNext()) {
                    String paramName = (String)parameterNames.next();
                    if (log.isDebugEnabled()) {
                        log.debug("Parameter -- " + paramName + " (" + paramName.startsWith("twrep_") + ")");
                    }
                    if (paramName.startsWith("twrep_")) {
                        String name = paramName.substring("twrep_".length());
                        String value = requestModel.getParameter(paramName);

                        if (log.isDebugEnabled()) {
                            log.debug("Found user defined filter setting '" + name + "' to be " + value);
                        }

                        repscr.jsFunction_setFilterValue(name, value);
                    }
                }

                // Published to the script scope only after the page is chosen and all filters are
                // set.
                jRunner.putProperty("report", repscr);
            } finally {
                JSExecutionContext.ThreadExecutionContext.pop();
            }

            //evaluate script
            if(reportPage != null){
                // Compiled scripts are cached on the report under "page_" plus the page name. The
                // first call wraps the page data in an EmbededJScript and stores it, and later
                // calls reuse the stored script.
                Script embJScript = (Script) report.getScript("page_" + reportPage.getName());
                if(embJScript == null){
                    embJScript = new EmbededJScript(reportPage.getData());
                    report.setScript("page_" + reportPage.getName(), embJScript);
                }
               // The second argument is a source label built from the names, for example <report
               // Sales/Summary> for report Sales and page Summary.
               content = jRunner.evalExpression(embJScript, "<report " + report.getName() + "/" + reportPage.getName() + ">",jsExecutionContext);
            }
            else
                content = "No report page to display.";
        } catch(Exception e) {
            // Any failure, including a ClassCastException, is wrapped as a AlraNoException; the
            // runner is always disposed.
            throw AlraNoException.asAlraNoException(e);
        } finally {
            jRunner.dispose();
        }

        return content;
    }

    @Deprecated
    public VersioningContext getPortalVersioningContext() throws AlraNoException {
        // Returns the legacy portal versioning context from a newly created runtime services
        // delegate.
        return RuntimeServicesDelegateFactory.getInstance().newInstance().getLegacyPortalVersioningContext();
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public boolean isReportExposedToCurrentUser(VersioningContext versioningContext, Reference<POType.Report> reportRef) throws AlraNoException {
        // Resolving the reference gives both the target id and the versioning context it lives in;
        // the filter below compares against both.
        final ResolvedID<POType.Report> resolvedId = Reference.resolve(versioningContext, reportRef);
        RuntimeServicesDelegate runtimeServices = RuntimeServicesDelegateFactory.getInstance().newInstance();
        ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
        // Fetches the current user's favorites that pass the filter. The report counts as exposed
        // when at least one favorite is enabled, targets the same report id and sits on the same
        // branch or snapshot, so an empty list means false.
        List<Favorite> favorites = runtimeServices.getFavoritesWithFilter(new UnaryPredicate<Favorite>() {
            public boolean execute(Favorite fave) {
                boolean isTheSameBranch;
                // Tip favorites are matched on branch; pinned favorites are matched on the exact
                // snapshot (a report at a branch tip has none).
                if (fave.getTip()) {
                    isTheSameBranch = resolvedId.getVersioningContext().getBranchId().equals(fave.getBranchId());
                }
                else {
                    isTheSameBranch = fave.getSnapshotId().equals(resolvedId.getVersioningContext().getSnapshotId());
                }
                return (isTheSameBranch
                    && resolvedId.getId().equals(Reference.getTargetId(fave.getItemRef()))
                    && fave.getEnabled());
            }
        }, userId);
        return favorites.size() > 0;
    }
}
