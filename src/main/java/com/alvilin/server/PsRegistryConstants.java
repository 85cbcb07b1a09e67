/*
 * Declares typed Registry.Key constants, one per DAO or cache type, by passing a dotted string
 * name and a class literal to Registry.Key.create; the type argument on each declaration names the
 * same class as its literal, so changing one means changing the other. Every key's string starts
 * with "dao.", except MESSAGE_ROUTING_CACHE, which uses "message.". Component-level DAOs add a
 * "component." segment after "dao.". No two keys declared here share a string, though the strings
 * are not derived from the class names, so look each one up instead of rebuilding it from the
 * type. Interface fields are implicitly public, static and final, so the repeated modifiers change
 * nothing. Because create is a method call, none of these is a compile-time constant: the calls
 * run once, in textual order, when the interface is initialized, and code that reads a key loads
 * it from here at run time rather than inlining it.
 */
package com.alvilin.server;

import com.alvilin.bpd.component.flowcomponent.activity.worker.TaskRouterDAO;
import com.alvilin.bpd.runtime.engine.message.MessageRoutingCache;
import com.alvilin.component.coach.dao.CoachButtonDAO;
import com.alvilin.component.coach.dao.CoachDAO;
import com.alvilin.component.coach.dao.CoachResourceDAO;
import com.alvilin.component.exception.dao.ExceptionComponentDAO;
import com.alvilin.component.exitpoint.dao.ExitPointDAO;
import com.alvilin.component.invokeuca.dao.InvokeUcaComponentDAO;
import com.alvilin.component.javaconnector.dao.JavaConnectorDAO;
import com.alvilin.component.step.dao.StepDAO;
import com.alvilin.component.subprocess.dao.SubProcessDAO;
import com.alvilin.component.taskaction.dao.TaskActionDAO;
import com.alvilin.component.tasksender.dao.TaskSenderAddrDAO;
import com.alvilin.component.tasksender.dao.TaskSenderDAO;
import com.alvilin.component.tasksender.dao.TaskSenderExcludedVarDAO;
import com.alvilin.component.tasksender.dao.TaskSenderFileDAO;
import com.alvilin.component.trackingpoint.dao.TrackedVariableUseDAO;
import com.alvilin.component.trackingpoint.dao.TrackingPointDAO;
import com.alvilin.component.twscript.dao.ScriptDAO;
import com.alvilin.component.twswitch.dao.TWSwitchConditionDAO;
import com.alvilin.component.twswitch.dao.TWSwitchDAO;
import com.alvilin.component.wsconnector.dao.WSConnectorDAO;
import com.alvilin.core.Registry;
import com.alvilin.server.ejb.persistence.dao.BPDEventPODAO;
import com.alvilin.server.ejb.persistence.dao.BPDInstanceDAO;
import com.alvilin.server.ejb.persistence.dao.BPDInstanceDataDAO;
import com.alvilin.server.ejb.persistence.dao.BPDNotificationPODAO;
import com.alvilin.server.ejb.persistence.dao.BPDTransferDataHelperDAO;
import com.alvilin.server.ejb.persistence.dao.BpdParameterPODAO;
import com.alvilin.server.ejb.persistence.dao.BranchDAO;
import com.alvilin.server.ejb.persistence.dao.BreakpointDAO;
import com.alvilin.server.ejb.persistence.dao.ConnectorDAO;
import com.alvilin.server.ejb.persistence.dao.DeploymentPackageDAO;
import com.alvilin.server.ejb.persistence.dao.EnvironmentTypeDAO;
import com.alvilin.server.ejb.persistence.dao.EnvironmentVariableDAO;
import com.alvilin.server.ejb.persistence.dao.EnvironmentVariableDefaultDAO;
import com.alvilin.server.ejb.persistence.dao.EnvironmentVariableSetDAO;
import com.alvilin.server.ejb.persistence.dao.EnvironmentVariableValueDAO;
import com.alvilin.server.ejb.persistence.dao.EpvDAO;
import com.alvilin.server.ejb.persistence.dao.EpvProcessLinkDAO;
import com.alvilin.server.ejb.persistence.dao.EpvVarDAO;
import com.alvilin.server.ejb.persistence.dao.EpvVarValueDAO;
import com.alvilin.server.ejb.persistence.dao.ExternalActivityDAO;
import com.alvilin.server.ejb.persistence.dao.ExternalActivityParameterDAO;
import com.alvilin.server.ejb.persistence.dao.ExternalActivityPropertyDAO;
import com.alvilin.server.ejb.persistence.dao.FavoriteDAO;
import com.alvilin.server.ejb.persistence.dao.GroupGroupMemberDAO;
import com.alvilin.server.ejb.persistence.dao.HistoricalScenarioDAO;
import com.alvilin.server.ejb.persistence.dao.HolidayScheduleDAO;
import com.alvilin.server.ejb.persistence.dao.ICDAO;
import com.alvilin.server.ejb.persistence.dao.ICInputPropertyDAO;
import com.alvilin.server.ejb.persistence.dao.ICOutputPropertyDAO;
import com.alvilin.server.ejb.persistence.dao.InfoPathFormDAO;
import com.alvilin.server.ejb.persistence.dao.InstallationDAO;
import com.alvilin.server.ejb.persistence.dao.LauncherDAO;
import com.alvilin.server.ejb.persistence.dao.LayoutDAO;
import com.alvilin.server.ejb.persistence.dao.LayoutParamDAO;
import com.alvilin.server.ejb.persistence.dao.ManagedAssetDAO;
import com.alvilin.server.ejb.persistence.dao.MetricDAO;
import com.alvilin.server.ejb.persistence.dao.OrgChartDAO;
import com.alvilin.server.ejb.persistence.dao.ParameterMappingDAO;
import com.alvilin.server.ejb.persistence.dao.ParticipantDAO;
import com.alvilin.server.ejb.persistence.dao.ParticipantGroupDAO;
import com.alvilin.server.ejb.persistence.dao.PriorityDAO;
import com.alvilin.server.ejb.persistence.dao.ProjectDAO;
import com.alvilin.server.ejb.persistence.dao.ProjectDependencyDAO;
import com.alvilin.server.ejb.persistence.dao.ProviderUserDAO;
import com.alvilin.server.ejb.persistence.dao.ReportChartDAO;
import com.alvilin.server.ejb.persistence.dao.ReportDAO;
import com.alvilin.server.ejb.persistence.dao.ReportDatasourceDAO;
import com.alvilin.server.ejb.persistence.dao.ReportDatasourceICLinkDAO;
import com.alvilin.server.ejb.persistence.dao.ReportDatasourceLayoutLinkDAO;
import com.alvilin.server.ejb.persistence.dao.ReportDatasourceServiceLinkDAO;
import com.alvilin.server.ejb.persistence.dao.ReportEpvLinkDAO;
import com.alvilin.server.ejb.persistence.dao.ReportPageDAO;
import com.alvilin.server.ejb.persistence.dao.ReportTGLinkDAO;
import com.alvilin.server.ejb.persistence.dao.ReportVariableDAO;
import com.alvilin.server.ejb.persistence.dao.RepositoryHistoryDAO;
import com.alvilin.server.ejb.persistence.dao.ResourceProcessLinkDAO;
import com.alvilin.server.ejb.persistence.dao.SLADAO;
import com.alvilin.server.ejb.persistence.dao.SavedSearchDAO;
import com.alvilin.server.ejb.persistence.dao.ScoreboardDAO;
import com.alvilin.server.ejb.persistence.dao.ScoreboardReportLinkDAO;
import com.alvilin.server.ejb.persistence.dao.SimulationScenarioDAO;
import com.alvilin.server.ejb.persistence.dao.SnapshotDAO;
import com.alvilin.server.ejb.persistence.dao.SyncQueueDAO;
import com.alvilin.server.ejb.persistence.dao.TWAclEntryDAO;
import com.alvilin.server.ejb.persistence.dao.TWClassDAO;
import com.alvilin.server.ejb.persistence.dao.TWProcessDAO;
import com.alvilin.server.ejb.persistence.dao.TWProcessItemDAO;
import com.alvilin.server.ejb.persistence.dao.TWProcessItemPrePostDAO;
import com.alvilin.server.ejb.persistence.dao.TWProcessLabelDAO;
import com.alvilin.server.ejb.persistence.dao.TWProcessLinkDAO;
import com.alvilin.server.ejb.persistence.dao.TWProcessParameterDAO;
import com.alvilin.server.ejb.persistence.dao.TWProcessVariableDAO;
import com.alvilin.server.ejb.persistence.dao.TWResourceBundleDAO;
import com.alvilin.server.ejb.persistence.dao.TWResourceBundleGroupDAO;
import com.alvilin.server.ejb.persistence.dao.TWResourceBundleKeyDAO;
import com.alvilin.server.ejb.persistence.dao.TaskAttachmentDAO;
import com.alvilin.server.ejb.persistence.dao.TaskAttachmentLinkDAO;
import com.alvilin.server.ejb.persistence.dao.TaskExecutionContextDAO;
import com.alvilin.server.ejb.persistence.dao.TaskNarrativeDAO;
import com.alvilin.server.ejb.persistence.dao.TaskSendToListDAO;
import com.alvilin.server.ejb.persistence.dao.TimePeriodDAO;
import com.alvilin.server.ejb.persistence.dao.TimeScheduleDAO;
import com.alvilin.server.ejb.persistence.dao.TimingIntervalBoundDAO;
import com.alvilin.server.ejb.persistence.dao.TimingIntervalDAO;
import com.alvilin.server.ejb.persistence.dao.TrackedVariableDAO;
import com.alvilin.server.ejb.persistence.dao.TrackingGroupDAO;
import com.alvilin.server.ejb.persistence.dao.UnderCoverAgentBlackoutDAO;
import com.alvilin.server.ejb.persistence.dao.UnderCoverAgentDefDAO;
import com.alvilin.server.ejb.persistence.dao.UnderCoverAgentParmDAO;
import com.alvilin.server.ejb.persistence.dao.UserAttributeDefValueDAO;
import com.alvilin.server.ejb.persistence.dao.UserAttributeDefinitionDAO;
import com.alvilin.server.ejb.persistence.dao.UserDAO;
import com.alvilin.server.ejb.persistence.dao.UserFavoriteDAO;
import com.alvilin.server.ejb.persistence.dao.UserGroupDAO;
import com.alvilin.server.ejb.persistence.dao.UserGroupMemberDAO;
import com.alvilin.server.ejb.persistence.dao.WebServiceDAO;
import com.alvilin.server.ejb.persistence.dao.WebServiceOperationDAO;

/**
 * Registry keys for the server-side DAOs and caches.
 */
public interface PsRegistryConstants extends RegistryConstants , com.alvilin.client.PsRegistryConstants
{
   /**
    * The string for the transfer-helper DAO is "dao.businessProcessDiagram", not a name built from
    * BPDTransferDataHelperDAO. That makes it the clearest case where key text and type name
    * differ. The parent interfaces are also inherited, and RegistryConstants is referenced by its
    * simple name while com.alvilin.client.PsRegistryConstants is fully qualified, since its simple
    * name clashes with this interface's own. A field declared here with a name already used in
    * either parent hides the inherited one, and a name inherited from both parents is ambiguous
    * when referenced by its simple name.
    */
   public static final Registry.Key<BPDTransferDataHelperDAO> DAO_BPD_TRANSFER = Registry.Key.create(
      "dao.businessProcessDiagram", BPDTransferDataHelperDAO.class);
   /**
    * The constant name drops the PO suffix of BpdParameterPODAO, but the string keeps it as
    * "dao.bpdParameterPO", while the notification and event keys below drop it from both.
    */
   public static final Registry.Key<BpdParameterPODAO> DAO_BPD_PARAMETER = Registry.Key.create(
      "dao.bpdParameterPO", BpdParameterPODAO.class);
   public static final Registry.Key<BPDNotificationPODAO> DAO_BPD_NOTIFICATION = Registry.Key.create(
      "dao.bpdNotification", BPDNotificationPODAO.class);
   public static final Registry.Key<BPDEventPODAO> DAO_BPD_EVENT = Registry.Key.create(
      "dao.bpdEvent", BPDEventPODAO.class);
   /**
    * Project and branch keys use the plain lower-case entity name after "dao.". The related
    * project-dependency key is declared further down as DAO_PROJECT_DEPENDENCY, so grouping in the
    * file does not follow entity relationships.
    */
   public static final Registry.Key<ProjectDAO> DAO_PROJECT = Registry.Key.create(
      "dao.project", ProjectDAO.class);
   public static final Registry.Key<BranchDAO> DAO_BRANCH = Registry.Key.create(
      "dao.branch", BranchDAO.class);
   public static final Registry.Key<BreakpointDAO> DAO_BREAKPOINT = Registry.Key.create(
      "dao.breakpoint", BreakpointDAO.class);
   public static final Registry.Key<ConnectorDAO> DAO_CONNECTOR = Registry.Key.create(
      "dao.connector", ConnectorDAO.class);
   /**
    * The environment-type key text is shortened to "dao.envType", while the four
    * environment-variable keys that follow spell out "environmentVariable" in full. Treat each
    * string as an exact literal and do not derive it from the constant or class name.
    */
   public static final Registry.Key<EnvironmentTypeDAO> DAO_ENVIRONMENT_TYPE = Registry.Key.create(
      "dao.envType", EnvironmentTypeDAO.class);
   public static final Registry.Key<EnvironmentVariableSetDAO> DAO_ENVIRONMENT_VARIABLE_SET = Registry.Key.create(
      "dao.environmentVariableSet", EnvironmentVariableSetDAO.class);
   public static final Registry.Key<EnvironmentVariableDAO> DAO_ENVIRONMENT_VARIABLE = Registry.Key.create(
      "dao.environmentVariable", EnvironmentVariableDAO.class);
   public static final Registry.Key<EnvironmentVariableValueDAO> DAO_ENVIRONMENT_VARIABLE_VALUE = Registry.Key.create(
      "dao.environmentVariableValue", EnvironmentVariableValueDAO.class);
   public static final Registry.Key<EnvironmentVariableDefaultDAO> DAO_ENVIRONMENT_VARIABLE_DEFAULT = Registry.Key.create(
      "dao.environmentVariableDefault", EnvironmentVariableDefaultDAO.class);
   /**
    * The three EPV keys share the "dao.epv" stem and add "Var" and "VarValue".
    * DAO_EPV_PROCESS_LINK and DAO_REPORT_EPV_LINK use the same stem but sit elsewhere in the
    * interface.
    */
   public static final Registry.Key<EpvDAO> DAO_EPV = Registry.Key.create(
      "dao.epv", EpvDAO.class);
   public static final Registry.Key<EpvVarDAO> DAO_EPV_VAR = Registry.Key.create(
      "dao.epvVar", EpvVarDAO.class);
   public static final Registry.Key<EpvVarValueDAO> DAO_EPV_VAR_VALUE = Registry.Key.create(
      "dao.epvVarValue", EpvVarValueDAO.class);
   /**
    * External-activity keys follow one pattern: the base name, then the same name with "Parameter"
    * or "Property" appended, with the constant names mirroring that in upper-case snake form.
    */
   public static final Registry.Key<ExternalActivityDAO> DAO_EXTERNAL_ACTIVITY = Registry.Key.create(
      "dao.externalActivity", ExternalActivityDAO.class);
   public static final Registry.Key<ExternalActivityParameterDAO> DAO_EXTERNAL_ACTIVITY_PARAMETER = Registry.Key.create(
      "dao.externalActivityParameter", ExternalActivityParameterDAO.class);
   public static final Registry.Key<ExternalActivityPropertyDAO> DAO_EXTERNAL_ACTIVITY_PROPERTY = Registry.Key.create(
      "dao.externalActivityProperty", ExternalActivityPropertyDAO.class);
   /**
    * "dao.favorite" and "dao.userFavorite" are separate keys typed to separate classes,
    * FavoriteDAO and UserFavoriteDAO, so one cannot stand in for the other.
    */
   public static final Registry.Key<FavoriteDAO> DAO_FAVORITE = Registry.Key.create(
      "dao.favorite", FavoriteDAO.class);
   public static final Registry.Key<HistoricalScenarioDAO> DAO_HISTORICAL_SCENARIO = Registry.Key.create(
      "dao.historicalScenario", HistoricalScenarioDAO.class);
   /**
    * The IC keys keep the lower-case "ic" prefix in their strings ("dao.ic",
    * "dao.icInputProperty", "dao.icOutputProperty"), while the constant names keep it upper-case.
    */
   public static final Registry.Key<ICDAO> DAO_IC = Registry.Key.create(
      "dao.ic", ICDAO.class);
   public static final Registry.Key<ICInputPropertyDAO> DAO_IC_INPUT_PROPERTY = Registry.Key.create(
      "dao.icInputProperty", ICInputPropertyDAO.class);
   public static final Registry.Key<ICOutputPropertyDAO> DAO_IC_OUTPUT_PROPERTY = Registry.Key.create(
      "dao.icOutputProperty", ICOutputPropertyDAO.class);
   /**
    * The string keeps the camel-cased "infoPathForm" spelling, while the constant writes it as
    * INFOPATH with no separator.
    */
   public static final Registry.Key<InfoPathFormDAO> DAO_INFOPATH_FORM = Registry.Key.create(
      "dao.infoPathForm", InfoPathFormDAO.class);
   public static final Registry.Key<LauncherDAO> DAO_LAUNCHER = Registry.Key.create(
      "dao.launcher", LauncherDAO.class);
   /**
    * Layout and layout-param keys form a pair. "dao.layoutParam" is its own key, not a sub-key of
    * "dao.layout".
    */
   public static final Registry.Key<LayoutDAO> DAO_LAYOUT = Registry.Key.create(
      "dao.layout", LayoutDAO.class);
   public static final Registry.Key<LayoutParamDAO> DAO_LAYOUT_PARAM = Registry.Key.create(
      "dao.layoutParam", LayoutParamDAO.class);
   public static final Registry.Key<ManagedAssetDAO> DAO_MANAGED_ASSET = Registry.Key.create(
      "dao.managedAsset", ManagedAssetDAO.class);
   public static final Registry.Key<MetricDAO> DAO_METRIC = Registry.Key.create(
      "dao.metric", MetricDAO.class);
   public static final Registry.Key<OrgChartDAO> DAO_ORG_CHART = Registry.Key.create(
      "dao.orgChart", OrgChartDAO.class);
   public static final Registry.Key<ParameterMappingDAO> DAO_PARAMETER_MAPPING = Registry.Key.create(
      "dao.parameterMapping", ParameterMappingDAO.class);
   public static final Registry.Key<ParticipantDAO> DAO_PARTICIPANT = Registry.Key.create(
      "dao.participant", ParticipantDAO.class);
   public static final Registry.Key<PriorityDAO> DAO_PRIORITY = Registry.Key.create(
      "dao.priority", PriorityDAO.class);
   /**
    * The report block holds keys for reports, their charts, pages and variables, and their
    * datasources and link tables. Link keys keep the linked abbreviation in upper case inside the
    * string, as in "dao.reportDatasourceICLink" and "dao.reportTGLink".
    */
   public static final Registry.Key<ReportDAO> DAO_REPORT = Registry.Key.create(
      "dao.report", ReportDAO.class);
   public static final Registry.Key<ReportChartDAO> DAO_REPORT_CHART = Registry.Key.create(
      "dao.reportChart", ReportChartDAO.class);
   public static final Registry.Key<ReportDatasourceDAO> DAO_REPORT_DATASOURCE = Registry.Key.create(
      "dao.reportDatasource", ReportDatasourceDAO.class);
   /**
    * The three datasource link keys differ only in the middle word (IC, Service, Layout). The
    * constants are declared in that order too, though the imports are alphabetical, so match them
    * by name rather than position.
    */
   public static final Registry.Key<ReportDatasourceICLinkDAO> DAO_REPORT_DATASOURCE_IC_LINK = Registry.Key.create(
      "dao.reportDatasourceICLink", ReportDatasourceICLinkDAO.class);
   public static final Registry.Key<ReportDatasourceServiceLinkDAO> DAO_REPORT_DATASOURCE_SERVICE_LINK = Registry.Key.create(
      "dao.reportDatasourceServiceLink", ReportDatasourceServiceLinkDAO.class);
   public static final Registry.Key<ReportDatasourceLayoutLinkDAO> DAO_REPORT_DATASOURCE_LAYOUT_LINK = Registry.Key.create(
      "dao.reportDatasourceLayoutLink", ReportDatasourceLayoutLinkDAO.class);
   public static final Registry.Key<ReportEpvLinkDAO> DAO_REPORT_EPV_LINK = Registry.Key.create(
      "dao.reportEpvLink", ReportEpvLinkDAO.class);
   public static final Registry.Key<ReportPageDAO> DAO_REPORT_PAGE = Registry.Key.create(
      "dao.reportPage", ReportPageDAO.class);
   public static final Registry.Key<ReportTGLinkDAO> DAO_REPORT_TG_LINK = Registry.Key.create(
      "dao.reportTGLink", ReportTGLinkDAO.class);
   public static final Registry.Key<ReportVariableDAO> DAO_REPORT_VARIABLE = Registry.Key.create(
      "dao.reportVariable", ReportVariableDAO.class);
   /**
    * Declared among the report and search keys rather than next to DAO_PROJECT. Its string
    * "dao.projectDependency" is distinct from "dao.project".
    */
   public static final Registry.Key<ProjectDependencyDAO> DAO_PROJECT_DEPENDENCY = Registry.Key.create(
      "dao.projectDependency", ProjectDependencyDAO.class);
   public static final Registry.Key<SavedSearchDAO> DAO_SAVED_SEARCH = Registry.Key.create(
      "dao.savedSearch", SavedSearchDAO.class);
   /**
    * Scoreboard and its report link form a pair, as with the report keys, and the link key's
    * string appends "ReportLink" to the scoreboard name.
    */
   public static final Registry.Key<ScoreboardDAO> DAO_SCOREBOARD = Registry.Key.create(
      "dao.scoreboard", ScoreboardDAO.class);
   public static final Registry.Key<ScoreboardReportLinkDAO> DAO_SCOREBOARD_REPORT_LINK = Registry.Key.create(
      "dao.scoreboardReportLink", ScoreboardReportLinkDAO.class);
   public static final Registry.Key<SimulationScenarioDAO> DAO_SIMULATION_SCENARIO = Registry.Key.create(
      "dao.simulationScenario", SimulationScenarioDAO.class);
   /**
    * The whole upper-case abbreviation in the SLADAO class name becomes lower-case "sla" in the
    * string.
    */
   public static final Registry.Key<SLADAO> DAO_SLA = Registry.Key.create(
      "dao.sla", SLADAO.class);
   public static final Registry.Key<SyncQueueDAO> DAO_SYNC_QUEUE = Registry.Key.create(
      "dao.syncQueue", SyncQueueDAO.class);
   /**
    * Interval and interval-bound keys form a pair, and the bound key's string extends the interval
    * key's string with "Bound".
    */
   public static final Registry.Key<TimingIntervalDAO> DAO_TIMING_INTERVAL = Registry.Key.create(
      "dao.timingInterval", TimingIntervalDAO.class);
   public static final Registry.Key<TimingIntervalBoundDAO> DAO_TIMING_INTERVAL_BOUND = Registry.Key.create(
      "dao.timingIntervalBound", TimingIntervalBoundDAO.class);
   /**
    * "dao.trackingGroup" and "dao.trackedVariable" live at the top level of the "dao." names,
    * while the related tracking-point and tracked-variable-use keys sit under "dao.component.".
    */
   public static final Registry.Key<TrackingGroupDAO> DAO_TRACKING_GROUP = Registry.Key.create(
      "dao.trackingGroup", TrackingGroupDAO.class);
   public static final Registry.Key<TrackedVariableDAO> DAO_TRACKED_VARIABLE = Registry.Key.create(
      "dao.trackedVariable", TrackedVariableDAO.class);
   /**
    * The class and process keys keep the "tw" prefix of their class names in the string
    * ("dao.twClass", "dao.twProcess"), unlike the switch keys further down.
    */
   public static final Registry.Key<TWClassDAO> DAO_TWCLASS = Registry.Key.create(
      "dao.twClass", TWClassDAO.class);
   /**
    * The process parameter, variable, item, item pre-post, label and link keys all start with
    * "dao.twProcess". Two keys whose strings end in "ProcessLink" but lack the "tw" stem are
    * declared in the middle of this run.
    */
   public static final Registry.Key<TWProcessDAO> DAO_TWPROCESS = Registry.Key.create(
      "dao.twProcess", TWProcessDAO.class);
   public static final Registry.Key<TWProcessParameterDAO> DAO_TWPROCESS_PARAMETER = Registry.Key.create(
      "dao.twProcessParameter", TWProcessParameterDAO.class);
   /**
    * The EPV and resource process-link keys are declared among the process keys, yet their strings
    * start with "epv" and "resource" rather than "twProcess", so they are not part of that naming
    * family.
    */
   public static final Registry.Key<EpvProcessLinkDAO> DAO_EPV_PROCESS_LINK = Registry.Key.create(
      "dao.epvProcessLink", EpvProcessLinkDAO.class);
   public static final Registry.Key<ResourceProcessLinkDAO> DAO_RESOURCE_PROCESS_LINK = Registry.Key.create(
      "dao.resourceProcessLink", ResourceProcessLinkDAO.class);
   public static final Registry.Key<TWProcessVariableDAO> DAO_TWPROCESS_VARIABLE = Registry.Key.create(
      "dao.twProcessVariable", TWProcessVariableDAO.class);
   public static final Registry.Key<TWProcessItemDAO> DAO_TWPROCESS_ITEM = Registry.Key.create(
      "dao.twProcessItem", TWProcessItemDAO.class);
   /**
    * "dao.twProcessItemPrePost" extends "dao.twProcessItem", but it is its own key with its own
    * class, TWProcessItemPrePostDAO.
    */
   public static final Registry.Key<TWProcessItemPrePostDAO> DAO_TWPROCESS_ITEM_PRE_POST = Registry.Key.create(
      "dao.twProcessItemPrePost", TWProcessItemPrePostDAO.class);
   public static final Registry.Key<TWProcessLabelDAO> DAO_TWPROCESS_LABEL = Registry.Key.create(
      "dao.twProcessLabel", TWProcessLabelDAO.class);
   public static final Registry.Key<TWProcessLinkDAO> DAO_TWPROCESS_LINK = Registry.Key.create(
      "dao.twProcessLink", TWProcessLinkDAO.class);
   /**
    * The bundle-group key comes before the bundle key here, while the string stems run group,
    * bundle, key. All three share the "dao.twResourceBundle" stem.
    */
   public static final Registry.Key<TWResourceBundleGroupDAO> DAO_TWRESOURCE_BUNDLE_GROUP = Registry.Key.create(
      "dao.twResourceBundleGroup", TWResourceBundleGroupDAO.class);
   public static final Registry.Key<TWResourceBundleDAO> DAO_TWRESOURCE_BUNDLE = Registry.Key.create(
      "dao.twResourceBundle", TWResourceBundleDAO.class);
   public static final Registry.Key<TWResourceBundleKeyDAO> DAO_TWRESOURCE_BUNDLE_KEY = Registry.Key.create(
      "dao.twResourceBundleKey", TWResourceBundleKeyDAO.class);
   /**
    * The DAO_UCA constants are keyed by strings that spell out "underCoverAgent" rather than using
    * the abbreviation. The base key is typed to UnderCoverAgentDefDAO, though its string has no
    * "Def" suffix.
    */
   public static final Registry.Key<UnderCoverAgentDefDAO> DAO_UCA = Registry.Key.create(
      "dao.underCoverAgent", UnderCoverAgentDefDAO.class);
   /**
    * The string keeps the short "Parm" spelling used by UnderCoverAgentParmDAO.
    */
   public static final Registry.Key<UnderCoverAgentParmDAO> DAO_UCA_PARM = Registry.Key.create(
      "dao.underCoverAgentParm", UnderCoverAgentParmDAO.class);
   public static final Registry.Key<UnderCoverAgentBlackoutDAO> DAO_UCA_BLACKOUT = Registry.Key.create(
      "dao.underCoverAgentBlackout", UnderCoverAgentBlackoutDAO.class);
   /**
    * "dao.providerUser" is distinct from "dao.user", and each key carries its own DAO type.
    */
   public static final Registry.Key<ProviderUserDAO> DAO_PROVIDER_USER = Registry.Key.create(
      "dao.providerUser", ProviderUserDAO.class);
   /**
    * Time-period, time-schedule and holiday-schedule keys are declared together. Each string is
    * simply the camel-cased entity name.
    */
   public static final Registry.Key<TimePeriodDAO> DAO_TIME_PERIOD = Registry.Key.create(
      "dao.timePeriod", TimePeriodDAO.class);
   public static final Registry.Key<TimeScheduleDAO> DAO_TIME_SCHEDULE = Registry.Key.create(
      "dao.timeSchedule", TimeScheduleDAO.class);
   public static final Registry.Key<HolidayScheduleDAO> DAO_HOLIDAY_SCHEDULE = Registry.Key.create(
      "dao.holidaySchedule", HolidayScheduleDAO.class);
   /**
    * User, user-group and group-member keys build on one another by suffix. "dao.groupGroupMember"
    * is declared near the end of the interface, apart from this block.
    */
   public static final Registry.Key<UserDAO> DAO_USER = Registry.Key.create(
      "dao.user", UserDAO.class);
   public static final Registry.Key<UserGroupDAO> DAO_USER_GROUP = Registry.Key.create(
      "dao.userGroup", UserGroupDAO.class);
   public static final Registry.Key<UserGroupMemberDAO> DAO_USER_GROUP_MEMBER = Registry.Key.create(
      "dao.userGroupMember", UserGroupMemberDAO.class);
   /**
    * Installation and deployment-package keys are adjacent and use plain entity names.
    */
   public static final Registry.Key<InstallationDAO> DAO_INSTALLATION = Registry.Key.create(
      "dao.installation", InstallationDAO.class);
   public static final Registry.Key<DeploymentPackageDAO> DAO_DEPLOYMENT_PACKAGE = Registry.Key.create(
      "dao.deploymentPackage", DeploymentPackageDAO.class);
   /**
    * The constant names end in DEF and DEF_VALUE, and the strings end in "Def" and "DefValue",
    * while the first class is spelled UserAttributeDefinitionDAO.
    */
   public static final Registry.Key<UserAttributeDefinitionDAO> DAO_USER_ATTRIBUTE_DEF = Registry.Key.create(
      "dao.userAttributeDef", UserAttributeDefinitionDAO.class);
   public static final Registry.Key<UserAttributeDefValueDAO> DAO_USER_ATTRIBUTE_DEF_VALUE = Registry.Key.create(
      "dao.userAttributeDefValue", UserAttributeDefValueDAO.class);

   /**
    * From here the declarations wrap after the "=" instead of after "create(", which changes only
    * layout. The web-service operation key extends the web-service key's string with "Operation".
    */
   public static final Registry.Key<WebServiceDAO> DAO_WEB_SERVICE =
      Registry.Key.create("dao.webService", WebServiceDAO.class);
   public static final Registry.Key<WebServiceOperationDAO> DAO_WEB_SERVICE_OPERATION =
      Registry.Key.create("dao.webServiceOperation", WebServiceOperationDAO.class);
   public static final Registry.Key<UserFavoriteDAO> DAO_USER_FAVORITE =
      Registry.Key.create("dao.userFavorite", UserFavoriteDAO.class);
   /**
    * Repository history closes the top-level "dao." block before the component keys.
    */
   public static final Registry.Key<RepositoryHistoryDAO> DAO_REPOSITORY_HISTORY = Registry.Key.create(
      "dao.repositoryHistory", RepositoryHistoryDAO.class);

   // component
   public static final Registry.Key<CoachDAO> DAO_COACH = Registry.Key.create("dao.component.coach", CoachDAO.class);
   /**
    * Coach resource and coach button extend "dao.component.coach" with a suffix, and the coach key
    * itself is declared on a single line above.
    */
   public static final Registry.Key<CoachResourceDAO> DAO_COACH_RESOURCE = Registry.Key.create(
      "dao.component.coachResource", CoachResourceDAO.class);
   public static final Registry.Key<CoachButtonDAO> DAO_COACH_BUTTON = Registry.Key.create(
      "dao.component.coachButton", CoachButtonDAO.class);
   /**
    * The string ends in "exception" alone, while the constant and class carry the word
    * "Component". The same holds for DAO_INVOKE_UCA_COMPONENT and "dao.component.invokeUca".
    */
   public static final Registry.Key<ExceptionComponentDAO> DAO_EXCEPTION_COMPONENT = Registry.Key.create(
      "dao.component.exception", ExceptionComponentDAO.class);
   public static final Registry.Key<ExitPointDAO> DAO_EXIT_POINT = Registry.Key.create(
      "dao.component.exitPoint", ExitPointDAO.class);
   public static final Registry.Key<InvokeUcaComponentDAO> DAO_INVOKE_UCA_COMPONENT = Registry.Key.create(
      "dao.component.invokeUca", InvokeUcaComponentDAO.class);
   public static final Registry.Key<ScriptDAO> DAO_SCRIPT = Registry.Key.create(
      "dao.component.script", ScriptDAO.class);
   public static final Registry.Key<StepDAO> DAO_STEP = Registry.Key.create(
      "dao.component.step", StepDAO.class);
   /**
    * The string and constant write "subprocess" as one word, while the class is SubProcessDAO.
    */
   public static final Registry.Key<SubProcessDAO> DAO_SUBPROCESS = Registry.Key.create(
      "dao.component.subprocess", SubProcessDAO.class);
   /**
    * The two connector keys use all-lower-case "javaconnector" and "wsconnector" strings, unlike
    * the camel case used by other component keys.
    */
   public static final Registry.Key<JavaConnectorDAO> DAO_JAVACONNECTOR = Registry.Key.create(
      "dao.component.javaconnector", JavaConnectorDAO.class);
   public static final Registry.Key<WSConnectorDAO> DAO_WSCONNECTOR = Registry.Key.create(
      "dao.component.wsconnector", WSConnectorDAO.class);
   public static final Registry.Key<TaskActionDAO> DAO_TASK_ACTION = Registry.Key.create(
      "dao.component.taskAction", TaskActionDAO.class);
   /**
    * The task-sender keys share "dao.component.taskSender" and add "Addr", "ExcludedVar" and
    * "File". They are component keys, distinct from the top-level "dao.taskSendToList".
    */
   public static final Registry.Key<TaskSenderDAO> DAO_TASK_SENDER = Registry.Key.create(
      "dao.component.taskSender", TaskSenderDAO.class);
   public static final Registry.Key<TaskSenderAddrDAO> DAO_TASK_SENDER_ADDR = Registry.Key.create(
      "dao.component.taskSenderAddr", TaskSenderAddrDAO.class);
   public static final Registry.Key<TaskSenderExcludedVarDAO> DAO_TASK_SENDER_EXCLUDED_VAR = Registry.Key.create(
      "dao.component.taskSenderExcludedVar", TaskSenderExcludedVarDAO.class);
   public static final Registry.Key<TaskSenderFileDAO> DAO_TASK_SENDER_FILE = Registry.Key.create(
      "dao.component.taskSenderFile", TaskSenderFileDAO.class);
   /**
    * The tracking-point and tracked-variable-use keys are component-level partners of
    * "dao.trackingGroup" and "dao.trackedVariable" declared above.
    */
   public static final Registry.Key<TrackingPointDAO> DAO_TRACKING_POINT = Registry.Key.create(
      "dao.component.trackingPoint", TrackingPointDAO.class);
   public static final Registry.Key<TrackedVariableUseDAO> DAO_TRACKED_VARIABLE_USE = Registry.Key.create(
      "dao.component.trackedVariableUse", TrackedVariableUseDAO.class);
   /**
    * The string drops the TW prefix of TWSwitchDAO, giving "dao.component.switch", and the
    * condition key follows the same rule.
    */
   public static final Registry.Key<TWSwitchDAO> DAO_SWITCH = Registry.Key.create(
      "dao.component.switch", TWSwitchDAO.class);
   public static final Registry.Key<TWSwitchConditionDAO> DAO_SWITCH_CONDITION = Registry.Key.create(
      "dao.component.switchCondition", TWSwitchConditionDAO.class);

   /**
    * The BPD instance and instance-data keys are written on single lines. Their strings are not
    * under "component.".
    */
   public static final Registry.Key<BPDInstanceDAO> DAO_BPD_INSTANCE = Registry.Key.create("dao.bpdInstance", BPDInstanceDAO.class);
   public static final Registry.Key<BPDInstanceDataDAO> DAO_BPD_INSTANCE_DATA = Registry.Key.create("dao.bpdInstanceData", BPDInstanceDataDAO.class);

   /**
    * The task attachment, narrative, send-to-list and execution-context keys sit at the top level
    * of "dao." even though some related task keys are component keys.
    */
   public static final Registry.Key<TaskAttachmentDAO> DAO_TASK_ATTACHMENT =
      Registry.Key.create("dao.taskAttachment", TaskAttachmentDAO.class);
   public static final Registry.Key<TaskAttachmentLinkDAO> DAO_TASK_ATTACHMENT_LINK =
      Registry.Key.create("dao.taskAttachmentLink", TaskAttachmentLinkDAO.class);
   public static final Registry.Key<TaskNarrativeDAO> DAO_TASK_NARRATIVE =
      Registry.Key.create("dao.taskNarrative", TaskNarrativeDAO.class);
   public static final Registry.Key<TaskSendToListDAO> DAO_TASK_SEND_TO_LIST =
      Registry.Key.create("dao.taskSendToList", TaskSendToListDAO.class);
   public static final Registry.Key<TaskExecutionContextDAO> DAO_TASK_EXECUTION_CONTEXT =
      Registry.Key.create("dao.taskExecutionContext", TaskExecutionContextDAO.class);

   /**
    * The only key here whose type is not a DAO and whose string does not start with "dao.". Code
    * that relies on the "dao." prefix to pick out DAO keys will not match it.
    */
   public static final Registry.Key<MessageRoutingCache> MESSAGE_ROUTING_CACHE = Registry.Key.create(
      "message.routingCache", MessageRoutingCache.class);


   /**
    * Its string "dao.groupGroupMember" is separate from "dao.userGroupMember", and each key is
    * typed to its own DAO class.
    */
   public static final Registry.Key<GroupGroupMemberDAO> DAO_GROUP_GROUP_MEMBER =
      Registry.Key.create("dao.groupGroupMember", GroupGroupMemberDAO.class);

   /**
    * "dao.participantGroup" is its own key next to "dao.participant", and it is typed to
    * ParticipantGroupDAO.
    */
   public static final Registry.Key<ParticipantGroupDAO> DAO_PARTICIPANT_GROUP =
      Registry.Key.create("dao.participantGroup", ParticipantGroupDAO.class);
   /**
    * The string keeps the "tw" prefix and camel-cases the abbreviation as "twAclEntry".
    */
   public static final Registry.Key<TWAclEntryDAO> DAO_TWACL_ENTRY =
      Registry.Key.create("dao.twAclEntry", TWAclEntryDAO.class);
   public static final Registry.Key<SnapshotDAO> DAO_SNAPSHOT =
      Registry.Key.create("dao.snapshot", SnapshotDAO.class);

   /**
    * The type comes from a flow-component worker package rather than the persistence or component
    * DAO packages, but its key still uses the top-level "dao." form.
    */
   public static final Registry.Key<TaskRouterDAO> DAO_TASK_ROUTER =
      Registry.Key.create("dao.taskRouter", TaskRouterDAO.class);

}
