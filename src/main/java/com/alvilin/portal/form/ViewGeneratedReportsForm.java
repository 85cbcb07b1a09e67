package com.alvilin.portal.form;

import com.alvilin.portal.report.ReportTO;

import java.util.List;

import org.apache.struts.action.ActionForm;

/**
 * Form for the generated reports page. The page posts action and reportId;
 * ViewGeneratedReportsAction fills the list, role flag, name and page address.
 */
public class ViewGeneratedReportsForm extends ActionForm {
    private static final long serialVersionUID = -105907727650769341L;

    /**
     * "Delete", in any case, makes the action remove the report given by reportId.
     */
    private String action;

    private List<ReportTO> reportList;

    private boolean userInAuthorsRole;

    /**
     * External string form of the report id; null or empty means no report is selected.
     */
    private String reportId;

    private String reportName;

    /**
     * Stays null while no selected report is found.
     */
    private String reportPageUrl;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * @return the list of {@link ReportTO} objects that represent reports list
     */
    public List<ReportTO> getReportList() {
        return reportList;
    }

    public void setReportList(List<ReportTO> reportList) {
        this.reportList = reportList;
    }

    /**
     * @return true - if current user belongs to 'Author' role, false - otherwise
     */
    public boolean isUserInAuthorsRole() {
        return userInAuthorsRole;
    }

    public void setUserInAuthorsRole(boolean userInAuthorsRole) {
        this.userInAuthorsRole = userInAuthorsRole;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    /**
     * @return id of the selected report
     */
    public String getReportId() {
        return reportId;
    }

    /**
     * @return report name
     */
    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    /**
     * @return the address of the selected report's own page (viewReportPage.do)
     */
    public String getReportPageUrl() {
        return reportPageUrl;
    }

    public void setReportPageUrl(String reportPageUrl) {
        this.reportPageUrl = reportPageUrl;
    }
}
