/*
 * Builds the markup for one page of a stored report. The markup is the "reportdetail" layout text,
 * then the chosen page's stored data, then fixed closing tags. The report comes from the zReportId
 * parameter, and the page from zPageId or, when that is absent, the report's default start page.
 * The report is also placed on the script runner so that scripts in the page can reach it when the
 * caller later evaluates the result.
 */
package com.alvilin.servlet.controller;

import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportFactory;
import com.alvilin.client.persistence.ReportPage;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.script.js.JavaScriptRunner;
import com.alvilin.core.script.js.objects.ReportScriptable;
import com.alvilin.servlet.util.LswRequestWrapper;

import java.util.Iterator;

/**
 * Handles a Report request from the report templates
 *
 */
public class ReportHandler extends AbstractPageHandler {
    public ReportHandler() {
    }

    /**
     * Displays one page of a report
     *
     * @return String
     */
    public String getDisplayData(LswRequestWrapper wrapper, JavaScriptRunner jsRunner, VersioningContext context) {
        try {
            String repStart = getLayoutData("reportdetail", context);
            String repEnd = "</td></tr></tbody></table></form></body></html>";
            ID<POType.Report> reportId = POType.Report.cast(ID.fromExternalString(wrapper.getParameter("zReportId")));
            Report rep = ReportFactory.getInstance().findByPrimaryKey(context, reportId);
            ID<POType.ReportPage> pageId = null;
            if (wrapper.getParameter("zPageId") != null) {
                pageId = POType.ReportPage.cast(ID.fromExternalString(wrapper.getParameter("zPageId")));
            } else
                pageId = rep.getDefaultStartPageId();
            try {
                ReportScriptable repscr = (ReportScriptable) jsRunner.newJSObject(ReportScriptable.class);
                repscr.setReport(rep);
                repscr.setNonEmbeddedMode();
                // Registered under the name "report". A failure here is only printed, so the page
                // is still returned without that object.
                jsRunner.putProperty("report", repscr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (Iterator i = rep.getReportPages().iterator(); i.hasNext();) {
                ReportPage page = (ReportPage) i.next();
                // Pages are matched by ID equality. With no match the loop ends, and a plain
                // message naming both IDs is returned instead of markup.
                if (page.getReportPageId().equals(pageId)) {
                    return repStart + page.getData() + repEnd;
                }
            }

            return "Cannot find report " + reportId + " page " + pageId;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
