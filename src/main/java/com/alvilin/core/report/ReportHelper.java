/*
 * Builds and saves a one-page ad-hoc chart report from a ReportAdhocDataProvider.
 * generateAdhocReport creates the report with one page, one chart and one datasource, then fills
 * them in a fixed order. setupDataSource first builds and saves an integration service that runs
 * the provider's SQL through the "SQL Execute Statement" service against jdbc/PerformanceDB, and
 * links it to the datasource. setupChart then binds the chart to that datasource by name and picks
 * a series type from the layout's metadata. setupPage last writes page markup that looks the chart
 * up by its name.
 */
package com.alvilin.core.report;

import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportChart;
import com.alvilin.client.persistence.ReportDatasource;
import com.alvilin.client.persistence.ReportDatasourceServiceLink;
import com.alvilin.client.persistence.ReportFactory;
import com.alvilin.client.persistence.ReportPage;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.TWProcessLink;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.TWProcessStartPoint;
import com.alvilin.client.persistence.TWProcessVariable;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.EndState;
import com.alvilin.component.subprocess.persistence.SubProcess;
import com.alvilin.component.twscript.persistence.Script;
import com.alvilin.core.SequenceComparator;
import com.alvilin.core.TWConstants;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.callable.TWCallableInputParameterMapping;
import com.alvilin.core.callable.TWCallableOutputParameterMapping;
import com.alvilin.core.chart.ChartDef;
import com.alvilin.core.chart.ChartFactory;
import com.alvilin.core.chart.ChartObject;
import com.alvilin.utility.functions.BinaryFunction;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class ReportHelper {

    private static final Logger log = Logger.getLogger(ReportHelper.class);

    /**
     * These two wrap the chart name in a scriptlet that assigns the page variable chart, which the
     * display call in setupPage then uses.
     */
    private static final String PRE_CHART_INSTANCE = "<# var chart = report.getChartInstance(\"";
    private static final String POST_CHART_INSTANCE = "\"); #>\n";

    /**
     * Written as the first two lines of every generated page's markup.
     */
    private static final String HEADER_ONE = "<!-- Automatically rendered. If changes are made through the simple -->";
    private static final String HEADER_TWO = "<!-- interface, changes made here will be overwritten -->";

    /**
     * Builds a service with input filters (Map), locals sql, returnType and dataSourceName, and
     * output results (XMLElement). Its flow is Start, then the SQL Query script, then Execute SQL,
     * then End. It saves the service in the given context and returns a local reference to its id.
     */
    private static Reference<POType.TWProcess> createIntegrationService(final VersioningContext context, String name, final String query, String performanceDatasource) throws AlraNoException {
        TWProcess service = TWProcessFactory.getInstance().createProcess();
        service.setVersioningContext(context);
        service.setProcessType(TWProcess.ServiceType.INTEGRATION.getType());
        service.setName(name);

        TWProcessParameter filters = service.addProcessParameter();
        filters.setName("filters");
        filters.setClassId(ReferenceHelper.getClassByName(context, "Map"));
        filters.setParameterType(TWProcessParameter.PARAMETER_TYPE_INPUT);
        // The sequence number comes from the list as it stands, so call order fixes parameter
        // order: filters gets its number before results, and the locals are numbered sql,
        // returnType, dataSourceName.
        filters.setSeq(SequenceComparator.getNextSequenceNumber(service.getProcessParameters()));
        filters.setHasDefault(false);

        TWProcessVariable sql = service.addProcessVariable();
        sql.setName("sql");
        sql.setClassId(ReferenceHelper.getStringClass(context));
        sql.setSeq(SequenceComparator.getNextSequenceNumber(service.getProcessVariables()));
        sql.setNamespace(TWConstants.LOCAL_NAMESPACE_ID);
        sql.setHasDefault(false);

        TWProcessVariable returnType = service.addProcessVariable();
        returnType.setName("returnType");
        returnType.setClassId(ReferenceHelper.getStringClass(context));
        returnType.setHasDefault(true);
        // Defaults are script expressions, so string values are wrapped in quotes; for example
        // "jdbc/PerformanceDB" becomes "\"jdbc/PerformanceDB\"".
        returnType.setDefaultValue("\"XMLElement\"");
        returnType.setSeq(SequenceComparator.getNextSequenceNumber(service.getProcessVariables()));
        returnType.setNamespace(TWConstants.LOCAL_NAMESPACE_ID);

        TWProcessVariable datasource = service.addProcessVariable();
        datasource.setName("dataSourceName");
        datasource.setClassId(ReferenceHelper.getStringClass(context));
        datasource.setHasDefault(true);
        datasource.setDefaultValue("\"" + performanceDatasource + "\"");
        datasource.setSeq(SequenceComparator.getNextSequenceNumber(service.getProcessVariables()));
        datasource.setNamespace(TWConstants.LOCAL_NAMESPACE_ID);

        TWProcessParameter results = service.addProcessParameter();
        results.setName("results");
        results.setClassId(ReferenceHelper.getClassByName(context,"XMLElement"));
        results.setParameterType(TWProcessParameter.PARAMETER_TYPE_OUTPUT);
        results.setSeq(SequenceComparator.getNextSequenceNumber(service.getProcessParameters()));
        results.setHasDefault(false);

        TWProcessStartPoint startPoint = service.getStartPoint();
        // Items are laid out left to right at x = 20, 150, 300 and 450 to match the link order.
        startPoint.getLayoutData().setX(20);
        startPoint.getLayoutData().setY(100);

        final TWProcessItem exitPoint = service.createProcessItemForTWComponent("ExitPoint", "End");
        // The callback's second argument is cast to the component's persistence type (Script here,
        // SubProcess below) and configured in place.
        final TWProcessItem sqlQueryScriplet = service.createProcessItemForTWComponent("Script", "SQL Query", new BinaryFunction() {
            public Object execute(Object m, Object s) {
                Script scriptlet = (Script)s;
                scriptlet.setScriptTypeId(Script.EMBEDDED_SCRIPT_TYPE_ID);
                // The embedded script text is the line tw.local.sql followed by the provider's
                // query.
                scriptlet.setScript("tw.local.sql\n" + query);
                return null;
            }
        });

        sqlQueryScriplet.getLayoutData().setX(150);
        sqlQueryScriplet.getLayoutData().setY(85);

        // The callback attaches the "SQL Execute Statement" service. It maps that service's
        // parameters onto this service's locals of the same name. execute declares no checked
        // exceptions, so a failed lookup is logged and rethrown as AlraNoRuntimeException.
        TWProcessItem executeSQLService = service.createProcessItemForTWComponent("SubProcess", "Execute SQL", new BinaryFunction() {
            public Object execute(Object o1, Object o2) {
                try {
                    SubProcess sqlService = (SubProcess)o2;
                    Reference<POType.TWProcess> sqlExecuteProcessRef = ReferenceHelper.getServiceByName(context, "SQL Execute Statement");
                    TWProcess sqlExecuteProcess =  TWProcessFactory.getInstance().findByPrimaryKey(context, sqlExecuteProcessRef);

                    sqlService.setAttachedProcessRef(sqlExecuteProcessRef);

                    for (Iterator i = sqlExecuteProcess.getProcessParameters().iterator(); i.hasNext(); ) {
                        TWProcessParameter parameter = (TWProcessParameter)i.next();
                        String parameterName = parameter.getName();

                        // Only inputs named sql, returnType or dataSourceName get a mapping; each
                        // of these names is declared above, so for example "sql" maps to
                        // tw.local.sql. Any other input of the called service is left unmapped.
                        if (parameter.isInputParameter()
                            && (parameterName.equals("sql")
                                || parameterName.equals("returnType")
                                || parameterName.equals("dataSourceName"))) {
                            TWCallableInputParameterMapping<POType.ProcessParameter> p = sqlService.createInputParameterMapping(parameter, ReferenceHelper.getStringClass(context));
                            p.setValue("tw.local." + parameterName);
                            p.setUseDefault(false);
                        }

                        // The called service's output results is written to tw.local.results, the
                        // output parameter declared above.
                        if (!parameter.isInputParameter() && parameterName.equals("results")) {
                            TWCallableOutputParameterMapping<POType.ProcessParameter> p = sqlService.createOutputParameterMapping(parameter, ReferenceHelper.getStringClass(context));
                            p.setValue("tw.local." + parameterName);
                        }
                    }
                } catch (AlraNoException e) {
                    log.error("Can't find 'SQL Execute Statement' integration service.", e);
                    throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                }

                return null;
            }
        });

        executeSQLService.getLayoutData().setX(300);
        executeSQLService.getLayoutData().setY(85);

        exitPoint.getLayoutData().setX(450);
        exitPoint.getLayoutData().setY(100);

        // The script becomes the first item after Start, and the start link enters its left-center
        // port like the other links.
        service.setStartProcessItem(sqlQueryScriplet);
        service.getStartLink().getToItemPort().setLocationId("leftCenter");

        TWProcessLink link = service.createProcessLink(service.getStartProcessItem(), executeSQLService);
        // Each link leaves from the first end state of its source component, so each source
        // component needs at least one end state.
        link.setEndStateId(sqlQueryScriplet.getTWComponentEndStates().get(0).getId());
        link.getToItemPort().setLocationId("leftCenter");

        link = service.createProcessLink(executeSQLService, exitPoint);
        link.setEndStateId(executeSQLService.getTWComponentEndStates().get(0).getId());
        link.getToItemPort().setLocationId("leftCenter");

        TWProcessFactory.getInstance().save(context, service);

        // The service is saved before the reference is built from its id.
        return Reference.getLocalReference(service.getId());
    }

    /**
     * For chart name "chart#1" the markup is the two headers, then <# var chart =
     * report.getChartInstance("chart#1"); #>, then a centered chart.display(640,400). The page's
     * 640 by 400 size matches that display call. The chart must already be named.
     */
    private static void setupPage(String reportName, ReportPage page, ReportChart chart) {
        page.setName(reportName);
        page.setDescription("Auto generated Report Page");
        page.setData(HEADER_ONE + '\n' +
                     HEADER_TWO +'\n' +
                     PRE_CHART_INSTANCE + chart.getName() + POST_CHART_INSTANCE + '\n'
                    + "\n<center>\n<#= chart.display(640,400); #>\n</center>\n" );

        page.setHeight(BigDecimal.valueOf(400));
        page.setWidth(BigDecimal.valueOf(640));
    }


    /**
     * The chart is named "chart#1" and given the provider's layout. A ChartObject built from that
     * layout supplies the metadata for the series type. Bindings and features are then appended to
     * the chart's data element.
     */
    private static void setupChart(ReportChart chart, ReportDatasource ds, ReportAdhocDataProvider reportAdhocDataProvider) throws AlraNoException {
        chart.setName("chart#1");
        chart.setDescription("Auto-Generated");
        chart.setLayoutRef(reportAdhocDataProvider.getChartLayout());

        ChartObject o = ChartFactory.getInstance().getChartObject(new ChartDef(null, chart.getCurrentLayout(), ""));

        Element chartbinding = new Element("bindings");
        chart.getDataElement().addContent(chartbinding);

        Element db = new Element("db");
        chartbinding.addContent(db);
        // The first series kind whose maximum is above zero wins, checked in the order bar, line,
        // pie; with none, db gets no type attribute. Example: bar max 0 and line max 2 give
        // "line".
        if (o.getMetaData().getMaxBarSeries() > 0)
            db.setAttribute("type", "bar");
        else if (o.getMetaData().getMaxLineSeries() > 0)
            db.setAttribute("type", "line");
        else if (o.getMetaData().getMaxPieSeries() > 0)
            db.setAttribute("type", "pie");

        // The binding is by datasource name, so setupDataSource must have named it "DS#1" first.
        db.setAttribute("datasource", ds.getName());

        Element chartfeatures = new Element("features");
        chart.getDataElement().addContent(chartfeatures);

        // getAxisX fills leftLabel and getAxisY fills bottomLabel. The title joins them, so
        // "Month" and "Count" give "Month/Count".
        Element ft = new Element("leftLabel");
        chartfeatures.addContent(ft);
        ft.setText(reportAdhocDataProvider.getAxisX());

        chartfeatures.addContent(ft = new Element("bottomLabel"));
        ft.setText(reportAdhocDataProvider.getAxisY());

        chartfeatures.addContent(ft = new Element("title"));
        ft.setText(reportAdhocDataProvider.getAxisX() + "/" + reportAdhocDataProvider.getAxisY());

        // Called only after every child is added to the data element, as setupDataSource does
        // after adding params.
        chart.reportDataChanged();
    }

    /**
     * The datasource uses the "SQL Standard - Series In Columns" layout, looked up in the
     * provider's context, with an empty params element. The integration service is named after the
     * report and carries the generator's SQL. If getGenerator or getChartDataSQL throws, the link
     * is left without a service reference.
     */
    private static void setupDataSource(ReportDatasource ds, ReportAdhocDataProvider reportAdhocDataProvider) throws AlraNoException {
        ds.setName("DS#1");
        ds.setLayoutRef(ReferenceHelper.getLayoutByName(reportAdhocDataProvider.getVersioningContext(),"SQL Standard - Series In Columns"));
        ds.setDescription("Auto Generated");
        ds.getDataElement().addContent( new Element("params"));
        ds.reportDataChanged();

        ReportDatasourceServiceLink processLink = ds.addReportDatasourceServiceLink();
        // The service is saved here, before the report. An exception in a later step leaves it
        // saved with no report pointing at it.
        processLink.setServiceRef(createIntegrationService(reportAdhocDataProvider.getVersioningContext(), reportAdhocDataProvider.getReportName(), reportAdhocDataProvider.getGenerator().getChartDataSQL(), "jdbc/PerformanceDB"));
        processLink.setPos(BigDecimal.valueOf(0));
    }

    /**
     * Sets the report's context, name, security group and a description stamped with the current
     * time. It then adds and fills the page, chart and datasource, makes the page the default, and
     * saves. The saved report object is returned.
     */
    public static Report generateAdhocReport(ReportAdhocDataProvider reportAdhocDataProvider) throws AlraNoException {
        Report report = ReportFactory.getInstance().createReport();
        report.setVersioningContext(reportAdhocDataProvider.getVersioningContext());
        report.setName(reportAdhocDataProvider.getReportName());
        report .setDescription("Auto generated Report from Ad-Hoc Report Wizard at " + Calendar.getInstance().getTime());
        report.setSecurityGroup(reportAdhocDataProvider.getSecurityGroup());

        ReportPage page = report.addReportPage();
        ReportChart chart = report.addReportChart();
        ReportDatasource ds = report.addReportDatasource();

        // Order matters: the chart binds to the datasource's name, and the page refers to the
        // chart's name.
        setupDataSource(ds, reportAdhocDataProvider);
        setupChart(chart, ds, reportAdhocDataProvider);
        setupPage(reportAdhocDataProvider.getReportName(), page, chart);

        report.setDefaultReportPage(page);

        // The report is saved in the provider's context, the same one its integration service was
        // saved in.
        ReportFactory.getInstance().save(reportAdhocDataProvider.getVersioningContext(), report);

        return report;
    }
}
