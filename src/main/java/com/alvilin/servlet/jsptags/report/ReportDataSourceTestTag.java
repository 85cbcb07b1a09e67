/*
 * Runs one datasource of the enclosing report and prints its results as HTML for debugging.
 * doStartTag gets the report and the selected datasource from the ReportContext. It sets up a
 * JavaScript runner exposing the request, report, a chart, an icresults object and empty settings,
 * reportLabels and reportSeries objects. The chart then executes the datasource through a bar
 * binding element and binds the data. Output is the chart's data table followed by the icresults
 * text with angle brackets escaped; errors are printed into the page as HTML rather than thrown.
 */
package com.alvilin.servlet.jsptags.report;

import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportDatasource;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.TWObject;
import com.alvilin.core.script.JavaScriptContext;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.JavaScriptRunner;
import com.alvilin.core.script.js.Scope;
import com.alvilin.core.script.js.TWObjectScriptable;
import com.alvilin.core.script.js.AlraNoJavaScriptException;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.core.script.js.objects.HTTPRequestSCR;
import com.alvilin.core.script.js.objects.ReportScriptable;
import com.alvilin.core.script.js.objects.TWChartScriptable;
import com.alvilin.core.util.MessageCache;
import com.alvilin.data.HttpRequestModel;
import com.alvilin.data.HttpRequestModelFactory;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.ReportContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.mozilla.javascript.JavaScriptException;

/**
 * This tag is used to debug the report datasource
 */
public class ReportDataSourceTestTag extends ContextTagSupport
{
    public static final Category log = Logger.getLogger(ReportDataSourceTestTag.class);
    /**
     * Holds the same value as ReportBodyTag's TAG_NAME, so error messages from both tags name the
     * same tag.
     */
    public static final String TAG_NAME = "ReportBody";

    public int doStartTag()
        throws JspTagException
    {
        ReportContext context;
        // An enclosing ReportContext is required; without one the tag fails with a tag exception.
        context = (ReportContext) findEnclosingContext(ReportContext.class);
        if(context == null)
        {
            throw new LswTagException(log,
                                      MessageCache.getInstance().getMessage(
                "servlet.jsptags.report.InternalErrorNullScoreboardContext", new Object[]{ getTagName()}));
        }

        Report report = context.getReport();

        if (report == null)  // report not found
        {
            return SKIP_BODY;
        }

        try {
            JavaScriptRunner jRunner = new JavaScriptRunner(Scope.Type.SCOREBOARD);
            // The JavaScript context stays entered for the whole datasource run and is exited in
            // the same finally that disposes the runner, after dispose.
            JavaScriptContext cx = JavaScriptContext.enter();
            try {
                HttpRequestModel requestModel = HttpRequestModelFactory.getInstance().
                        createModel((HttpServletRequest) pageContext.getRequest());
                    HTTPRequestSCR req = (HTTPRequestSCR)cx.newObject(jRunner.getScope(), "HTTPRequest");
                    req.setRequestModel(requestModel);
                jRunner.putProperty("request", req);

                // Only the report is set, not a page, because running a datasource needs no page.
                ReportScriptable repscr = (ReportScriptable) jRunner.newJSObject(ReportScriptable.class);
                repscr.setReport(report);
                repscr.setNonEmbeddedMode();
                repscr.startDisplayPage();

                // With ReportTag as the context, this is the report datasource whose id matches
                // the zDataSourceId attribute, or null if none matches.
                ReportDatasource ds = context.getDatasource();
                TWChartScriptable chart = JSHelper.newClass(TWChartScriptable.class, jRunner.getScope());
                TWObject settings = TWObject.newArbitraryObject(getVersioningContext());
                // Exposed to scripts as icresults; its string form after the run is printed below
                // as the datapoint section.
                TWObjectScriptable icresultsObj = (TWObjectScriptable)jRunner.newJSObject(TWObjectScriptable.class);
                jRunner.putProperty("icresults", icresultsObj);
                jRunner.putProperty("report", repscr);
                jRunner.putProperty("chart", chart);
                // The settings TWObject created above is also passed to executeDatasource below,
                // while reportLabels and reportSeries each get a new empty object.
                jRunner.putProperty("settings", JSMapperHelperRegistry.toJSScriptable(settings, jRunner.getScope()));
                jRunner.putProperty("reportLabels", JSMapperHelperRegistry.toJSScriptable(
                        TWObject.newArbitraryObject(getVersioningContext()), jRunner.getScope()
                ));
                jRunner.putProperty("reportSeries", JSMapperHelperRegistry.toJSScriptable(
                        TWObject.newArbitraryObject(getVersioningContext()), jRunner.getScope()
                ));

                // A synthetic binding element with type "bar" and the datasource name tells the
                // chart which datasource to run; ds is dereferenced here, so a null datasource
                // ends in the generic error branch.
                Element bd = new Element("binding");
                bd.setAttribute("type", "bar");
                bd.setAttribute("datasource", ds.getName());

                // The datasource must be executed before bindDatasourceData, which binds the data
                // that run produced to the chart.
                chart.executeDatasource(ds, settings, bd, jRunner.getScope());
                chart.bindDatasourceData();


                StringBuffer html = new StringBuffer();
                html.append("<h2>Datasource data matrix:</h2><P>\n");
                html.append(chart.jsFunction_displayTable());

                html.append("<P><h2>Datapoint data:</h2><P>\n");
                String icresults = icresultsObj.toString();
                // Escaping angle brackets makes markup in the results show literally inside the
                // PRE block; for example "<a>" becomes "&lt;a&gt;".
                icresults = StringUtilities.replaceString(icresults, "<", "&lt;", true);
                icresults = StringUtilities.replaceString(icresults, ">", "&gt;", true);
                html.append("<PRE>" + icresults + "</PRE>");

                // All output is built first and written in one print, so a failure while building
                // it leaves no partial section in the page.
                pageContext.getOut().print(html.toString());
            } finally {
                // Disposes the runner first and then leaves the JavaScript context entered above,
                // whether or not the run succeeded.
                jRunner.dispose();
                JavaScriptContext.exit();
            }

        } catch(Exception e) {
            // The exception is unwrapped and reported in the page as in ReportBodyTag, so a
            // failing datasource does not abort the JSP.
            Exception error = e;
            log.error("Exception rendering report datasource (reason: " + error +")", error);
            if (error instanceof JavaScriptException && ((JavaScriptException)error).getValue() instanceof Exception) {
                error = (Exception) ((JavaScriptException)error).getValue();
            }
            if(error instanceof AlraNoJavaScriptException) {
                try {
                    ((AlraNoJavaScriptException)error).setLocation("Report: '" + report.getName() + "' Datasource: '" + context.getDatasource().getName() + "'");
                    pageContext.getOut().print("<h2>JavaScript error from the Report Datasource:</h2><P><pre>" + error.getMessage() + "</PRE>");
                } catch (IOException ioe) {
                    log.error("Error ("+ioe+")", ioe);
                }
            } else {
                // Generic / unknown error occured
                try {
                    pageContext.getOut().print("<h2>Unknown error executing the Report Datasource (" + error  + "). See logs for details.</h2>");
                } catch (IOException ioe) {
                    log.error("Error ("+ioe+")", ioe);
                }
            }
        }
        // The tag's output is generated entirely in code, so its body is never evaluated.
        return SKIP_BODY;
    }

    public String getTagName()
    {
        return TAG_NAME;
    }

}
