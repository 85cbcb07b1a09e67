/*
 * Turns the ad hoc report wizard's submitted form into a saved report. execute first builds an
 * AdHocReportData from the form and request through initReportData, then checks the report name.
 * It then hands ReportHelper.generateAdhocReport an anonymous ReportAdhocDataProvider whose
 * getters read the name, the built report data and the ad hoc versioning context. On success the
 * new report's external id is put on the request as "reportId" and the SUCCESS forward is taken; a
 * bad name gives FAILURE with a saved error message.
 */
package com.alvilin.portal.action;

import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.report.ReportAdhocDataProvider;
import com.alvilin.core.report.ReportAdhocSQLGenerator;
import com.alvilin.core.report.ReportHelper;
import com.alvilin.portal.report.AdHocReportData;
import com.alvilin.portal.report.AdHocReportDataQueryGenerator;
import com.alvilin.portal.report.AdHocReportUtils;
import com.alvilin.portal.report.ViewAdHocReportWizardConstants;
import com.alvilin.portal.utils.FavoriteUtils;
import com.alvilin.portal.utils.LegacyUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;

public class GenerateReportAction extends Action implements ViewAdHocReportWizardConstants {
	private static final Logger log = Logger.getLogger(GenerateReportAction.class);
	/**
	 * Upper bound on report name length in characters; it is also the argument of the max-length
	 * error message.
	 */
	private static final int REPORT_NAME_MAX_LENGTH = 54;

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		DynaActionForm form = (DynaActionForm) actionForm;
		// Fetched once per request and captured by the provider below, so getChartLayout and
		// getVersioningContext work in the same context.
		final VersioningContext adhocVersioningContext = LegacyUtils.getAdhocVersioningContext();

		// build report data object
		final AdHocReportData reportData = initReportData(form, request);

		//get report name
		String reportName = form.getString("reportName");

		//error handling
		ActionMessages errors = new ActionMessages();
		// The form has already been parsed at this point, so a non-numeric chart type or axis type
		// throws NumberFormatException even when the name is empty. A null or empty name gives
		// error1.
		if ( ((reportName == null) || (reportName.length() == 0))) {
			errors.add("error1", new ActionMessage("AdHocReport.report.empty.name"));
			saveErrors(request, errors);
			return mapping.findForward("FAILURE");
		} else if ( reportName.length() > REPORT_NAME_MAX_LENGTH) {
			// A 55-character name fails here and one of exactly 54 passes; the limit is passed as
			// text to fill the message placeholder.
			errors.add("error2", new ActionMessage("AdHocReport.report.name.maxlength", String.valueOf(REPORT_NAME_MAX_LENGTH)));
			saveErrors(request, errors);
			return mapping.findForward("FAILURE");
		}

		//generate & save report
		ReportAdhocDataProvider adhocDataProvider = new ReportAdhocDataProvider() {

			public String getReportName() {
				return reportName;
			}

			// The layout is found by the chart type name that initReportData took from
			// CHART_TYPES.
			public Reference<POType.Layout> getChartLayout() {
				return ReferenceHelper.getLayoutByName(adhocVersioningContext, reportData.getChartType());
			}

			// Builds a new query generator on each call, always wrapping the same reportData.
			public ReportAdhocSQLGenerator getGenerator() throws AlraNoException {
				return new AdHocReportDataQueryGenerator(reportData);
			}

			public VersioningContext getVersioningContext() {
				return adhocVersioningContext;
			}

			public String getAxisX() {
				return reportData.getXAxisBindingItem();
			}

			public String getAxisY() {
				return reportData.getYAxisBindingItem();
			}

			public String getSecurityGroup() {
				return reportData.getSecurityGroup();
			}

		};
		// generateAdhocReport pulls everything it needs through the provider's getters; the
		// returned Report's id is converted to its external string form for the next page.
		Report report = ReportHelper.generateAdhocReport(adhocDataProvider);
		request.setAttribute("reportId", ID.toExternalString(report.getId()));

		return mapping.findForward("SUCCESS");
	}

	// fills in report data object with all data needed to generate adhoc report data
	private AdHocReportData initReportData(DynaActionForm form, HttpServletRequest request) {
		// Every numeric field (the binding types, the time period and the chart type) goes through
		// Integer.parseInt, so a blank or non-numeric value throws. The bpdId form value is
		// converted by FavoriteUtils.fromPortalId into the favorite id the report data is built
		// around.
		AdHocReportData reportData = new AdHocReportData(FavoriteUtils.fromPortalId(form.getString("bpdId")));

		// Chart Type
		int chartTypeValue = Integer.parseInt(form.getString("chartType"));

		// X Axis Data
		reportData.setXAxisBindingType(Integer.parseInt(form.getString("xAxisBindingNodeTypeProp")));
		reportData.setXAxisBindingItem(form.getString("xAxisBindingVar"));
		reportData.setXAxisSortOrder(form.getString("xAxisSortOrder"));

		// Y Axis Data
		reportData.setYAxisBindingType(Integer.parseInt(form.getString("yAxisBindingNodeTypeProp")));
		reportData.setYAxisBindingItem(form.getString("yAxisBindingVar"));
		reportData.setYAxisFunction(form.getString("yAxisFunctionType"));
		reportData.setYAxisConversion(form.getString("yAxisConversionType"));

		// Time Period
		reportData.setTimePeriod(Integer.parseInt(form.getString("timeRangeType")));
		// The start and end dates are stored as the raw form strings and are not parsed here.
		reportData.setTimePeriodStartDate(form.getString("timeRangeStartDate"));
		reportData.setTimePeriodEndDate(form.getString("timeRangeEndDate"));

		// Grouping
		reportData.setGroupType("NONE");

		// Chart Type
		reportData.setChartType(CHART_TYPES[chartTypeValue]);

		// Security Access Group
		reportData.setSecurityGroup(form.getString("securityGroup"));

		// Business Data Constraints
		reportData.setBusinessDataConstraints(AdHocReportUtils.initBusinessDataConstraintDataListFromRequest(request));
		// Grouping is always NONE. The chart type number is an index into CHART_TYPES: 0 picks the
		// first entry, and an index outside the array throws. The business data constraints are
		// read from request parameters, not from the form.
		return reportData;
	}
}
