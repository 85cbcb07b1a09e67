package com.alvilin.servlet;

import java.math.BigDecimal;
import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.security.auth.Subject;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

import com.alvilin.client.SystemToolkit;
import com.alvilin.client.delegate.AuthorizationServiceDelegateFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegate;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Layout;
import com.alvilin.client.persistence.LayoutFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.TrackedVariable;
import com.alvilin.client.persistence.TrackingGroup;
import com.alvilin.client.persistence.TrackingGroupFactory;
import com.alvilin.client.persistence.UserAttribute;
import com.alvilin.client.persistence.UserAttributeDefinition;
import com.alvilin.client.persistence.UserAttributeDefinitionFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.EndState;
import com.alvilin.component.javaconnector.persistence.JavaConnector;
import com.alvilin.core.TWConstants;
import com.alvilin.core.TrackingUUID;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.security.GroupPrincipal;
import com.alvilin.data.twclass.ValidatorConfigData;
import com.alvilin.portal.report.ViewAdHocReportWizardConstants;
import com.alvilin.server.core.GroupCore;
import com.alvilin.server.ejb.security.TWPermission;
import com.alvilin.utility.functions.BinaryFunction;

/**
 * Installs the System Data toolkit (TWSYS) at the first start: while the default snapshot of the system
 * project holds no "String" class, the items the code looks up by name are saved through the persistence
 * factories at the tip of SystemToolkit.BRANCH_ID, a snapshot of the branch is taken and made the system
 * project's default (SystemToolkit.setDefaultSnapshotForSystemProject), as an import of the toolkit would.
 * The portal's app (TWP) then depends on that snapshot, and the app of the ad hoc reports (ADHOC) is created.
 * It runs as the user the engine creates tasks as (BPDEngineConfig.userToCreateTask, a member of tw_admins).
 */
public class SystemDataInitializer implements ServletContextListener {

    private static final Logger logger = Logger.getLogger(SystemDataInitializer.class);

    public void contextInitialized(ServletContextEvent event) {
        // Every lookup and save below runs as this configured user, through runAs.
        final String userName = TWConfiguration.getInstance().getServer().getBpdEngine().getUserToCreateTask();
        try {
            runAs(userName, new PrivilegedExceptionAction<Void>() {
                public Void run() throws Exception {
                    // The guard is a "String" class in the system toolkit's default snapshot. That
                    // snapshot is only replaced at the end of install, so if install fails
                    // anywhere before that, the next start runs it again.
                    if (ReferenceHelper.getClassByName(VersioningContext.forSnapshot(
                            SystemToolkit.findDefaultSnapshotForSystemToolkit()), "String") == null) {
                        install();
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the web application still starts without
            // the toolkit.
            logger.error("Could not install the System Data toolkit: " + e.getMessage(), e);
        }
    }

    public void contextDestroyed(ServletContextEvent event) {
    }

    private static void install() throws Exception {
        // Every item is saved at the tip of the branch; the snapshot taken later captures whatever
        // the tip holds then.
        VersioningContext tip = VersioningContext.forTipOfBranch(SystemToolkit.BRANCH_ID);
        TWClassFactory classes = TWClassFactory.getInstance();
        List<TWClass> types = new ArrayList<TWClass>();
        // the simple types with their validator's base type (ValidatorConfigData.TYPE_*), ANY, and the system
        // classes TWConfiguration names (stSupportedObjects.systemClass)
        types.add(newClass("String", TWClass.SIMPLE_TYPE, ValidatorConfigData.TYPE_STRING));
        types.add(newClass("Integer", TWClass.SIMPLE_TYPE, ValidatorConfigData.TYPE_INTEGER));
        types.add(newClass("Decimal", TWClass.SIMPLE_TYPE, ValidatorConfigData.TYPE_DECIMAL));
        types.add(newClass("Boolean", TWClass.SIMPLE_TYPE, ValidatorConfigData.TYPE_BOOLEAN));
        types.add(newClass("Date", TWClass.SIMPLE_TYPE, ValidatorConfigData.TYPE_DATE));
        types.add(newClass("Time", TWClass.SIMPLE_TYPE, ValidatorConfigData.TYPE_TIME));
        // A base type of -1 makes newClass skip the validator configuration, as for the system
        // classes below.
        types.add(newClass("ANY", TWClass.ANY_TYPE, -1));
        for (com.alvilin.core.config.common.JSMappingsSystemClassConfig system
                : TWConfiguration.getInstance().getCommon().getStSupportedObjects().getSystemClass()) {
            types.add(newClass(system.getName(), TWClass.SYSTEM_CLASS_TYPE, -1));
        }
        // The classes must be saved before the lookup below, since it reads the tip by name.
        classes.save(tip, types);
        // This one reference serves as the class of the user attributes and of the service's text
        // parameters.
        Reference<POType.TWClass> string = ReferenceHelper.getClassByName(tip, "String");

        // the user attributes the portal's preferences and RequestProcessor read and write, as text; each saved on
        // its own, as the DAO keeps its runtime row (lsw_rt_user_attribute_def) by the definition's context
        for (String name : new String[] {UserAttribute.ATTR_TASK_EMAIL, UserAttribute.ATTR_TASK_NOTIFICATION,
                UserAttribute.ATTR_LOCALE, UserAttribute.ATTR_ALERT_ON_ASSIGN_AND_RUN}) {
            UserAttributeDefinition attribute = UserAttributeDefinitionFactory.getInstance().createUserAttributeDefinition();
            attribute.setName(name);
            attribute.setClassRef(string);
            UserAttributeDefinitionFactory.getInstance().save(tip, attribute);
        }

        // the coaches' layout (page html/coaches/CoachDesigner.jsp), the chart layouts the ad hoc reports name, each a
        // chart template of its kind, and the datasource layout of their reports (ReportHelper)
        List<Layout> layouts = new ArrayList<Layout>();
        // The coach layout has no layout data; it names a page URL instead.
        Layout coachDesigner = newLayout("CoachDesigner", Layout.COACH_DOCUMENT_TYPE, null);
        coachDesigner.setUrl("coaches/CoachDesigner.jsp");
        layouts.add(coachDesigner);
        // Each row holds the chart type name the ad hoc reports use, then that layout's data.
        String[][] charts = {
            {ViewAdHocReportWizardConstants.DIAL_CHART_TYPE, "ChartType = DIALCHART;\nDialScale = 0, 7000000, 1000000;\nDialHands = (0);"},
            {ViewAdHocReportWizardConstants.MULTI_COLOR_BAR_CHART_TYPE, "ChartType = BARCHART;\nColorTable = red, orange, yellow, green, blue, magenta;"},
            {ViewAdHocReportWizardConstants.RADAR_CHART_TYPE, "ChartType = RADARCHART;"},
            {ViewAdHocReportWizardConstants.SIDE_BY_SIDE_BAR_CHART_TYPE, "ChartType = BARCHART;"},
            {ViewAdHocReportWizardConstants.SIMPLE_COMBO_CHART_TYPE, "ChartType = COMBOCHART;"},
            {ViewAdHocReportWizardConstants.SIMPLE_LINE_CHART_TYPE, "ChartType = LINECHART;"},
            {ViewAdHocReportWizardConstants.SIMPLE_PIE_CHART_TYPE, "ChartType = PIECHART;"},
            {ViewAdHocReportWizardConstants.STOCK_BAR_CHART_TYPE, "ChartType = BARCHART;"},
            {ViewAdHocReportWizardConstants.XY_CHART_TYPE, "ChartType = XYCHART;"}};
        for (String[] chart : charts) {
            layouts.add(newLayout(chart[0], Layout.CHART_DOCUMENT_TYPE, chart[1]));
        }
        // SERIES_IN_COLUMNS computes first = reportSeries.length once, before any service runs, so
        // column c of every service appends to reportSeries[first + c - 1]. Example: with no
        // series yet and records [label, a, b], the a values go to series 0 and the b values to
        // series 1, each created at the first record and named after its column.
        layouts.add(newLayout("SQL Standard - Series In Columns", Layout.DATASOURCE_DOCUMENT_TYPE, SERIES_IN_COLUMNS));
        LayoutFactory.getInstance().save(tip, layouts);

        // Depends on the class save above: its parameters look up "String" and "XMLElement" at the
        // tip. "XMLElement" is not in the fixed list, so it has to come from the configured system
        // classes or already be at the tip.
        TWProcessFactory.getInstance().save(tip, newSqlExecuteStatement(tip, string));

        // the tracking group of the sequence flows of auto-tracked diagrams: the tracking definitions find it by its
        // external id (BPDTrackingFactory), the engine by its name and its fields by their names (SequenceFlowWorker)
        TrackingGroup flows = TrackingGroupFactory.getInstance().createTrackingGroup();
        flows.setName(TWConstants.PROCESS_FLOW_TG_NAME);
        flows.setExternalUniqueId(TWConstants.PROCESS_FLOW_TG_EXTERNAL_ID);
        String[][] fields = {{"BPD_INSTANCE_ID", TrackedVariable.NUMBER_TYPE}, {"BPD_ID", TrackedVariable.STRING_TYPE},
            {"LOCAL_SNAPSHOT_ID", TrackedVariable.STRING_TYPE}, {"SEQUENCE_FLOW_ID", TrackedVariable.STRING_TYPE},
            {"STEP_NUMBER", TrackedVariable.NUMBER_TYPE}, {"SOURCE_EUID", TrackedVariable.STRING_TYPE}};
        for (String[] field : fields) {
            TrackedVariable variable = flows.addTrackedVariable();
            variable.setName(field[0]);
            variable.setType(field[1]);
            // Each field gets a fresh tracking UUID as its external id. Only the group's external
            // id is fixed.
            variable.setExternalUniqueId(TrackingUUID.getNextTrackingUUID());
        }
        TrackingGroupFactory.getInstance().save(tip, flows);

        RepositoryServicesDelegate repository = RepositoryServicesDelegateFactory.getInstance().newInstance();
        // Taken only after all the saves above, so the snapshot holds every item.
        Snapshot snapshot = repository.createSnapshot(SystemToolkit.BRANCH_ID, "System Data", "The system toolkit's items");
        repository.setDefaultSnapshot(snapshot.getId());
        // From here on, the guard in contextInitialized finds "String" and skips install.
        SystemToolkit.setDefaultSnapshotForSystemProject(SystemToolkit.PROJECT_ID, snapshot.getId());

        // the portal's app depends on the new snapshot: in a new snapshot of its branch, made its default
        ID<POType.Branch> portalBranch = RuntimeServicesDelegateFactory.getInstance().newInstance()
                .getLegacyPortalVersioningContext().getBranchId();
        // The dependency is added at the portal branch's tip before its snapshot is taken, so the
        // new portal default snapshot carries it.
        repository.addProjectDependency(VersioningContext.forTipOfBranch(portalBranch), snapshot.getId());
        repository.setDefaultSnapshot(repository.createSnapshot(portalBranch, "Process Portal", "Depends on System Data").getId());

        // the app the ad hoc reports are saved in (a new process app depends on System Data), with a first snapshot
        Branch adhoc = repository.createNewProject("Ad Hoc Reports", "Main", "ADHOC", "The ad hoc reports of the portal", false).getSecond();
        repository.createSnapshot(adhoc.getId(), "Ad Hoc Reports", "The ad hoc reports of the portal");
        // the portal's users save the reports they generate in it (GenerateReportAction)
        UserGroup allUsers = GroupCore.getOrCreateGroup("tw_allusers");
        // WRITE is granted on the new project, not on its branch.
        AuthorizationServiceDelegateFactory.getInstance().newInstance().addPermission(adhoc.getProjectId(),
                new GroupPrincipal(allUsers.getGroupId(), allUsers.getGroupName()), TWPermission.WRITE);
        logger.info("The System Data toolkit is installed in snapshot " + snapshot.getId() + ".");
    }

    /**
     * The transform of the datasource layout the ad hoc reports use (ReportHelper), run by the report's chart
     * (TWChartScriptable.executeDatasource) with settings (services, serieType, setLabels), reportLabels and reportSeries
     * in scope: each service of the datasource gives the rows of its SQL (SQL Execute Statement's results, record
     * elements of column elements); a row's first column is its label, each further column a series named after the
     * column, of the binding's type. The chart then hands them on (bindDataSourcesToChart, the JavaScript function
     * library).
     */
    private static final String SERIES_IN_COLUMNS = "var first = reportSeries.length;\n"
            + "for (var s = 0; s < settings.services.length; s++) {\n"
            + "    var records = settings.services[s].execute().get('results').xpath('record');\n"
            + "    for (var r = 0; r < records.length; r++) {\n"
            + "        var columns = records[r].xpath('column');\n"
            + "        if (settings.setLabels)\n"
            + "            reportLabels[reportLabels.length] = columns[0].getText();\n"
            + "        for (var c = 1; c < columns.length; c++) {\n"
            + "            if (reportSeries.length < first + c) {\n"
            + "                var serie = new TWObject();\n"
            + "                serie.name = columns[c].getAttribute('name');\n"
            + "                serie.type = settings.serieType;\n"
            + "                serie.data = new TWObject();\n"
            + "                reportSeries[first + c - 1] = serie;\n"
            + "            }\n"
            + "            var data = reportSeries[first + c - 1].data;\n"
            + "            data[data.length] = columns[c].getText();\n"
            + "        }\n"
            + "    }\n"
            + "}\n";

    /**
     * The integration service the ad hoc reports call (ReportHelper): inputs sql, returnType and dataSourceName, output
     * results; a Java integration runs the query on the data source's JNDI name (Queries.executeSQL) and its XML text
     * becomes the XMLElement results.
     */
    private static TWProcess newSqlExecuteStatement(VersioningContext tip, Reference<POType.TWClass> string) throws Exception {
        TWProcess service = TWProcessFactory.getInstance().createProcess();
        service.setName("SQL Execute Statement");
        service.setProcessType(TWProcess.ServiceType.INTEGRATION.getType());
        // Only "results" becomes an output. "returnType" is declared, but the connector definition
        // below passes only sql and dataSourceName to the Java method.
        String[][] parameters = {{"sql", "String"}, {"returnType", "String"}, {"dataSourceName", "String"}, {"results", "XMLElement"}};
        for (String[] parameter : parameters) {
            TWProcessParameter p = service.addProcessParameter();
            p.setName(parameter[0]);
            p.setClassId(ReferenceHelper.getClassByName(tip, parameter[1]));
            p.setParameterType(parameter[0].equals("results") ? TWProcessParameter.PARAMETER_TYPE_OUTPUT : TWProcessParameter.PARAMETER_TYPE_INPUT);
            // The sequence is the parameter count read after addProcessParameter, so it grows with
            // each parameter added.
            p.setSeq(BigDecimal.valueOf(service.getProcessParameters().size()));
        }
        final String definition = "<connector><javaClassName>com.alvilin.server.eai.util.Queries</javaClassName>"
                + "<isCompatible>false</isCompatible><methodName>executeSQL</methodName><inputRecord>"
                + "<element parameter='sql' argument='tw.local.sql' type='java.lang.String' nativeType='java.lang.String'/>"
                + "<element parameter='dataSourceName' argument='tw.local.dataSourceName' type='java.lang.String' nativeType='java.lang.String'/>"
                + "</inputRecord><outputRecord>"
                + "<element parameter='results' argument='tw.local.results' type='java.lang.String' nativeType='java.lang.String'/>"
                + "</outputRecord></connector>";
        // The callback puts the connector definition into the component the item is created with.
        TWProcessItem execute = service.createProcessItemForTWComponent("JavaConnector", "Execute SQL", new BinaryFunction() {
            public Object execute(Object item, Object component) {
                ((JavaConnector) component).setDefinition(definition);
                return null;
            }
        });
        // The connector is the start item, and its link leads straight to the exit point.
        service.setStartProcessItem(execute);
        service.createProcessLink(execute, service.createProcessItemForTWComponent("ExitPoint", "End"))
                .setEndStateId(execute.getTWComponentEndStates().get(0).getId());
        return service;
    }

    private static Layout newLayout(String name, String documentType, String layoutData) {
        Layout layout = LayoutFactory.getInstance().createLayout();
        layout.setName(name);
        layout.setDocumentType(documentType);
        layout.setLayoutData(layoutData);
        return layout;
    }

    /** A class of the type; a simple type's validator checks values of the base type given. */
    private static TWClass newClass(String name, BigDecimal type, int baseType) {
        TWClass twClass = TWClassFactory.getInstance().createTWClass();
        twClass.setName(name);
        twClass.setType(type);
        // Every class this installer creates is marked as a system class.
        twClass.setIsSystem(true);
        // A negative base type leaves the default validator configuration untouched.
        if (baseType >= 0)
            twClass.getDefinition().getValidator().setConfigData(new ValidatorConfigData(baseType));
        return twClass;
    }

    /** Runs the action as the named user, the caller the EJB container and the security code see. */
    @SuppressWarnings("removal")
    private static <T> T runAs(final String userName, PrivilegedExceptionAction<T> action) throws Exception {
        Principal principal = new Principal() {
            public String getName() {
                return userName;
            }
        };
        // The subject is read-only and holds only the name principal, with no public or private
        // credentials.
        Subject subject = new Subject(true, Collections.singleton(principal), Collections.emptySet(), Collections.emptySet());
        try {
            return Subject.doAs(subject, action);
        } catch (java.security.PrivilegedActionException e) {
            // The wrapped checked exception is unwrapped, so callers see the action's own
            // exception.
            throw e.getException();
        }
    }
}
