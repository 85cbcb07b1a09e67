/*
 * Handles the generated ad hoc reports page: it optionally deletes a report, lists the reports the
 * current user may see, and describes the selected one. Each request runs execute, which first
 * stores the ad hoc versioning context in a field that every helper below reads for its lookups.
 * Deletion runs before the list is built, so a removed report never appears in it. The selected
 * report comes from the form, or else from the "reportId" request attribute, and setReportName
 * turns it into a name and a page address on the form.
 */
package com.alvilin.portal.action;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.IC;
import com.alvilin.client.persistence.ICFactory;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.portal.form.ViewGeneratedReportsForm;
import com.alvilin.portal.report.AdHocReportUtils;
import com.alvilin.portal.report.ReportTO;
import com.alvilin.portal.report.ViewAdHocReportWizardConstants;
import com.alvilin.portal.utils.LegacyUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewGeneratedReportsAction extends Action implements ViewAdHocReportWizardConstants {

    private static final String DELETE_ACTION = "Delete";

    /**
     * Set at the start of every execute call; deleteReport, initGeneratedReportsList and
     * setReportName read it, so they must run only after that assignment.
     */
    private VersioningContext versioningContext;

    /**
     * Steps run in a fixed order: delete, build the list, choose the selection, then resolve the
     * name and URL. The list is built after deletion so it reflects the removal.
     */
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws Exception {
        ViewGeneratedReportsForm viewGeneratedReportsForm = (ViewGeneratedReportsForm) actionForm;
        versioningContext = LegacyUtils.getAdhocVersioningContext();
        viewGeneratedReportsForm.setUserInAuthorsRole(AdHocReportUtils.isUserInAuthorsRole());
        String action = viewGeneratedReportsForm.getAction();
        // The match ignores case, so "delete" or "DELETE" also triggers removal; a null action
        // skips this branch.
        if(action != null && action.equalsIgnoreCase(DELETE_ACTION)) {
            deleteReport(POType.Report.cast(ID.fromExternalString(viewGeneratedReportsForm.getReportId())));
            // Both the form value and the request attribute are cleared so the fallback below
            // cannot reselect the report that was just deleted.
            viewGeneratedReportsForm.setReportId(null);
            servletRequest.removeAttribute("reportId");
        }
        initGeneratedReportsList(viewGeneratedReportsForm);
        // none chosen: the report just generated (GenerateReportAction)
        if (viewGeneratedReportsForm.getReportId() == null) {
            // This is used only when the form carries no id. It can still be null, and
            // setReportName then does nothing.
            viewGeneratedReportsForm.setReportId((String) servletRequest.getAttribute("reportId"));
        }
        setReportName(viewGeneratedReportsForm);
        return actionMapping.findForward("SUCCESS");
    }

    /**
     * saves generated reports list into form for displaying in JSPs
     * @throws AlraNoException
     */
    private void initGeneratedReportsList(ViewGeneratedReportsForm viewGeneratedReportsForm) throws AlraNoException {
        // Starts empty, so the form receives an empty list rather than null when the factory
        // returns null or no report passes the group check.
        List<ReportTO> reportList = new LinkedList<ReportTO>();
        final List<Report> reports = ReportFactory.getInstance().findAll(versioningContext);
        if (reports != null) {
            for(Report report: reports) {
                // A report is listed only if the current user belongs to its security group. A new
                // security delegate is obtained for each report checked.
                if(SecurityDelegateFactory.getInstance().newInstance().isCurrentUserMemberOfGroup(new UserPreference(), report.getSecurityGroup())) {
                    reportList.add(new ReportTO(report));
                }
            }
        }
        viewGeneratedReportsForm.setReportList(reportList);
    }

    /**
     * Deletes specified report and infocollection and infocollection raw
     * @throws AlraNoException
     */
    private void deleteReport(ID<POType.Report> reportId) throws AlraNoException {
        // A null id or an id with no matching report makes deletion a silent no-op, and the page
        // still renders.
        if(reportId == null)
            return;
        final ReportFactory reportFactory = ReportFactory.getInstance();
        final Report report = reportFactory.findByPrimaryKey(versioningContext, reportId);
        if(report == null)
            return;
        // The report row is removed first; its name, already loaded in memory, is then used to
        // find the two info collections.
        reportFactory.remove(versioningContext, report);
        final ICFactory icFactory = ICFactory.getInstance();
        //deleting ad_hoc report's infocollection
        final IC ic = icFactory.findByName(versioningContext, report.getName());
        if(ic != null)
            icFactory.remove(versioningContext, ic);
        //deleting ad_hoc report's infocollection raw
        final IC rawIc = icFactory.findByName(versioningContext, report.getName() + "_RAW");
        if(rawIc != null)
            icFactory.remove(versioningContext, rawIc);
    }

    private void setReportName(ViewGeneratedReportsForm viewGeneratedReportsForm) throws AlraNoException {
        // With no selection, the report name and page URL fields are left unchanged.
        if(viewGeneratedReportsForm.getReportId() == null || viewGeneratedReportsForm.getReportId().length() == 0) {
            return;
        }
        ReportFactory reportFactory = ReportFactory.getInstance();
        final ID<POType.Report> reportId = POType.Report.cast(ID.fromExternalString(viewGeneratedReportsForm.getReportId()));
        final Report report = reportFactory.findByPrimaryKey(versioningContext, reportId);
        // If the id matches no report, the name and URL are not set.
        if(report != null) {
            // The page URL carries three URL-encoded UTF-8 parameters: the report id, its default
            // start page id and the external form of the versioning context.
            viewGeneratedReportsForm.setReportName(report.getName());
            // its default page, rendered by its scripts in the ad hoc reports' context (ReportAction)
            viewGeneratedReportsForm.setReportPageUrl("viewReportPage.do?zReportId=" + URLEncoder.encode(ID.toExternalString(report.getId()), StandardCharsets.UTF_8)
                    + "&zPageId=" + URLEncoder.encode(ID.toExternalString(report.getDefaultStartPageId()), StandardCharsets.UTF_8)
                    + "&zContext=" + URLEncoder.encode(VersioningContext.toExternalString(versioningContext), StandardCharsets.UTF_8));
        }
    }

}
