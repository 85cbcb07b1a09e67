/*
 * Renders the current page of the enclosing report by running that page's embedded script in a new
 * JavaScript runner and printing the result. doStartTag takes the report and page from the
 * enclosing ReportContext. It exposes the HTTP request and a report scriptable to the script as
 * "request" and "report", and copies request parameters prefixed with twrep_ into the report's
 * filter values. It then evaluates the page script, compiling it and caching it on the report the
 * first time. Failures are logged and printed into the page as HTML instead of being thrown, and
 * the tag body is always skipped.
 */
package com.alvilin.servlet.jsptags.report;

import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportPage;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.core.script.JavaScriptContext;
import com.alvilin.core.script.js.EmbededJScript;
import com.alvilin.core.script.js.JSExecutionContext;
import com.alvilin.core.script.js.JavaScriptRunner;
import com.alvilin.core.script.js.Scope;
import com.alvilin.core.script.js.AlraNoJavaScriptException;
import com.alvilin.core.script.js.objects.HTTPRequestSCR;
import com.alvilin.core.script.js.objects.ReportScriptable;
import com.alvilin.core.script.js.objects.SimpleExecutionContext;
import com.alvilin.core.util.MessageCache;
import com.alvilin.data.HttpRequestModel;
import com.alvilin.data.HttpRequestModelFactory;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.ReportContext;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Script;

/**
 * This tag renders the report body. This tag requires a ReportTag
 * to be present.
 */
public class ReportBodyTag extends ContextTagSupport
{
    public static final Category log = Logger.getLogger(ReportBodyTag.class);
    /**
     * Returned by getTagName and passed into the error message raised when no enclosing report
     * context exists.
     */
    public static final String TAG_NAME = "ReportBody";

    public int doStartTag()
        throws JspTagException
    {
        ReportContext context;
        // The enclosing tag (for example ReportTag, which implements ReportContext) supplies the
        // report and page; without it the tag fails with a tag exception.
        context = (ReportContext) findEnclosingContext(ReportContext.class);
        if(context == null)
        {
            throw new LswTagException(log,
                                      MessageCache.getInstance().getMessage(
                "servlet.jsptags.report.InternalErrorNullScoreboardContext", new Object[]{ getTagName()}));
        }

        Report report = context.getReport();

        // With no report the tag prints nothing and skips its body.
        if (report == null)  // report not found
        {
            return SKIP_BODY;
        }

        // May be null; the else branch below then prints a placeholder message instead of running
        // a script.
        ReportPage currentPage = context.getReportPage();

        try {
            // Created outside the inner try so that the finally below can always dispose it.
            JavaScriptRunner jRunner = new JavaScriptRunner(Scope.Type.SCOREBOARD);
            try {
                // The JavaScript context is only entered to build the HTTPRequest object; the
                // inner finally exits it again before the report script runs, so enter and exit
                // stay paired even if creating the request model throws.
                JavaScriptContext cx = JavaScriptContext.enter();
                try {
                    HttpRequestModel requestModel = HttpRequestModelFactory.getInstance().
                            createModel((HttpServletRequest) pageContext.getRequest());
                        HTTPRequestSCR req = (HTTPRequestSCR)cx.newObject(jRunner.getScope(), "HTTPRequest");
                        req.setRequestModel(requestModel);
                    jRunner.putProperty("request", req);
                } finally {
                    JavaScriptContext.exit();
                }

                // The report scriptable is given its report and page, switched to non-embedded
                // mode and started before any filter value is applied and before it is published
                // to scripts as "report".
                ReportScriptable repscr = (ReportScriptable) jRunner.newJSObject(ReportScriptable.class);
                repscr.setReport(report);
                repscr.setReportPage(currentPage);
                repscr.setNonEmbeddedMode();
                repscr.startDisplayPage();

                // Process filter values that can come in as HTTP request parameters
                HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
                // Each parameter named twrep_ plus a filter name sets that filter; for example
                // twrep_region=East calls setFilterValue("region", "East"). Other parameters are
                // ignored, and for a multi-valued parameter getParameter gives only the first
                // value.
                Enumeration parameterNames = request.getParameterNames();
                while(parameterNames.hasMoreElements()) {
                    String paramName = (String) parameterNames.nextElement();
                    if(log.isDebugEnabled()) log.debug("Parameter -- " + paramName + " (" + paramName.startsWith("twrep_") + ")");
                    if(paramName.startsWith("twrep_")) {
                        String name = paramName.substring("twrep_".length());
                        String value = request.getParameter(paramName);
                        if(log.isDebugEnabled()) log.debug("Found user defined filter setting '" + name + "' to be " + value);
                        repscr.jsFunction_setFilterValue(name, value);
                    }
                }

                jRunner.putProperty("report", repscr);
                if (currentPage != null) {
                    // Compiled page scripts are cached on the Report under "page_" plus the page
                    // name, so later renders of the same page reuse the script instead of
                    // compiling the page data again.
                    Script embJScript = (Script) report.getScript("page_" + currentPage.getName());
                    if (embJScript == null) {
                        embJScript = new EmbededJScript(currentPage.getData());
                        report.setScript("page_" + currentPage.getName(), embJScript);
                    }
                    // Script evaluation runs against this tag's versioning context with an empty
                    // dependency path.
                    JSExecutionContext execContext = new SimpleExecutionContext(getVersioningContext(), DependencyPath.EMPTY_PATH, getVersioningContext());
                    // The second argument labels the run with the report and page names, for
                    // example "<report Sales/Summary>".
                    pageContext.getOut().print(
                            jRunner.evalExpression(embJScript, "<report " + report.getName() + "/" + currentPage.getName() + ">", execContext));
                } else {
                    pageContext.getOut().print("No report page to display.");
                }
            } finally {
                // Runs whether evaluation succeeds or throws, before the outer catch handles any
                // error.
                jRunner.dispose();
            }
        } catch(Exception e) {
            // Errors are written into the page instead of propagating, so a failing report script
            // does not abort the rest of the JSP.
            Exception error = e;
            log.error("Exception rendering report page (reason: " + error +")", error);
            // A Java exception thrown from script arrives wrapped in JavaScriptException;
            // unwrapping it lets the AlraNoJavaScriptException check below see the original
            // exception.
            if (error instanceof JavaScriptException
                    && ((JavaScriptException)error).getValue() instanceof Exception) {
                error = (Exception) ((JavaScriptException)error).getValue();
            }
            if(log.isDebugEnabled()) log.debug("Exception type " + error.getClass().getName() + " [[" + error.toString() + "]]");
            // Script errors get a location naming the report and page and show their message in a
            // pre block; any other exception prints its toString and points to the log.
            if(error instanceof AlraNoJavaScriptException) {
                try {
                    ((AlraNoJavaScriptException)error).setLocation("Report: '" + report.getName() + "' Page: '" + currentPage.getName() + "'");
                    pageContext.getOut().print("<h2>JavaScript error from Report:</h2><P><pre>" + error.getMessage() + "</PRE>");
                } catch (IOException ioe) {
                    // A failure while writing the error message is only logged, so the tag still
                    // returns normally.
                    log.error("Error ("+ioe+")", ioe);
                }
            } else {
                // Generic / unknown error occured
                try {
                    pageContext.getOut().print("<h2>Unknown error rendering the Report (" + error  + "). See logs for details.</h2>");
                } catch (IOException ioe) {
                    log.error("Error ("+ioe+")", ioe);
                }
            }
        }
        // The page output comes entirely from the script, so the JSP body is never evaluated.
        return SKIP_BODY;
    }

    public String getTagName()
    {
        return TAG_NAME;
    }

}
