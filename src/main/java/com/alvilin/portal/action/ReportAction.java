/*
 * Renders a single page of a report. Report id, page id and versioning context arrive as external
 * strings on the form and are parsed into typed values. The report is fetched through a
 * ReportAPIDelegate and its pages are scanned for the requested id. Only when a match is found is
 * the page content requested, with a model built from the current HTTP request. The request
 * attributes "displayName" and "content" carry the result to the SUCCESS view.
 */
package com.alvilin.portal.action;

import com.alvilin.client.delegate.ReportAPIDelegate;
import com.alvilin.client.delegate.ReportAPIDelegateFactory;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportPage;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.data.HttpRequestModel;
import com.alvilin.data.HttpRequestModelFactory;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ReportAction extends Action {

    private static final Logger log = Logger.getLogger(ReportAction.class);
    
    public ActionForward execute(ActionMapping mapping,
            ActionForm actionForm, HttpServletRequest req,
            HttpServletResponse resp) throws Exception {

        DynaActionForm form = (DynaActionForm) actionForm;
        String reportIdString = form.getString("zReportId");
        // The generic ID parsed from the string is cast to a report-typed ID, so the delegate
        // calls below accept it.
        ID<POType.Report> reportId = POType.Report.cast(ID.fromExternalString(reportIdString));
        String pageIdString = form.getString("zPageId");
        ID<POType.ReportPage> pageId = POType.ReportPage.cast(ID.fromExternalString(pageIdString));
        String context = form.getString("zContext");
        VersioningContext versioningContext = VersioningContext.fromExternalString(context);

        // The same delegate instance is used both to load the report and to fetch page content, so
        // both calls share one versioning context.
        ReportAPIDelegate delegate = ReportAPIDelegateFactory.getInstance().newInstance();
        Report report = delegate.getReport(reportId, versioningContext);
        
        // When no page matches, both attributes keep this default text; a page id from another
        // report, for example, shows "No page found." as title and body.
        String displayName = "No page found.";
        String content = displayName;
        Collection<ReportPage> pages = report.getReportPages();
        for (ReportPage page : pages) {
			// A page is matched by comparing its id against the requested one; the page's name is
			// used only after a match.
			if(pageId.equals(page.getId())) {
				// The request model is built only for a matched page, because only the content
				// call needs it.
				HttpRequestModel requestModel = HttpRequestModelFactory.getInstance().createModel(req);
				content = delegate.getReportContent(reportId, pageId, requestModel, versioningContext);
				// The title joins report and page names, for example "Sales : Summary".
				displayName = report.getDisplayName() + " : " + page.getName();
				// The loop stops at the first matching page, so content is fetched at most once.
				break;
			}
		}
        req.setAttribute("displayName", displayName);
        req.setAttribute("content", content);
        
        return mapping.findForward("SUCCESS");
    }
    
}
