/*
 * Renders an ad-hoc report either as a PNG chart or as a spreadsheet download. A request carrying
 * reportId loads a stored report, runs the SQL held in the first script of its datasource service
 * and charts the result. Otherwise the parameters describe the chart: bpdId selects one BPD or,
 * with -1, none, chartType picks the layout, and for a single BPD processRequestParams fills an
 * AdHocReportData from which a query generator builds SQL whose result setupChartObject turns into
 * series. favBpdId, chartType and reportData are instance fields written early in a request and
 * read later by setupChartObject and getXlsContent.
 */
package com.alvilin.portal.servlet;

import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.persistence.Layout;
import com.alvilin.client.persistence.LayoutFactory;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportChart;
import com.alvilin.client.persistence.ReportDatasource;
import com.alvilin.client.persistence.ReportDatasourceServiceLink;
import com.alvilin.client.persistence.ReportFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.twscript.persistence.Script;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.chart.ChartDataSerie;
import com.alvilin.core.chart.ChartDef;
import com.alvilin.core.chart.ChartDisplayData;
import com.alvilin.core.chart.ChartFactory;
import com.alvilin.core.chart.ChartLabelFeature;
import com.alvilin.core.chart.ChartObject;
import com.alvilin.data.CreateManualReportData;
import com.alvilin.portal.report.AdHocReportData;
import com.alvilin.portal.report.AdHocReportDataQueryGenerator;
import com.alvilin.portal.report.AdHocReportUtils;
import com.alvilin.portal.report.ViewAdHocReportWizardConstants;
import com.alvilin.portal.utils.FavoriteUtils;
import com.alvilin.portal.utils.LegacyUtils;

import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

public class AdHocReportChartServlet extends HttpServlet implements ViewAdHocReportWizardConstants {

    //
    // CONSTANTS
    //

    private static final String X_AXIS_SORT_DEFAULT = "NONE";
    /**
     * Fallbacks that processRequestParams uses when the matching parameter is absent.
     */
    private static final String Y_AXIS_FUNCTION_DEFAULT = "AVG";
    private static final String GROUP_TYPE_DEFAULT = "NONE";
    private static final int TIME_RANGE_DEFAULT = 0;


    /**
     * Names of the request parameters read by doGet and processRequestParams.
     */
    private static final String X_AXIS_BINDING_TYPE_PARAM = "xAxisBindingType";
    private static final String X_AXIS_BINDING_ITEM_PARAM = "xAxisBindingItem";
    private static final String X_AXIS_GROUP_TYPE_PARAM = "xAxisGroupType";
    private static final String X_AXIS_SORT_ORDER_PARAM = "xAxisSortOrder";

    private static final String Y_AXIS_BINDING_TYPE_PARAM = "yAxisBindingType";
    private static final String Y_AXIS_BINDING_ITEM_PARAM = "yAxisBindingItem";
    private static final String Y_AXIS_FUNCTION_PARAM = "yAxisFunction";
    private static final String Y_AXIS_CONVERSION_PARAM = "yAxisConversion";

    private static final String REPORT_ID_PARAM = "reportId";
    private static final String BPD_ID_PARAM = "bpdId";
    private static final String CHART_TYPE_PARAM = "chartType";

    private static final String TIME_PERIOD_PARAM = "timePeriod";

    private static final String TIME_PERIOD_START_DATE_PARAM = "startDate";
    private static final String TIME_PERIOD_END_DATE_PARAM = "endDate";

    private static final String GENERATION_TYPE_PARAM = "generationType";
    private static final String CHART_GENERATION_PARAM = "chart";

    //
    // INSTANCE
    //

    private ID<POType.Favorite> favBpdId;

    /**
     * Layout name taken from CHART_TYPES for the current request and copied into reportData.
     */
    private String chartType;

    /**
     * Query description for the current request, built by processRequestParams or
     * getChartObjectFromReportId and read afterwards by setupChartObject and getXlsContent;
     * transient keeps it out of default serialization.
     */
    private transient AdHocReportData reportData;


    /**
     * POST is handled exactly like GET, so both accept the same parameters.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      doGet(request, response);
    }

    /**
     * Synchronized because per-request state lives in instance fields; two requests running at
     * once on the shared servlet instance would otherwise overwrite each other's favBpdId,
     * chartType and reportData between steps.
     */
    protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            String reportIdString = request.getParameter(REPORT_ID_PARAM);
            // A non-empty reportId short-circuits everything else: the stored report is charted
            // and all other parameters are ignored.
            if (reportIdString != null && reportIdString.length() > 0) {
            	outputImage(getChartObjectFromReportId(POType.Report.cast(ID.fromExternalString(reportIdString))), response);
                return;
            }


        	String bpdIdParam = request.getParameter(BPD_ID_PARAM);
        	favBpdId = null; // null when "-1" (all BPDs) is selected
        	if (!"-1".equals(bpdIdParam)) {
                favBpdId = FavoriteUtils.fromPortalId(bpdIdParam);
            }

        	// Resolved even when favBpdId is null, and used below to look up the chart layout by
        	// name.
        	VersioningContext versioningContext = FavoriteUtils.getVersioningContext(this.favBpdId);

            // Layout index 7 is kept when chartType is missing or not a number, because
            // Integer.parseInt throws NumberFormatException for both null and text such as "bar".
            int chartTypeValue = 7;
            try {
                chartTypeValue = Integer.parseInt(request.getParameter(CHART_TYPE_PARAM));
            } catch (NumberFormatException nfe) {
            }
            chartType = CHART_TYPES[chartTypeValue];
            // Only a single BPD gets query parameters; for -1 reportData is not rebuilt and, since
            // data stays null below, the chart is drawn without series.
            if (favBpdId != null) {
                processRequestParams(request);
            }

            LayoutFactory layoutFactory = LayoutFactory.getInstance();
            // The layout is found by the chart type's name within the versioning context.
            Layout layout = layoutFactory.findByPrimaryKey(versioningContext, ReferenceHelper.getLayoutByName(versioningContext, chartType));
            ChartFactory chartFactory = ChartFactory.getInstance();
            ChartObject chartObject = chartFactory.getChartObject(new ChartDef(layout.getName(), layout, null, null));

            CreateManualReportData data = null;
            if (favBpdId != null) {
                AdHocReportDataQueryGenerator queryGenerator = new AdHocReportDataQueryGenerator(reportData);
                String sql = queryGenerator.getChartDataSQL();
                // Runs the generated SQL through the client services delegate; the result carries
                // parallel lists of labels and values.
                data = ClientServicesDelegateFactory.getInstance().newInstance().createManualReportData(sql);
                setupChartObject(chartObject, data);
            }
            String generationType = request.getParameter(GENERATION_TYPE_PARAM);
            // An image is sent unless generationType names something other than chart and data
            // exists; for example generationType=xls with a single BPD yields the spreadsheet,
            // while the same request with bpdId -1 still gets a PNG because data is null.
            if (generationType == null || CHART_GENERATION_PARAM.equals(generationType) || data == null) {
                outputImage(chartObject, response);
            } else {
                outputXls(data, response);
            }
        } catch (AlraNoException e) {
            // AlraNoException is wrapped; IOException and runtime exceptions pass through
            // unchanged.
            throw new ServletException("Exception in AdHocReportChartServlet.", e);
        }
    }

    private void outputImage(ChartObject chartObject, HttpServletResponse response) throws IOException {
        // AWT Dimension takes width first, so the image is 412 pixels wide and 526 high.
        ChartDisplayData chartDisplayData = chartObject.displayImage(new Dimension(412, 526), "image/png", 0, true);
        byte[] imageData = chartDisplayData.getPngImageData();

        response.setContentType("image/png");

        // The stream is closed after writing, so nothing further can be written to this response.
        ServletOutputStream sos = response.getOutputStream();
        sos.write(imageData);
        sos.flush();
        sos.close();
    }

    private void outputXls(CreateManualReportData data, HttpServletResponse response) throws IOException {
        // Short cache lifetime, spreadsheet content type and an attachment disposition so browsers
        // offer the file as adhocreport.xls.
        response.setHeader("Cache-Control", "max-age=30");
        response.setContentType("application/vnd.ms-excel");
        response.setHeader("Content-disposition", "attachment; filename=adhocreport.xls");

        // The whole document is built in memory first so its UTF-8 length in bytes, not
        // characters, can be sent as Content-Length before the body.
        String xlsContent = getXlsContent(data);
        byte[] xlsBytes = xlsContent.getBytes("UTF-8");
        response.setContentLength(xlsBytes.length);

        ServletOutputStream sos = response.getOutputStream();
        sos.write(xlsBytes);
        sos.flush();
        sos.close();
    }

    @SuppressWarnings("unchecked")
    private void processRequestParams(HttpServletRequest request) {
        // Both binding types and timePeriod are parsed with no fallback, so a missing or
        // non-numeric value throws NumberFormatException out of doGet, which only catches
        // AlraNoException.
        int xAxisBindingType = Integer.parseInt(request.getParameter(X_AXIS_BINDING_TYPE_PARAM));
        String xAxisBindingItem = request.getParameter(X_AXIS_BINDING_ITEM_PARAM);
        // Missing string parameters fall back to the defaults declared above.
        String xAxisSortOrder = request.getParameter(X_AXIS_SORT_ORDER_PARAM);
        if (xAxisSortOrder == null) {
            xAxisSortOrder = X_AXIS_SORT_DEFAULT;
        }
        int yAxisBindingType = Integer.parseInt(request.getParameter(Y_AXIS_BINDING_TYPE_PARAM));
        String yAxisBindingItem = request.getParameter(Y_AXIS_BINDING_ITEM_PARAM);
        String yAxisFunction = request.getParameter(Y_AXIS_FUNCTION_PARAM);
        if (yAxisFunction == null) {
            yAxisFunction = Y_AXIS_FUNCTION_DEFAULT;
        }
        String yAxisConversion = request.getParameter(Y_AXIS_CONVERSION_PARAM);
        if (yAxisConversion == null) {
          // Conversion becomes an empty string rather than null when absent.
          yAxisConversion = "";
        }

            int timePeriod = Integer.parseInt(request.getParameter(TIME_PERIOD_PARAM));
            String startDate = null;
            String endDate = null;
            // A period of 0 is mapped to TIME_RANGE_DEFAULT; 9 is the only value for which
            // startDate and endDate are read, and every other value leaves both null.
            if (timePeriod == 0) {
                timePeriod = TIME_RANGE_DEFAULT;
            } else if (timePeriod == 9) {
                startDate = request.getParameter(TIME_PERIOD_START_DATE_PARAM);
                endDate = request.getParameter(TIME_PERIOD_END_DATE_PARAM);
            }

        String groupType = request.getParameter(X_AXIS_GROUP_TYPE_PARAM);
        if (groupType == null) {
            groupType = GROUP_TYPE_DEFAULT;
        }

        // A fresh AdHocReportData for each request, so no query settings carry over from an
        // earlier one.
        reportData = new AdHocReportData(favBpdId);
        reportData.setXAxisBindingType(xAxisBindingType);
        reportData.setXAxisBindingItem(xAxisBindingItem);
        reportData.setXAxisSortOrder(xAxisSortOrder);
        reportData.setYAxisBindingType(yAxisBindingType);
        reportData.setYAxisBindingItem(yAxisBindingItem);
        reportData.setYAxisFunction(yAxisFunction);
        reportData.setYAxisConversion(yAxisConversion);
        reportData.setTimePeriod(timePeriod);
        reportData.setTimePeriodStartDate(startDate);
        reportData.setTimePeriodEndDate(endDate);
        reportData.setGroupType(groupType);
        reportData.setChartType(chartType);
        // Business data constraints are read from the request by AdHocReportUtils.
        reportData.setBusinessDataConstraints(AdHocReportUtils.initBusinessDataConstraintDataListFromRequest(request));
    }

    @SuppressWarnings("unchecked")
    private void setupChartObject(ChartObject chartObject, CreateManualReportData data) {
        // When either list is missing the chart keeps only its layout, with no labels, title or
        // series.
        if (data.getData() != null && data.getLabels() != null) {
            // Labels become the category series along the bottom axis, copied into a new list.
            chartObject.setLabelSerie(new ChartDataSerie("bottom labels", 99, new ArrayList(data.getLabels())));

            // series type: 2 = bar, 4 = line, 3 = pie
            int serieType = 0;
            // The series type follows the first kind the layout's metadata allows, checked as bar,
            // then line, then pie; a layout allowing none leaves 0.
            if (chartObject.getMetaData().getMaxBarSeries() > 0) {
                serieType = 2;
            } else if (chartObject.getMetaData().getMaxLineSeries() > 0) {
                serieType = 4;
            } else if (chartObject.getMetaData().getMaxPieSeries() > 0) {
                serieType = 3;
            }

            // Axis labels and title come from the binding items; with X item Region and Y item
            // Duration the title reads "Region / Duration".
            chartObject.setFeature("bottomLabel", new ChartLabelFeature(reportData.getXAxisBindingItem()));
            chartObject.setFeature("leftLabel", new ChartLabelFeature(reportData.getYAxisBindingItem()));
            chartObject.setFeature("title", new ChartLabelFeature(reportData.getXAxisBindingItem() + " / " + reportData.getYAxisBindingItem()));
            // A single data series at index 0, named after the X binding item, holds a copy of the
            // values.
            chartObject.addSerie(0, new ChartDataSerie(reportData.getXAxisBindingItem(), serieType, new ArrayList(data.getData())));
        }
    }

    /**
     * Ampersand is replaced first so the entities added for < and > are not escaped again;
     * String.valueOf turns null into the text null.
     */
    private static String escapeXml(Object value) {
        String text = String.valueOf(value);
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Builds an XML spreadsheet: a bold header row with the X and Y binding item names, then one
     * row per data point pairing the label as text with the value as a number.
     */
    private String getXlsContent(CreateManualReportData data) {
        StringBuffer xslXml = new StringBuffer();

        xslXml.append("<?xml version=\"1.0\"?>\n" +
                "<?mso-application progid=\"Excel.Sheet\"?>\n" +
                "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\"\n");
        xslXml.append("xmlns:o=\"urn:schemas-microsoft-com:office:office\"\n" +
                "xmlns:x=\"urn:schemas-microsoft-com:office:excel\"\n" +
                "xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"\n");
        xslXml.append("xmlns:html=\"http://www.w3.org/TR/REC-html40\">\n" +
                "<DocumentProperties xmlns=\"urn:schemas-microsoft-com:office:office\">\n" +
                "<Company>Lombardi Software - Alrano</Company>\n" +
                "</DocumentProperties>\n");

        // Header row uses style s24; the three columns get styles s22, s21 and s23 in that order.
        xslXml.append("<Styles><Style ss:ID=\"s21\"><NumberFormat ss:Format=\"Fixed\"/></Style><Style ss:ID=\"s24\"><Font x:Family=\"Swiss\" ss:Bold=\"1\"/></Style>" +
                "<Style ss:ID=\"s22\"><NumberFormat/></Style><Style ss:ID=\"s23\"><NumberFormat ss:Format=\"m/d/yy\\ h:mm;@\"/>" +
                "</Style></Styles>" +
                "<Worksheet ss:Name=\"Raw Ad-Hoc Data\">\n" +
                "<Table x:FullColumns=\"1\" x:FullRows=\"1\">\n" +
                "<Column ss:StyleID=\"s22\"/><Column ss:StyleID=\"s21\"/><Column ss:StyleID=\"s23\"/>" +
                "<Row ss:StyleID=\"s24\"><Cell><Data ss:Type=\"String\">");
        xslXml.append(escapeXml(reportData.getXAxisBindingItem()));
        xslXml.append("</Data></Cell>");
        xslXml.append("<Cell><Data ss:Type=\"String\">");
        xslXml.append(escapeXml(reportData.getYAxisBindingItem()));
        xslXml.append("</Data></Cell></Row>\n");

        // Rows are counted from the data list and labels are read at the same index, so the label
        // list must be at least as long as the data list.
        int size = data.getData().size();
        for (int i = 0; i < size; i++) {
            Object value = data.getData().get(i);
            Object label = data.getLabels().get(i);
            xslXml.append("<Row><Cell><Data ss:Type=\"String\">");
            xslXml.append(escapeXml(label));
            xslXml.append("</Data></Cell>");
            xslXml.append("<Cell><Data ss:Type=\"Number\">");
            // The value is written as the text of a Number cell without escaping.
            xslXml.append(value);
            xslXml.append("</Data></Cell></Row>\n");
        }

        xslXml.append("</Table>\n" +
                "</Worksheet>\n" +
                "</Workbook>\n");

        return xslXml.toString();
    }

    /**
     * Find the Report with the given reportId and generate the necessary chart object
     * @param reportId
     * @return the ChartObject
     * @throws AlraNoException
     */
    private ChartObject getChartObjectFromReportId(ID<POType.Report> reportId) throws AlraNoException {

        // Every lookup in this method uses the ad-hoc versioning context rather than one derived
        // from a BPD.
        VersioningContext adhocVersioningContext = LegacyUtils.getAdhocVersioningContext();
        Report report = ReportFactory.getInstance().findByPrimaryKey(adhocVersioningContext, reportId);

        // take the first chart in report
        ReportChart chart = report.getReportCharts().get(0);
        // The layout comes from the first chart's own layout reference, not from a chartType
        // parameter.
        Layout layout = LayoutFactory.getInstance().findByPrimaryKey(adhocVersioningContext, chart.getLayoutRef());

        final ChartFactory chartFactory = ChartFactory.getInstance();
        final ChartObject chartObject = chartFactory.getChartObject(new ChartDef(layout.getName(), layout, null, null));

        // assume one datasource
        ReportDatasource datasource = report.getReportDatasources().get(0);
        // assume one ReportDatasourceServiceLink
        ReportDatasourceServiceLink serviceLink = datasource.getReportDatasourceServiceLinks().get(0);
        // The service is found through the first link's service reference.
        TWProcess service  = TWProcessFactory.getInstance().findByPrimaryKey(adhocVersioningContext, serviceLink.getServiceRef());
        // assume first processItem
        TWProcessItem script = service.getProcessItems("Script").get(0);

        // The process item's component is cast to Script to read its text.
        String scriptSql = ((Script)script.getTWComponentPO()).getScript();
        // The script's first line is dropped and the rest is run as SQL; for "header\nSELECT ..."
        // that leaves "SELECT ...", and with no newline indexOf gives -1 so substring(0) keeps the
        // whole script.
        String sql = scriptSql.substring(scriptSql.indexOf('\n') + 1);

        if (sql != null) {
            CreateManualReportData data = ClientServicesDelegateFactory.getInstance().newInstance().createManualReportData(sql);
            // Only the X and Y binding items are set below, which is all setupChartObject reads
            // from reportData.
            reportData = new AdHocReportData(null);

            // The stored chart data element must contain a features child, whose children are
            // scanned for the two label features.
            List features = chart.getDataElement().getChild("features").getChildren();
            // set X/Y axes from the stored chart label features: ReportHelper stores the X axis text
            // as leftLabel and the Y axis text as bottomLabel
            for (Object feature1 : features) {
                Element featureElement = (Element) feature1;
                if (featureElement.getName().equals("bottomLabel")) {
                    reportData.setYAxisBindingItem(featureElement.getText());
                } else if (featureElement.getName().equals("leftLabel")) {
                    reportData.setXAxisBindingItem(featureElement.getText());
                }
            }

            // Chart series and labels are filled the same way as for a generated ad-hoc query.
            setupChartObject(chartObject, data);
        }
        return chartObject;
    }
}
