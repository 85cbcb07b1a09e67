/*
 * Exposes a stored Report to Rhino scripts under the class name "TWReport". The static getByName
 * and getByReference look up a report in the current versioning context and wrap it in a new
 * instance that takes the calling scope's TWReport prototype. displayPage pushes a page onto
 * reportPages and installs this object as the runner's "report" property. It then runs the page's
 * cached script and pops the page in finally. Filter values set by scripts feed getFilterParams
 * and applyFilter, and shownFilters records which filters were already shown during one outermost
 * page render.
 */
package com.alvilin.core.script.js.objects;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.EnvironmentServicesDelegateFactory;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportChart;
import com.alvilin.client.persistence.ReportDatasource;
import com.alvilin.client.persistence.ReportDatasourceLayoutLink;
import com.alvilin.client.persistence.ReportFactory;
import com.alvilin.client.persistence.ReportPage;
import com.alvilin.client.persistence.ReportVariable;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.JavaScriptContext;
import com.alvilin.core.script.js.EmbededJScript;
import com.alvilin.core.script.js.JSExecutionContext;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.JSScript;
import com.alvilin.core.script.js.JavaScriptRunner;
import com.alvilin.core.script.js.Scope;
import com.alvilin.core.script.js.TWEpvNamespaceScriptable;
import com.alvilin.core.script.js.TWObjectScriptable;
import com.alvilin.core.script.js.AlraNoJavaScriptException;
import com.alvilin.core.script.js.objects.autogen.ReportScriptableAutoGen;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ReportScriptable extends ReportScriptableAutoGen
{
    private static final Logger log = Logger.getLogger(ReportScriptable.class);

    /**
     * Pages being rendered, innermost on top; displayPage pushes and pops in finally, so a nested
     * displayPage leaves the outer page current again when it returns.
     */
    private Stack<ReportPage> reportPages = new Stack<ReportPage>();
    /**
     * Starts true and is only cleared by setNonEmbeddedMode; while true, linkPageURL and
     * createPageLink fall back to their new-window forms.
     */
    private boolean embeddedMode = true;
    /**
     * Already ends in "?", so getLinkPageURL appends its query parameters directly; scripts can
     * replace it through the baseURL property.
     */
    private String baseURL = "reportDetails.lsw?";
    /**
     * Per-instance holder for script objects, filled by store and read by retrieve, so pages
     * rendered through the same wrapper can share values.
     */
    private Map<String, ScriptableObject> store = CollectionsFactory.newHashMap();

    /**
     * Shared by all instances; the portal URL counterpart of baseURL.
     */
    private static String portalBaseURL = "viewReportPage.do?";

    /**
     * This name is also the key used to fetch the prototype in getByName and getByReference.
     */
    @Override
    public String getClassName()
    {
        return "TWReport";
    }


    /**
     * Every push here needs a matching pop; displayPage pops in its finally block.
     */
    public void setReportPage(ReportPage page)
    {
        reportPages.push(page);
    }

    /**
     * When no page has this id, getReportPage(ID) returns null and null is pushed onto the stack.
     */
    public void setReportPage(ID<POType.ReportPage> pageid)
    {
        setReportPage(getReportPage(pageid));
    }

    /**
     * Stack.peek throws EmptyStackException when nothing has been pushed, so this is only
     * meaningful while a page is being displayed.
     */
    public ReportPage getReportPage()
    {
        return reportPages.peek();
    }

    public boolean inEmbeddedMode()
    {
        return embeddedMode;
    }

    public void setNonEmbeddedMode()
    {
        embeddedMode = false;
    }

    public Report getReport()
    {
        return this.report;
    }

    /**
     * Resolves the name to a reference first and then loads the report, turning AlraNoException
     * into a script runtime error.
     */
    private static Report getReportByName(VersioningContext context, String name)
    {
        // Find the report
        try
        {
            Reference<POType.Report> reportRef = ReferenceHelper.findByName(context, POType.Report, name);
            return ReportFactory.getInstance().findByPrimaryKey(context, reportRef);
        }
        catch (AlraNoException e)
        {
            throw Context.reportRuntimeError("Error trying to retrieve reports from server (Reason: " + e + ")");
        }
    }

    /**
     * Same as getReportByName but starts from an existing reference, so no name lookup is done.
     */
    private static Report getReportByReference(VersioningContext context, Reference<POType.Report> reportRef)
    {
        try
        {
            return ReportFactory.getInstance().findByPrimaryKey(context, reportRef);
        }
        catch (AlraNoException e)
        {
            throw Context.reportRuntimeError("Error trying to retrieve reports from server (Reason: " + e + ")");
        }
    }

    /**
     * Requires exactly one argument, which is converted to a string name; a failed lookup and a
     * null result both raise script errors. On success, TWReport.getByName("X") returns a fresh
     * wrapper parented to thisObj.
     */
    public static Scriptable jsStaticFunction_getByName(Context cx, Scriptable thisObj, Object[] args, Function funObj)
    {
        if (args.length != 1)
        {
            throw Context.reportRuntimeError("TWReport.getByName() requires one argument.");
        }

        Report report;

        // Find the report
        VersioningContext context = JavaScriptRunner.getCurrentVersioningContext();

        try
        {
            final String name = Context.toString(args[0]);
            report = getReportByName(context, name);
        }
        catch (Exception e)
        {
            throw Context.reportRuntimeError("TWReport.getByName() failed reason: " + e);
        }

        if (report == null)
        {
            throw Context.reportRuntimeError("TWReport.getByName() failed reason: Cannot find Report \"" + Context.toString(args[0]) + "\"");
        }

        ReportScriptable ret = new ReportScriptable();
        ret.setReport(report);

        ret.setParentScope(thisObj);
        // Without the TWReport prototype the new object would not see the jsFunction_ and jsGet_
        // members from script.
        ret.setPrototype(ScriptableObject.getClassPrototype(thisObj, ret.getClassName()));

        return ret;
    }


    /**
     * The single argument must be an external reference string; it is parsed and cast to a Report
     * reference, and any parse or cast failure is caught below. The error texts reuse the
     * getByName wording.
     */
    public static Scriptable jsStaticFunction_getByReference(Context cx, Scriptable thisObj, Object[] args, Function funObj)
    {
        if (args.length != 1)
        {
            throw Context.reportRuntimeError("TWReport.getByName() requires one argument.");
        }

        Report report;

        // Find the report
        VersioningContext context = JavaScriptRunner.getCurrentVersioningContext();

        try
        {
            final String ref = Context.toString(args[0]);
            Reference<POType.Report> reportRef = POType.Report.cast(Reference.fromExternalString(ref));
            report = getReportByReference(context, reportRef);
        }
        catch (Exception e)
        {
            throw Context.reportRuntimeError("TWReport.getByName() failed reason: " + e);
        }

        if (report == null)
        {
            throw Context.reportRuntimeError("TWReport.getByName() failed reason: Cannot find Report \"" + Context.toString(args[0]) + "\"");
        }

        ReportScriptable ret = new ReportScriptable();
        ret.setReport(report);

        ret.setParentScope(thisObj);
        ret.setPrototype(ScriptableObject.getClassPrototype(thisObj, ret.getClassName()));

        return ret;
    }

    public String jsGet_pageName()
    {
        if (getReportPage() != null)
            return getReportPage().getName();

        return "";
    }

    /**
     * Starts an empty list of shown filters for one outermost page render.
     */
    public void startDisplayPage()
    {
        if (log.isDebugEnabled())
           log.debug("startDisplayPage()");

        shownFilters = new ArrayList<String>();
    }

    /**
     * The argument is tried first as an external page ID; if parsing throws
     * IllegalArgumentException it is treated as a page name, and null selects the report's default
     * start page. Any failure returns a fixed HTML message instead of throwing.
     */
    public String jsFunction_displayPage(String pageName)
    {
        if (log.isDebugEnabled())
           log.debug("jsFunction_displayPage(" + pageName + ")");

        ID<POType.ReportPage> pageId = null;
        try
        {
            pageId = POType.ReportPage.cast(ID.fromExternalString(pageName));
        }
        catch (IllegalArgumentException e)
        {
            pageId = null;
        }

        Context cx = Context.getCurrentContext();
        boolean haveOldReport = false;

        try
        {
            // Name lookup throws when no page matches, which lands in the catch below.
            if (pageName != null && pageId == null)
            {
                setReportPage(getReportPage(pageName));
            }
            else if (pageId != null)
            {
                setReportPage(pageId);
            }
            else
            {
                // pageName is replaced with the real page name so that the script cache key below
                // uses it.
                ID<POType.ReportPage> defaultId = getReport().getDefaultStartPageId();
                setReportPage(getReportPage(defaultId));
                pageName = getReportPage().getName();
            }

            JavaScriptRunner jsRunner = JavaScriptRunner.getThreadsCurrentRunner();

            // The previous value is kept so that a nested call can put the outer report back after
            // its page script runs.
            Object oldReport = jsRunner.getProperty("report");
            log.info("Oldreport is " + oldReport);
            jsRunner.putProperty("report", this);

            // This is false when no outer page was rendering, and it is then the
            // outermost call that resets shownFilters. The filter list is left alone in nested
            // calls, so filters shown by the outer page stay hidden in the inner one.
            haveOldReport = (oldReport != null);
            if (!haveOldReport)
            {
                startDisplayPage();
            }

            // Compiled page scripts are cached on the report under "page_" plus pageName. When an
            // ID string was passed, that string becomes the key, so a page shown by ID and by name
            // is cached twice.
            Script embJScript = (Script) getReport().getScript("page_" + pageName);

            if (embJScript == null)
            {
                // Built from the page's stored data the first time, then reused through the cache
                // on later calls.
                embJScript = new EmbededJScript(getReportPage().getData());
                getReport().setScript("page_" + pageName, embJScript);
            }

            // Runs in the runner's shared scope, where the page script sees this wrapper as
            // "report".
            Object ret = embJScript.exec(cx, jsRunner.getScope());

            jsRunner.putProperty("report", oldReport);

            return JavaScriptContext.toString(ret);
        }
        catch (Exception e)
        {
            // Every exception is logged with the report and page name and replaced by a fixed
            // notice, so the enclosing page still renders.
            log.error("Failed to get content of '" + report.getName() + "/" + pageName + "' (reason: " + e + ")", e);
            return "<p><b>There is no data to display for this report.</b></p>";
        }
        finally
        {
            // Only the outermost call clears shownFilters, matching the reset it made in
            // startDisplayPage.
            if (!haveOldReport)
            {
                shownFilters = null;
            }
            reportPages.pop();
        }
    }

    /**
     * Always throws; scripts are directed to getChartInstance instead.
     */
    public String jsFunction_displayChart(String definition, int width, int height, String url)
    {
        throw Context.reportRuntimeError("report.displayChart( ... ) is not longer availabe. Use report.getChartInstance('chartName').display( .. )");
    }

    /**
     * Builds a chart scriptable parented to this report and binds the chart with the given name.
     * An unknown name raises a runtime error from getReportChartFromName, which is neither
     * exception type checked below, so it ends up logged and reported as an internal error.
     */
    public Scriptable jsFunction_getChartInstance(String chartName)
    {
        try
        {
            TWChartScriptable chart = JSHelper.newClass(TWChartScriptable.class, this);
            chart.setReportChartObject(getReportChartFromName(chartName), this);

            return chart;
        }
        catch (Exception e)
        {
            // The chart exception is recorded through setNestedException before a generic script
            // error is thrown.
            if (e instanceof AlraNoJavaScriptException)
            {
                AlraNoJavaScriptException.setNestedException((AlraNoJavaScriptException)e);
                throw Context.reportRuntimeError("Cannot get chart instance due to chart errors.");
            }

            // A script-level throw whose value is an AlraNoJavaScriptException is unwrapped and
            // rethrown as-is; other values fall through to the internal error.
            if (e instanceof JavaScriptException)
            {
                Object o = ((JavaScriptException)e).getValue();
                if (o instanceof  AlraNoJavaScriptException)
                    throw (AlraNoJavaScriptException)o;

            }

            log.error("Internal error getting chart instance", e);
            throw Context.reportRuntimeError("Internal error getting chart instance. Look for more information in the logs. (Reason: " + e + ")");
        }
    }


    public String jsFunction_displayDefaultPage()
    {
        return jsFunction_displayPage(null);
    }

    /**
     * For page "P" this yields baseURL + "zReportId=<report id>&zPageId=<P's
     * id>&zContext=<thread's versioning context>"; the ids are not URL-encoded here. An unknown
     * page name throws.
     */
    private String getLinkPageURL(String pageName)
    {
        ReportPage rPage = getReportPage(pageName);
        return baseURL + "zReportId=" + ID.toExternalString(report.getId()) +
                "&zPageId=" + ID.toExternalString(rPage.getId()) +
                "&zContext=" + VersioningContext.toExternalString(JSExecutionContext.ThreadExecutionContext.getThreadCurrentVersioningContext());
    }


    public String jsFunction_getPageURL(String pageName)
    {
        return getLinkPageURL(pageName);
    }

    /**
     * Same query as getLinkPageURL, but it always starts from the static portal prefix and ignores
     * baseURL.
     */
    private String getLinkPortalPageURL(String pageName)
    {
        ReportPage rPage = getReportPage(pageName);
        return portalBaseURL + "zReportId=" + ID.toExternalString(report.getId()) +
                "&zPageId=" + ID.toExternalString(rPage.getId()) +
                "&zContext=" + VersioningContext.toExternalString(JSExecutionContext.ThreadExecutionContext.getThreadCurrentVersioningContext());
    }


    public String jsFunction_getPortalPageURL(String pageName)
    {
        return getLinkPortalPageURL(pageName);
    }

    public String jsFunction_getId()
    {
        return ID.toExternalString(report.getId());
    }

    /**
     * Throws when no page has this name.
     */
    public String jsFunction_getPageId(String pageName)
    {
        ReportPage rPage = getReportPage(pageName);
        return ID.toExternalString(rPage.getId());
    }

    /**
     * Returns an attribute fragment such as href="…", meant to be placed inside an anchor tag; in
     * embedded mode the new-window form is returned instead.
     */
    public String jsFunction_linkPageURL(String pageName)
    {
        if (inEmbeddedMode())
        {
            return jsFunction_linkPageInNewWindowURL(pageName);
        }

        return "href=\"" + getLinkPageURL(pageName) + "\"";
    }

    public boolean jsGet_isEmbedded()
    {
        return inEmbeddedMode();
    }

    /**
     * Adds target="reportDetails", so every link produced here opens in that one named window.
     */
    public String jsFunction_linkPageInNewWindowURL(String pageName)
    {
        return "href=\"" + getLinkPageURL(pageName) + "\" target=\"reportDetails\"";
    }


    /**
     * The link text is inserted as-is, so it may carry markup.
     */
    public String jsFunction_createPageLink(String pageName, String link)
    {
        if (inEmbeddedMode())
        {
            return jsFunction_createPageInNewWindowLink(pageName, link);
        }

        return "<A " + jsFunction_linkPageURL(pageName) + ">" + link + "</A>";
    }


    public String jsFunction_createPageInNewWindowLink(String pageName, String link)
    {
        return "<A " + jsFunction_linkPageInNewWindowURL(pageName) + ">" + link + "</A>";
    }


    /**
     * Unknown names raise a script error instead of returning null.
     */
    public String jsFunction_getConstant(String cname)
    {
        ReportVariable rvalue = getReportVariable(cname);
        if (rvalue == null)
            throw Context.reportRuntimeError("Constant '" + cname + "' is not defined.");
        return rvalue.getValue();
    }


    /**
     * Each read builds a new namespace object bound to this report; on failure the error is logged
     * and scripts receive null.
     */
    public Scriptable jsGet_epv()
    {
        try
        {
            TWEpvNamespaceScriptable epvspace = JSHelper.newClass(TWEpvNamespaceScriptable.class, this);
            epvspace.setReportObject(this);

            return epvspace;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.error("Error getting epv namespace ", e);
            return null;
        }
    }


    public String jsGet_baseURL()
    {
        return baseURL;
    }

    /**
     * Affects every page URL and link built after this assignment.
     */
    public void jsPut_baseURL(String url)
    {
        baseURL = url;
    }

    /**
     * Any failure from the services delegate is logged and an empty array is returned.
     */
    public static BPDBusinessProcessDiagramImpl[] getProcessPerformanceBpds()
    {
        List<BPDBusinessProcessDiagramImpl> bpds = new ArrayList<BPDBusinessProcessDiagramImpl>();
        try
        {
            bpds = ClientServicesDelegateFactory.getInstance().newInstance().getExposedBPDProcessPerformance();
        }
        catch (Exception e)
        {
            log.error("Exception loading BPDs by name", e);
        }
        if (log.isDebugEnabled())
            log.debug("Returning " + bpds.size() + " BPDs");

        return bpds.toArray(new BPDBusinessProcessDiagramImpl[bpds.size()]);
    }

    /*
     * @return The bpd with the bpdId and versionId or null.
     */
    public static BPDBusinessProcessDiagramImpl getProcess(String bpdId, String versionId)
    {
        BPDBusinessProcessDiagramImpl[] bpds = getProcessPerformanceBpds();

        for (BPDBusinessProcessDiagramImpl bpd : bpds)
        {
            if (bpd.getId().toString().equals(bpdId) && bpd.getBusinessProcessDiagramPo().getVersionId().toString().equals(versionId))
                return bpd;
        }

        return null;
    }

    /**
     * In a repository environment all BPDs are returned unchanged. Elsewhere only BPDs whose
     * snapshot is the default one are kept, keyed by external id, so two entries with the same id
     * collapse into one. A failed repository check counts as not a repository.
     */
    public static BPDBusinessProcessDiagramImpl[] getUnversionedProcessPerformanceBpds()
    {
        BPDBusinessProcessDiagramImpl[] bpds = getProcessPerformanceBpds();
        Map<String, BPDBusinessProcessDiagramImpl> map = new HashMap<String, BPDBusinessProcessDiagramImpl>();
        boolean isRepository = false;

        try
        {
            isRepository = EnvironmentServicesDelegateFactory.getInstance().newInstance().isRepository();
        }
        catch (AlraNoException e)
        {
            log.error(e.getMessage());
        }

        if (isRepository)
        {
            return bpds;
        }
        for (BPDBusinessProcessDiagramImpl bpd : bpds)
        {
            Snapshot snapshot = null;
            try
            {
                // A failed or empty snapshot lookup leaves snapshot null, and that BPD is dropped.
                snapshot = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(bpd.getVersioningContext().getSnapshotId());
            }
            catch (AlraNoException e)
            {
                log.error(e.getMessage());
            }

            if (snapshot != null && snapshot.getIsDefault())
            {
                map.put(ID.toExternalString(bpd.getId()), bpd);
            }
        }

        return map.values().toArray(new BPDBusinessProcessDiagramImpl[map.entrySet().size()]);
    }

    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11.
     */
    private static String[] months =
            {
                    "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
            };

    /**
     * Formats as day-month-year with no zero padding; day 5 in month index 2 gives "5-Mar-"
     * followed by the four-digit year.
     */
    private String createCalendarString(Calendar cal)
    {

        return cal.get(Calendar.DAY_OF_MONTH) + "-" + months[cal.get(Calendar.MONTH)] + "-"
                + cal.get(Calendar.YEAR);
    }

    /**
     * Rebuilt from the current time on every read; each value is a formatted date wrapped in
     * single quotes. Within each group the later values are derived from the earlier ones by
     * stepping the same Calendar.
     */
    public Scriptable jsGet_constants()
    {
        TWObjectScriptable consts = JSHelper.newClass(TWObjectScriptable.class, this);

        TWObject data = TWObject.newRecord(JavaScriptRunner.getCurrentVersioningContext());


        Calendar cal = Calendar.getInstance();

        // Setting the day to date minus DAY_OF_WEEK plus 1 moves back to the first day of the week
        // (DAY_OF_WEEK is 1 on Sunday); day 10 on a Wednesday (4) gives 10 - 4 + 1 = 7. The
        // default lenient Calendar rolls results of 0 or less back into the previous month.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DATE) - cal.get(Calendar.DAY_OF_WEEK) + 1);
        data.setPropertyValue("startThisWeek", "'" + createCalendarString(cal) + "'");
        // Steps from this week's start: minus 7 days gives last week, then plus 14 from there
        // gives next week.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 7);
        data.setPropertyValue("startLastWeek", "'" + createCalendarString(cal) + "'");
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 14);
        data.setPropertyValue("startNextWeek", "'" + createCalendarString(cal) + "'");

        cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        data.setPropertyValue("startThisMonth", "'" + createCalendarString(cal) + "'");
        // From January, month index -1 rolls back to December of the previous year; the following
        // +2 then lands on the month after the current one.
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
        data.setPropertyValue("startLastMonth", "'" + createCalendarString(cal) + "'");
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 2);
        data.setPropertyValue("startNextMonth", "'" + createCalendarString(cal) + "'");

        cal = Calendar.getInstance();
        // January 1 of the current year; the year is then stepped -1 and +2 in the same way as the
        // months.
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        data.setPropertyValue("startThisYear", "'" + createCalendarString(cal) + "'");
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
        data.setPropertyValue("startLastYear", "'" + createCalendarString(cal) + "'");
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 2);
        data.setPropertyValue("startNextYear", "'" + createCalendarString(cal) + "'");


        cal = Calendar.getInstance();
        data.setPropertyValue("startToday", "'" + createCalendarString(cal) + "'");
        // DATE and DAY_OF_MONTH are the same field; +2 from yesterday gives tomorrow.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DATE) - 1);
        data.setPropertyValue("startYesterday", "'" + createCalendarString(cal) + "'");
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DATE) + 2);
        data.setPropertyValue("startTomorrow", "'" + createCalendarString(cal) + "'");

        consts.setTWObject(data);

        return consts;
    }

    /**
     * Get report variable object from name of variable
     *
     * @param cname - Name of the constant
     * @return The constant value or null if not found
     */
    private ReportVariable getReportVariable(String cname)
    {
        for (ReportVariable rv : this.report.getReportVariables())
        {
            if (rv.getName().equals(cname))
                return rv;
        }

        return null;
    }


    /**
     * Returns the first chart with a matching name and throws a script error when none matches.
     */
    private ReportChart getReportChartFromName(String cname)
    {
        for (ReportChart rc : this.report.getReportCharts())
        {
            if (rc.getName().equals(cname))
                return rc;
        }

        throw Context.reportRuntimeError("There are no chart named '" + cname + "' associated with this report");
    }


    /**
     * Get report page object from name of report page
     *
     * @param pageName Name of the report page
     * @return The ReportPage object
     */
    public ReportPage getReportPage(String pageName)
    {
        // Unlike the ID overload below, a missing name throws instead of returning null, so
        // callers need no null check.
        for (ReportPage p : this.report.getReportPages())
        {
            if (p.getName().equals(pageName))
            {
                if (log.isDebugEnabled())
                    log.debug("ReportPage " + pageName + " == " + p);
                return p;
            }
        }
        
        log.warn("Cannot find reportpage with name '" + pageName + "'");

        throw Context.reportRuntimeError("There are no report page named '" + pageName + "'.");
    }


    /**
     * Get report page object from id of report page
     *
     * @param pageId - Id of the report page
     * @return The ReportPage object or null if not found
     */
    public ReportPage getReportPage(ID<POType.ReportPage> pageId)
    {
        for (ReportPage p : this.report.getReportPages())
        {
            if (p.getId().equals(pageId))
            {
                if (log.isDebugEnabled())
                    log.debug("ReportPage " + pageId + " == " + p);
                return p;
            }
        }

        log.warn("Cannot find reportpage with id '" + pageId + "'");

        return null;
    }

    /**
     * Filter name to user-entered value, set and removed by scripts. It is read by getFilterParams
     * and by applyFilter's fallback, and getUserFilterMap hands out this live map itself.
     */
    private Map<String, String> userFilterValues = new HashMap<String, String>();

    /**
     * Searches the layout links of all datasources in order and returns the first whose name
     * matches; null when none does.
     */
    ReportDatasourceLayoutLink findFilterFromName(String filter)
    {
        final List<ReportDatasource> reportDatasources = report.getReportDatasources();

        for (ReportDatasource reportDatasource : reportDatasources)
        {
            List<ReportDatasourceLayoutLink> reportDatasourceLayoutLinks = reportDatasource.getReportDatasourceLayoutLinks();

            for (ReportDatasourceLayoutLink reportDatasourceLayoutLink : reportDatasourceLayoutLinks)
            {
                if (reportDatasourceLayoutLink.getName().equals(filter))
                {
                    return reportDatasourceLayoutLink;
                }
            }
        }

        return null;
    }


    /**
     * Null outside a page render; startDisplayPage resets it and displayPage clears it again for
     * the outermost call.
     */
    private ArrayList<String> shownFilters;


    /**
     * Returns true the first time a name is seen since the last reset and false afterwards, so
     * showFilter("region") is true once and then false.
     */
    boolean showFilter(String name)
    {
        if (shownFilters == null)
        {
            shownFilters = new ArrayList<String>();
        }


        if (shownFilters.indexOf(name) >= 0)
        {
            return false;
        }

        shownFilters.add(name);

        return true;
    }

    /**
     * Keys are prefixed with "twrep_", and only the values are URL-encoded; {region=North East}
     * gives "twrep_region=North+East". The pair order follows HashMap iteration and is not fixed.
     */
    String getFilterParams()
    {
        StringBuilder sb = new StringBuilder();
        String separator = "";
        for (String key : userFilterValues.keySet())
        {
            sb.append(separator);
            separator = "&";
            sb.append("twrep_").append(key);
            sb.append('=');
            try
            {
                sb.append(URLEncoder.encode(userFilterValues.get(key), "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                // On failure the key and "=" are already appended, so that pair is left without a
                // value.
                log.error("Can't encode user value to UTF-8");
            }
        }
        return sb.toString();
    }


    public Map<String, String> getUserFilterMap()
    {
        return userFilterValues;
    }

    public String jsFunction_getFilterValue(String filter)
    {
        return userFilterValues.get(filter);
    }

    public void jsFunction_setFilterValue(String filter, String value)
    {
        userFilterValues.put(filter, value);
    }

    public void jsFunction_removeFilterValue(String filter)
    {
        userFilterValues.remove(filter);
    }

    public String jsFunction_getFilterParams()
    {
        return getFilterParams();
    }

    /**
     * When a layout link with this name exists, its conversion script runs in a fresh SCOREBOARD
     * runner with "filter" and "report" bound, and its result is returned. Otherwise the user's
     * value is returned if set, else the content unchanged.
     */
    public String jsFunction_applyFilter(String filter, String content)
    {
        ReportDatasourceLayoutLink reportFilter = findFilterFromName(filter);

        if (reportFilter != null)
        {
            Object layoutScript = reportFilter.getLayout().getLayoutScript("script");

            if (layoutScript == null)
            {
                // Wrapping the conversion script in a function and calling it lets a return
                // statement in the script supply the expression's value. The compiled script is
                // cached on the layout under "script".
                layoutScript = new JSScript("function f()\n{\n" + reportFilter.getConvertionScript() + "\n}\nf();\n");
                reportFilter.getLayout().setLayoutScript("script", layoutScript);
            }

            JavaScriptRunner jsRunner = new JavaScriptRunner(Scope.Type.SCOREBOARD);
            try
            {
                Scriptable scope = jsRunner.getScope();
                ReportFilterScriptable filterScriptable = new ReportFilterScriptable(reportFilter, this, content);
                filterScriptable.setParentScope(scope);
                filterScriptable.setPrototype(ScriptableObject.getClassPrototype((scope), filterScriptable.getClassName()));

                jsRunner.putProperty("filter", filterScriptable);
                jsRunner.putProperty("report", this);

                JSExecutionContext execContext = JSExecutionContext.ThreadExecutionContext.getContext();

                return jsRunner.evalExpression(layoutScript, "<filter '" + filter + "', report: " + report.getName() + ">", execContext);
            }
            finally
            {
                // The runner is created per call, so it is disposed here even when evaluation
                // throws.
                jsRunner.dispose();
            }
        }

        String value = jsFunction_getFilterValue(filter);
        if (value != null)
            return value;

        return content; // Couldn't find a filter with this name
    }

    /**
     * Map from report filter names to the default values of report filters.
     *
     * @return the map
     */
    public Map<String, String> getUserFilterParametersMap()
    {
        Map<String, String> userFilterParameters = CollectionsFactory.newHashMap();
        final List<ReportDatasource> reportDatasources = report.getReportDatasources();
        for (ReportDatasource reportDatasource : reportDatasources)
        {
            List<ReportDatasourceLayoutLink> reportDatasourceLayoutLinks = reportDatasource.getReportDatasourceLayoutLinks();
            for (ReportDatasourceLayoutLink reportDatasourceLayoutLink : reportDatasourceLayoutLinks)
            {
                userFilterParameters.put(reportDatasourceLayoutLink.getName(), reportDatasourceLayoutLink.getDefaultValue());
            }
        }
        return userFilterParameters;
    }

    public void jsFunction_store(String key, ScriptableObject jsObject)
    {
        store.put(key, jsObject);
    }

    /**
     * Returns null for a key that was never stored.
     */
    public ScriptableObject jsFunction_retrieve(String key)
    {
        return store.get(key);
    }



}
