/*
 * Loads an ad hoc report named by the reportId request parameter and copies its name and chart
 * type into a dynamic form for editing in the wizard. A missing report or a lookup failure saves
 * an error message and forwards to FAILURE; otherwise the form is filled and execute forwards to
 * SUCCESS. The chart type is stored as the string index of the first chart's layout name within
 * CHART_TYPES, falling back to "7".
 */
package com.alvilin.portal.action;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.persistence.Layout;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportChart;
import com.alvilin.client.persistence.ReportFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.portal.report.ViewAdHocReportWizardConstants;
import com.alvilin.portal.utils.LegacyUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;

public class EditAdHocReportWizardAction extends org.apache.struts.action.Action
        implements ViewAdHocReportWizardConstants {

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		DynaActionForm form = (DynaActionForm) actionForm;
		// Parsing happens before the try block, so anything it throws is not handled by the catch
		// below and leaves execute directly.
		ID<POType.Report> reportId = POType.Report.cast(ID.fromExternalString(request.getParameter("reportId")));
		
		ActionMessages errors = new ActionMessages();
		
		try {
			ReportFactory reportFactory = ReportFactory.getInstance();
			Report report =
				reportFactory.findByPrimaryKey(LegacyUtils.getAdhocVersioningContext(), reportId);

			if (report == null) {
				errors.add("error1", new ActionMessage("AdHocReport.report.not.existent"));
                saveErrors(request, errors);
				return mapping.findForward("FAILURE");
			}
			fillFormBean(form, report);
		} catch (BusinessDelegateException e) {
			errors.add("error2", new ActionMessage("AdHocReport.exception", e.getMessage()));
            saveErrors(request, errors);
			return mapping.findForward("FAILURE");
		}

		return mapping.findForward("SUCCESS");
	}

	private void fillFormBean(DynaActionForm form, Report report) {

		form.set("reportName", report.getName());

		List reportCharts = report.getReportCharts();

		// Only the first chart is consulted; a report with no charts gets the default "7".
		if (reportCharts.size() > 0) {
			ReportChart reportChart = (ReportChart) reportCharts.get(0);
			Layout layout = reportChart.getCurrentLayout();
			// A null layout passes null to the lookup, which matches no entry and so yields "7".
			form.set("chartType", getChartTypeByName(layout == null ? null : layout.getName()));
		} else {
			form.set("chartType", "7");
		}
	}

	private String getChartTypeByName(String name) {

		String chartType = "7";

		// For example, a name equal to CHART_TYPES[2] gives "2"; the break keeps the first index
		// when names repeat.
		for (int i = 0; i < CHART_TYPES.length; i++) {
			if (CHART_TYPES[i].equals(name)) {
				chartType = Integer.toString(i);
				break;
			}
		}

		return chartType;
	}

}
