/*
 * Builds a fixed registry of persistence entity types. Each type is the single instance of its own
 * nested subclass, which register stamps with an id, a name derived from the class, and optional
 * table, export, external and factory names, then files under id, name and export name. Static
 * fields initialize top to bottom, so the maps come first. Component's members register when the
 * Component field first creates a Component, and Perf's members register because bootstrapPerf
 * reads one of its fields. Lookups throw on misses, serialization resolves ids back to these
 * instances, and the cast methods check a reference's type before an unchecked generic cast.
 */
package com.alvilin.client.persistence.common;

import com.gartaro.langutil.collections.CollectionsFactory;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Enumeration of entity types in the New Persistence Objects model.
 *
 * @param <T> the type of the POType, used for establishing correct casting.
 *
 */
public abstract class POType<T extends POType<T>> implements Serializable, Comparable<POType<T>>
{
  /**
   * Used only by register, which logs a failed registration before rethrowing it.
   */
  private static final Logger log = Logger.getLogger(POType.class);
  /**
   * Keyed by the unique id, and register refuses a second type with the same id. All three maps
   * must be declared above the first register call: static fields initialize in textual order, so
   * an earlier register would see null maps.
   */
  private static Map<Integer,POType> idToType = CollectionsFactory.newHashMap();
  /**
   * Keyed by the name register derives from the class, such as "TWProcess" or "Perf.Task".
   * Same-named nested classes in Component and Perf therefore get separate entries.
   */
  private static Map<String,POType> nameToType = CollectionsFactory.newHashMap();
  /**
   * Holds only types registered with a non-null export name, e.g. "process" for TWProcess. Types
   * registered through the four-argument register never appear here.
   */
  private static Map<String,POType> exportNameToType = CollectionsFactory.newHashMap();

  /**
   * Type for handling unknown types.
   */
  public static final Unknown Unknown = register(new Unknown(), Integer.MAX_VALUE, null, null);
  /**
   * Unknown is the first registration, so it runs as soon as POType initializes. Its id
   * Integer.MAX_VALUE is above every other id. With no table and no export name, it reports
   * isDeleted true and isExportable false.
   */
  public static class Unknown extends WithUUID<Unknown> {}

  /**
   * Type for processes.
   */
  public static final TWProcess TWProcess = register(
      new TWProcess(),
      1,
      "LSW_PROCESS",
      "process",
      "Service",
      "com.alvilin.client.persistence.TWProcessFactory");
  /**
   * Registered as id 1. Its export name "process" and external type name "Service" both differ
   * from the class name. fromName("TWProcess") and fromExportName("process") reach this same
   * instance, while getExternalTypeName returns "Service".
   */
  public static class TWProcess extends WithUUID<TWProcess> implements IsLibraryItem {}

  /**
   * Type for ICs
   */
  public static final IC IC = register(new IC(), 2, "LSW_IC", "integrationComponent", "IC", "com.alvilin.client.persistence.ICFactory");
  /**
   * IC is exported as "integrationComponent", with external type name "IC".
   */
  public static class IC extends WithUUID<IC> implements IsLibraryItem {}

  /**
   * Type for Connectors
   */
  public static final Connector Connector = register(
      new Connector(),
      3,
      "LSW_CONNECTOR",
      "connector",
      "Connector",
      "com.alvilin.client.persistence.ConnectorDefFactory");
  public static class Connector extends WithUUID<Connector> implements IsLibraryItem {}

  /**
   * Type for UCAs
   */
  public static final UCA UCA = register(
      new UCA(),
      4,
      "LSW_UCA",
      "underCoverAgent",
      "UCA",
      "com.alvilin.client.persistence.UnderCoverAgentDefFactory");
  public static class UCA extends WithUUID<UCA> implements IsLibraryItem {}

  /**
   * Type for WebServices
   */
  public static final WebService WebService = register(
      new WebService(),
      7,
      "LSW_WEB_SERVICE",
      "webService",
      "WebService",
      "com.alvilin.client.persistence.WebServiceFactory");
  public static class WebService extends WithUUID<WebService> implements IsLibraryItem {}

  /**
   * Type for WebScripts
   */
  public static final WebScript WebScript = register(new WebScript(), 8, null, "webScript", "WebScript", null);
  /**
   * WebScript has export names but neither a table nor a factory. So isExportable and isDeleted
   * are both true, and getTableName throws.
   */
  public static class WebScript extends WithUUID<WebScript> {}

  /**
   * Type for Reports
   */
  public static final Report Report = register(new Report(), 11, "LSW_REPORT", "report", "Report", "com.alvilin.client.persistence.ReportFactory");
  public static class Report extends WithUUID<Report> implements IsLibraryItem {}

  /**
   * Type for TWClasses
   */
  public static final TWClass TWClass = register(new TWClass(), 12, "LSW_CLASS", "twClass", "VariableType", "com.alvilin.client.persistence.TWClassFactory");
  /**
   * TWClass is exported with the external type name "VariableType", not its class name.
   */
  public static class TWClass extends WithUUID<TWClass> implements IsLibraryItem {}
  /**
   * Type for Scoreboards
   */
  public static final Scoreboard Scoreboard = register(new Scoreboard(), 13, "LSW_SCBD", "scoreboard", "Scoreboard", "com.alvilin.client.persistence.ScoreboardFactory");
  public static class Scoreboard extends WithUUID<Scoreboard> implements IsLibraryItem {}

  /**
   * Type for TrackingGroups
   */
  public static final TrackingGroup TrackingGroup = register(
      new TrackingGroup(),
      14,
      "LSW_TRACKING_GROUP",
      "trackingGroup",
      "TrackingGroup",
      "com.alvilin.client.persistence.TrackingGroupFactory");
  public static class TrackingGroup extends WithUUID<TrackingGroup> implements IsLibraryItem {}

  /**
   * Type for TimingIntervals
   */
  public static final TimingInterval TimingInterval = register(
      new TimingInterval(),
      15,
      "LSW_TIMING_INTERVAL",
      "timingInterval",
      "TimingInterval",
      "com.alvilin.client.persistence.TimingIntervalFactory");
  public static class TimingInterval extends WithUUID<TimingInterval> implements IsLibraryItem {}

  /**
   * Type for TrackingPoints
   */
  public static final TrackingPoint TrackingPoint = register(new TrackingPoint(), 16, "LSW_TRACKING_POINT", null);
  /**
   * This TrackingPoint (id 16) shares its table name with Component.TrackingPoint and
   * Perf.TrackingPoint. No map here is keyed by table name, so the shared name does not clash, and
   * the derived names "TrackingPoint", "Component.TrackingPoint" and "Perf.TrackingPoint" stay
   * distinct.
   */
  public static class TrackingPoint extends WithUUID<TrackingPoint> {}

  /**
   * Type for TrackedVariables
   */
  public static final TrackedVariable TrackedVariable = register(new TrackedVariable(), 17, "LSW_TRACKED_VARIABLE", null);
  public static class TrackedVariable extends WithUUID<TrackedVariable> {} // tracked variables not exported

  /**
   * Type for Layouts
   */
  public static final Layout Layout = register(new Layout(), 20, "LSW_LAYOUT", "layout", "Layout", "com.alvilin.client.persistence.LayoutFactory");
  public static class Layout extends WithUUID<Layout> implements IsLibraryItem {}

  /**
   * Type for EPVs
   */
  public static final Epv Epv = register(new Epv(), 21, "LSW_EPV", "epv", "EPV", "com.alvilin.client.persistence.EpvFactory");
  public static class Epv extends WithUUID<Epv> implements IsLibraryItem {}

  /**
   * Type for GlobalVariables
   */
  public static final GlobalVariable GlobalVariable = register(new GlobalVariable(), 22, null, "globalVariable", "GlobalVariable", null);
  public static class GlobalVariable extends WithUUID<GlobalVariable> implements IsLibraryItem {}

  /**
   * Type for Participants (aka Lanes)
   */
  public static final Participant Participant = register(new Participant(), 24, "LSW_PARTICIPANT", "participant", "Participant", "com.alvilin.client.persistence.ParticipantFactory");
  public static class Participant extends WithUUID<Participant> implements IsLibraryItem {}

  /**
   * Type for BPDs
   */
  public static final BPD BPD = register(new BPD(), 25, "LSW_BPD", "bpd", "BPD", "com.alvilin.client.persistence.BPDTransferDataHelperFactory");
  public static class BPD extends WithUUID<BPD> implements IsLibraryItem {}

  /**
   * Type for Priorities
   */
  public static final Priority Priority = register(new Priority(), 30, "LSW_PRIORITY", "priority", "Priority", "com.alvilin.client.persistence.PriorityFactory");
  /**
   * Priority is the one WithNumericID type here with an export name. It is exportable, but it
   * lacks the IsLibraryItem marker, so isLibraryItem returns false.
   */
  public static class Priority extends WithNumericID<Priority> {}

  /**
   * Type for Calendars
   */
  public static final Calendar Calendar = register(new Calendar(), 31, null, "calendar", "Calendar", null);
  public static class Calendar extends WithUUID<Calendar> implements IsLibraryItem {}

  /**
   * Type for CustomStatuses
   */
  public static final CustomStatus CustomStatus = register(new CustomStatus(), 40, null, "customStatus", "CustomStatus", null);
  /**
   * CustomStatus is exportable but is not a library item, and it is registered without a table or
   * a factory.
   */
  public static class CustomStatus extends WithUUID<CustomStatus> {}

  /**
   * Type for AlertSeveritys
   */
  public static final AlertSeverity AlertSeverity = register(new AlertSeverity(), 42, null, "alertSeverity", "AlertSeverity", null);
  public static class AlertSeverity extends WithUUID<AlertSeverity> {}

  /**
   * Type for InfoPathForms
   */
  public static final InfoPathForm InfoPathForm = register(new InfoPathForm(), 43, "LSW_INFOPATH_FORM", "infoPathForm", "InfoPathForm", "com.alvilin.client.persistence.InfoPathFormFactory");
  public static class InfoPathForm extends WithUUID<InfoPathForm> implements IsLibraryItem {}

  /**
   * Type for SLAs
   */
  public static final SLA SLA = register(new SLA(), 47, "LSW_SLA", "sla", "SLA", "com.alvilin.client.persistence.SLAFactory");
  public static class SLA extends WithUUID<SLA> implements IsLibraryItem {}

  /**
   * Type for Metrics
   */
  public static final Metric Metric = register(new Metric(), 49, "LSW_METRIC", "metric", "Metric", "com.alvilin.client.persistence.MetricFactory");
  public static class Metric extends WithUUID<Metric> implements IsLibraryItem {}

  /**
   * Type for ResourceBundleGroup
   */
  public static final ResourceBundleGroup ResourceBundleGroup = register(new ResourceBundleGroup(), 50, "LSW_RESOURCE_BUNDLE_GROUP", "resourceBundleGroup", "ResourceBundleGroup", "com.alvilin.client.persistence.TWResourceBundleGroupFactory");
  public static class ResourceBundleGroup extends WithUUID<ResourceBundleGroup> implements IsLibraryItem {}

  /**
   * Type for UserAttributeDefinitions
   */
  public static final UserAttributeDefinition UserAttributeDefinition = register(new UserAttributeDefinition(), 51, "LSW_USER_ATTRIBUTE_DEF", "userAttributeDefinition", "UserAttributeDefinition", "com.alvilin.client.persistence.UserAttributeDefinitionFactory");
  public static class UserAttributeDefinition extends WithUUID<UserAttributeDefinition> implements IsLibraryItem {}

  /**
   * Type for SimulationScenarios
   */
  public static final SimulationScenario SimulationScenario = register(new SimulationScenario(), 52, "LSW_SIM_SCENARIO", "simulationScenario", "SimulationScenario", "com.alvilin.client.persistence.SimulationScenarioFactory");
  public static class SimulationScenario extends WithUUID<SimulationScenario> implements IsLibraryItem {}

  /**
   * Type for HistoricalScenarios
   */
  public static final HistoricalScenario HistoricalScenario = register(new HistoricalScenario(), 53, "LSW_HIST_SCENARIO", "historicalScenario", "HistoricalScenario", "com.alvilin.client.persistence.HistoricalScenarioFactory");
  public static class HistoricalScenario extends WithUUID<HistoricalScenario> implements IsLibraryItem {}

  /**
   * Type for OrgCharts
   */
  public static final OrgChart OrgChart = register(new OrgChart(), 54, "LSW_ORG_CHART", "orgChart", "OrgChart", "com.alvilin.client.persistence.OrgChartFactory");
  public static class OrgChart extends WithUUID<OrgChart> implements IsLibraryItem {}

  /**
   * Type for External Activities
   */
  public static final ExternalActivity ExternalActivity = register(new ExternalActivity(), 60, "LSW_EXTERNAL_ACTIVITY", "externalActivity", "ExternalActivity", "com.alvilin.client.persistence.ExternalActivityFactory");
  public static class ExternalActivity extends WithUUID<ExternalActivity> implements IsLibraryItem {}

  /**
   * Type for Managed Assets
   */
  public static final ManagedAsset ManagedAsset = register(new ManagedAsset(), 61, "LSW_MANAGED_ASSET", "managedAsset", "ManagedAsset", "com.alvilin.client.persistence.ManagedAssetFactory");
  public static class ManagedAsset extends WithUUID<ManagedAsset> implements IsLibraryItem {}

  /**
   * Type for Environment Variable Sets
   */
  public static final EnvironmentVariableSet EnvironmentVariableSet = register(new EnvironmentVariableSet(), 62, "LSW_ENV_VAR_SET", "environmentVariableSet", "EnvironmentVariableSet", "com.alvilin.client.persistence.EnvironmentVariableSetFactory");
  public static class EnvironmentVariableSet extends WithUUID<EnvironmentVariableSet> implements IsLibraryItem {}

  /**
   * Type for AlertTypes
   */
  public static final AlertType AlertType = register(new AlertType(), 2001, null, "alertType", "AlertType", null);
  /**
   * AlertType is a library item with export names but no table, so isLibraryItem, isExportable and
   * isDeleted are all true.
   */
  public static class AlertType extends WithUUID<AlertType> implements IsLibraryItem {}

  /**
   * Type for Breakpoints -- not exportable or library items
   */
  public static final Breakpoint Breakpoint = register(new Breakpoint(), 2005, "LSW_BREAKPOINT", "com.alvilin.client.persistence.BreakpointFactory");
  /**
   * Breakpoint is registered through the four-argument overload, so its export and external names
   * are null. isExportable is false and getExportName throws UnsupportedOperationException, while
   * the table and factory names are still set.
   */
  public static class Breakpoint extends WithUUID<Breakpoint> {}

  /**
   * Same four-argument form: table and factory are set, and there is no export name.
   */
  public static final BpdEvent BpdEvent = register(new BpdEvent(), 2006, "LSW_BPD_EVENT", "com.alvilin.client.persistence.BPDEventPOFactory");
  public static class BpdEvent extends WithUUID<BpdEvent> {}

  public static final BpdParameter BpdParameter = register(new BpdParameter(), 2007, "LSW_BPD_PARAMETER", "com.alvilin.client.persistence.BpdParameterPOFactory");
  public static class BpdParameter extends WithUUID<BpdParameter> {}

  /**
   * Type for EpvVar -- not exportable
   */
  public static final EpvVar EpvVar = register(new EpvVar(), 2013, "LSW_EPV_VAR", null);
  public static class EpvVar extends WithUUID<EpvVar> {}

  /**
   * Type for EpvVarValue -- not exportable
   */
  public static final EpvVarValue EpvVarValue = register(new EpvVarValue(), 2014, "LSW_EPV_VAR_VALUE", null);
  /**
   * EpvVarValue uses a numeric-id base, unlike EpvVar just above, and has no factory.
   */
  public static class EpvVarValue extends WithNumericID<EpvVarValue> {}

  /**
   * Type for Favorites
   */
  public static final Favorite Favorite = register(new Favorite(), 2015, "LSW_FAVORITE", "com.alvilin.client.persistence.FavoriteFactory");
  public static class Favorite extends WithNumericID<Favorite> {}

  /**
   * Four-argument form with a null factory: getFactoryName returns null while getTableName returns
   * "LSW_IC_INPUT_PROPERTY".
   */
  public static final ICInputProperty ICInputProperty = register(new ICInputProperty(), 2018, "LSW_IC_INPUT_PROPERTY", null);
  public static class ICInputProperty extends WithUUID<ICInputProperty> {}

  public static final ICOutputProperty ICOutputProperty = register(new ICOutputProperty(), 2019, "LSW_IC_OUTPUT_PROPERTY", null);
  public static class ICOutputProperty extends WithUUID<ICOutputProperty> {}

  public static final TimingIntervalBound TimingIntervalBound = register(new TimingIntervalBound(), 2020, "LSW_TIMING_INTERVAL_BOUND", null);
  public static class TimingIntervalBound extends WithUUID<TimingIntervalBound> {}

  public static final Launcher Launcher = register(new Launcher(), 2022, "LSW_LAUNCHER", "com.alvilin.client.persistence.LauncherFactory");
  public static class Launcher extends WithUUID<Launcher> {}

  public static final LayoutParam LayoutParam = register(new LayoutParam(), 2023, "LSW_LAYOUT_PARAM", null);
  public static class LayoutParam extends WithUUID<LayoutParam> {}

  public static final ProcessItem ProcessItem = register(new ProcessItem(), 2025, "LSW_PROCESS_ITEM", null);
  public static class ProcessItem extends WithUUID<ProcessItem> {}

  /**
   * Both table and factory are null, so this type is reachable by id and name only, and isDeleted
   * returns true.
   */
  public static final ProcessItemLogVar ProcessItemLogVar = register(new ProcessItemLogVar(), 2026, null, null);
  public static class ProcessItemLogVar extends WithUUID<ProcessItemLogVar> {}

  public static final ProcessLink ProcessLink = register(new ProcessLink(), 2027, "LSW_PROCESS_LINK", null);
  public static class ProcessLink extends WithUUID<ProcessLink> {}

  public static final ProcessLabel ProcessLabel = register(new ProcessLabel(), 2028, "LSW_PROCESS_LABEL", null);
  public static class ProcessLabel extends WithUUID<ProcessLabel> {}

  public static final ProcessItemPrePost ProcessItemPrePost = register(new ProcessItemPrePost(), 2029, "LSW_PROCESS_ITEM_PRE_POST", null);
  public static class ProcessItemPrePost extends WithUUID<ProcessItemPrePost> {}

  public static final ReportPage ReportPage = register(new ReportPage(), 2030, "LSW_REPORT_PAGE", null);
  public static class ReportPage extends WithUUID<ReportPage> {}

  public static final ReportChart ReportChart = register(new ReportChart(), 2031, "LSW_REPORT_CHART", null);
  public static class ReportChart extends WithUUID<ReportChart> {}

  public static final ReportDatasource ReportDatasource = register(new ReportDatasource(), 2032, "LSW_REPORT_DATASOURCE", null);
  public static class ReportDatasource extends WithUUID<ReportDatasource> {}

  public static final ReportDatasourceICLink ReportDatasourceICLink = register(new ReportDatasourceICLink(), 2033, "LSW_REPORT_DATASOURCE_IC_LINK", null);
  public static class ReportDatasourceICLink extends WithUUID<ReportDatasourceICLink> {}

  public static final ReportDatasourceLayoutLink ReportDatasourceLayoutLink = register(new ReportDatasourceLayoutLink(), 2034, "LSW_REPORT_DS_LAYOUT_LINK", null);
  public static class ReportDatasourceLayoutLink extends WithUUID<ReportDatasourceLayoutLink> {}

  public static final ReportVariable ReportVariable = register(new ReportVariable(), 2035, "LSW_REPORT_VARIABLES", null);
  public static class ReportVariable extends WithUUID<ReportVariable> {}

  public static final ReportEpvLink ReportEpvLink = register(new ReportEpvLink(), 2036, "LSW_REPORT_EPV_LINK", null);
  public static class ReportEpvLink extends WithUUID<ReportEpvLink> {}

  public static final ReportTGLink ReportTGLink = register(new ReportTGLink(), 2037, "LSW_REPORT_TG_LINK", null);
  public static class ReportTGLink extends WithUUID<ReportTGLink> {}

  public static final ResourceBundle ResourceBundle = register(new ResourceBundle(), 2038, "LSW_RESOURCE_BUNDLE", null);
  public static class ResourceBundle extends WithUUID<ResourceBundle> {}

  public static final ResourceBundleKey ResourceBundleKey = register(new ResourceBundleKey(), 2039, "LSW_RESOURCE_BUNDLE_KEY", null);
  public static class ResourceBundleKey extends WithUUID<ResourceBundleKey> {}

  public static final SavedSearch SavedSearch = register(new SavedSearch(), 2040, "LSW_SAVED_SEARCHES", "com.alvilin.client.persistence.SavedSearchFactory");
  public static class SavedSearch extends WithNumericID<SavedSearch> {}

  public static final ScoreboardReportLink ScoreboardReportLink = register(new ScoreboardReportLink(), 2041, "LSW_SCBD_RPT_LINK", null);
  public static class ScoreboardReportLink extends WithUUID<ScoreboardReportLink> {}

  /**
   * Like ProcessItemLogVar it has no table and no factory, but it extends WithNumericID rather
   * than WithUUID.
   */
  public static final ScriptLanguage ScriptLanguage = register(new ScriptLanguage(), 2043, null, null);
  public static class ScriptLanguage extends WithNumericID<ScriptLanguage> {}

  public static final SyncQueue SyncQueue = register(new SyncQueue(), 2044, "LSW_UCA_SYNC_QUEUE", "com.alvilin.client.persistence.SyncQueueFactory");
  public static class SyncQueue extends WithNumericID<SyncQueue> {}

  public static final UCABlackout UCABlackout = register(new UCABlackout(), 2045, "LSW_UCA_BLACKOUT", "com.alvilin.client.persistence.UnderCoverAgentBlackoutFactory");
  public static class UCABlackout extends WithUUID<UCABlackout> {}

  public static final UCAParam UCAParam = register(new UCAParam(), 2046, "LSW_UCA_PARM", null);
  public static class UCAParam extends WithUUID<UCAParam> {}

  public static final ProviderUser ProviderUser = register(new ProviderUser(), 2047, "LSW_USR", "com.alvilin.client.persistence.ProviderUserFactory");
  public static class ProviderUser extends WithNumericID<ProviderUser> {}

  /**
   * User (2048) and Perf.User (4013) both name the table "LSW_USR_XREF". They remain separate
   * types, with different ids and the names "User" and "Perf.User".
   */
  public static final User User = register(new User(), 2048, "LSW_USR_XREF", "com.alvilin.client.persistence.UserFactory");
  public static class User extends WithNumericID<User> {}

  public static final UserAttribute UserAttribute = register(new UserAttribute(), 2049, "LSW_USR_ATTR", "com.alvilin.client.persistence.UserAttributeFactory");
  public static class UserAttribute extends WithNumericID<UserAttribute> {}

  public static final UserAttributeDefinitionValue UserAttributeDefinitionValue = register(new UserAttributeDefinitionValue(), 2050, "LSW_USER_ATTR_DEF_VALUES", null);
  public static class UserAttributeDefinitionValue extends WithUUID<UserAttributeDefinitionValue> {}

  public static final WebServiceOperation WebServiceOperation = register(new WebServiceOperation(), 2052, "LSW_WEB_SERVICE_OP", null);
  public static class WebServiceOperation extends WithUUID<WebServiceOperation> {}

  public static final ParameterMapping ParameterMapping = register(new ParameterMapping(), 2054, "LSW_PARAMETER_MAPPING", null);
  public static class ParameterMapping extends WithUUID<ParameterMapping> {}

  public static final ProcessParameter ProcessParameter = register(new ProcessParameter(), 2055, "LSW_PROCESS_PARAMETER", null);
  public static class ProcessParameter extends WithUUID<ProcessParameter> {}

  public static final ProcessVariable ProcessVariable = register(new ProcessVariable(), 2056, "LSW_PROCESS_VARIABLE", null);
  public static class ProcessVariable extends WithUUID<ProcessVariable> {}

  public static final ProcessGlobalVariableLink ProcessGlobalVariableLink = register(new ProcessGlobalVariableLink(), 2057, null, null);
  public static class ProcessGlobalVariableLink extends WithUUID<ProcessGlobalVariableLink> {}

  public static final EpvProcessLink EpvProcessLink = register(new EpvProcessLink(), 2058, "LSW_EPV_PROCESS_LINK", null);
  public static class EpvProcessLink extends WithUUID<EpvProcessLink> {}
  public static final ResourceProcessLink ResourceProcessLink = register(new ResourceProcessLink(), 2059, "LSW_RESOURCE_PROCESS_LINK", null);
  public static class ResourceProcessLink extends WithUUID<ResourceProcessLink> {}

  public static final ExternalActivityParameter ExternalActivityParameter = register(new ExternalActivityParameter(), 2060, "LSW_EXTACT_PARAMETER", null);
  public static class ExternalActivityParameter extends WithUUID<ExternalActivityParameter> {}

  public static final ExternalActivityProperty ExternalActivityProperty = register(new ExternalActivityProperty(), 2061, "LSW_EXTACT_PROPERTY", null);
  public static class ExternalActivityProperty extends WithUUID<ExternalActivityProperty> {}

  public static final Branch Branch = register(new Branch(), 2063, "LSW_BRANCH", "com.alvilin.client.persistence.BranchFactory");
  public static class Branch extends WithUUID<Branch> {}
  public static final Snapshot Snapshot = register(new Snapshot(), 2064, "LSW_SNAPSHOT", "com.alvilin.client.persistence.SnapshotFactory");
  public static class Snapshot extends WithUUID<Snapshot> {}
  public static final Deployment Deployment = register(new Deployment(), 2065, "LSW_DEPLOYMENT", "com.alvilin.client.persistence.DeploymentFactory");
  public static class Deployment extends WithUUID<Deployment> {}
  public static final Project Project = register(new Project(), 2066, "LSW_PROJECT", "com.alvilin.client.persistence.ProjectFactory");
  public static class Project extends WithUUID<Project> {}
  public static final Server Server = register(new Server(), 2068, "LSW_SERVER", "com.alvilin.client.persistence.ServerFactory");
  public static class Server extends WithUUID<Server> {}
  public static final ProjectDependency ProjectDependency = register(new ProjectDependency(), 2069, "LSW_PROJECT_DEPENDENCY", "com.alvilin.client.persistence.ProjectDependencyFactory");
  public static class ProjectDependency extends WithUUID<ProjectDependency> {}

  public static final ParameterMappingParent ParameterMappingParent = register(new ParameterMappingParent(), 2070, null, null);
  public static class ParameterMappingParent extends WithUUID<ParameterMappingParent> {}

  public static final BPDInstance BPDInstance = register(new BPDInstance(), 2072, "LSW_BPD_INSTANCE", "com.alvilin.client.persistence.BPDInstanceFactory");
  public static class BPDInstance extends WithNumericID<BPDInstance> {}
  public static final BPDInstanceData BPDInstanceData = register(new BPDInstanceData(), 2073, "LSW_BPD_INSTANCE_DATA", "com.alvilin.client.persistence.BPDInstanceDataFactory");
  public static class BPDInstanceData extends WithNumericID<BPDInstanceData> {}
  public static final UserGroup UserGroup = register(new UserGroup(), 2075, "LSW_USR_GRP_XREF", "com.alvilin.client.persistence.UserGroupFactory");
  public static class UserGroup extends WithNumericID<UserGroup> {}

  public static final Release Release = register(new Release(), 2076, "LSW_RELEASE", "com.alvilin.client.persistence.ReleaseFactory");
  public static class Release extends WithUUID<Release> {}

  public static final EnvironmentVariableValue EnvironmentVariableValue = register(new EnvironmentVariableValue(), 2077, "LSW_ENV_VAR_VAL", "com.alvilin.client.persistence.EnvironmentVariableValueFactory");
  public static class EnvironmentVariableValue extends WithNumericID<EnvironmentVariableValue> {}


  /**
   * POType.Task (2078, "Task") and Perf.Task (4002, "Perf.Task") share a table name. They differ
   * in class, id and name, so equals, fromID and fromName keep them apart.
   */
  public static final Task Task = register(new Task(), 2078, "LSW_TASK", "com.alvilin.client.persistence.TaskFactory");
  public static class Task extends WithNumericID<Task> {}

  public static final UserFavorite UserFavorite = register(new UserFavorite(), 2079, "LSW_USER_FAVORITE", "com.alvilin.client.persistence.UserFavoriteFactory");
  public static class UserFavorite extends WithUUID<UserFavorite> {}

  /**
   * The table is "LSW_FILE". Table names do not follow class names, so obtain them through
   * getTableName rather than deriving them.
   */
  public static final TaskAttachment TaskAttachment = register(new TaskAttachment(), 2080, "LSW_FILE", "com.alvilin.client.persistence.TaskAttachmentFactory");
  public static class TaskAttachment extends WithNumericID<TaskAttachment> {}

  public static final TaskNarrative TaskNarrative = register(new TaskNarrative(), 2081, "LSW_TASK_NARR", "com.alvilin.client.persistence.TaskNarrativeFactory");
  public static class TaskNarrative extends WithNumericID<TaskNarrative> {}

  public static final TaskSendToList TaskSendToList = register(new TaskSendToList(), 2082, "LSW_TASK_ADDR", "com.alvilin.client.persistence.TaskSendToListFactory");
  public static class TaskSendToList extends WithNumericID<TaskSendToList> {}

  public static final TaskExecutionContext TaskExecutionContext = register(new TaskExecutionContext(), 2084, "LSW_TASK_EXECUTION_CONTEXT", "com.alvilin.client.persistence.TaskExecutionContextFactory");
  public static class TaskExecutionContext extends WithNumericID<TaskExecutionContext> {}

  public static final TaskInfopathFormData TaskInfopathFormData = register(new TaskInfopathFormData(), 2085, "LSW_TASK_IPF_DATA", "com.alvilin.client.persistence.TaskInfopathFormDataFactory");
  public static class TaskInfopathFormData extends WithNumericID<TaskInfopathFormData> {}

  public static final ExternalTaskData ExternalTaskData = register(new ExternalTaskData(), 2086, "LSW_TASK_EXTACT_DATA", "com.alvilin.client.persistence.ExternalTaskDataFactory");
  public static class ExternalTaskData extends WithNumericID<ExternalTaskData> {}

  public static final UserAssume UserAssume = register(new UserAssume(), 2087, "LSW_USR_ASSUME", "com.alvilin.client.persistence.UserAssumeFactory");
  public static class UserAssume extends WithNumericID<UserAssume> {}

  public static final BPDNotification BPDNotification = register(new BPDNotification(), 2089, "LSW_BPD_NOTIFICATION", "com.alvilin.client.persistence.BPDNotificationPOFactory");
  public static class BPDNotification extends WithNumericID<BPDNotification> {}

  public static final DependencyPath DependencyPath = register(new DependencyPath(), 2090, "LSW_DEP_PATH", null);
  public static class DependencyPath extends WithNumericID<DependencyPath> {}

  public static final POReference POReference = register(new POReference(), 2091, "LSW_PO_REFERENCE", null);
  public static class POReference extends WithUUID<POReference> {}

  /**
   * Exportable under "environmentDefault" with external name "EnvironmentDefault", but it has no
   * factory. fromExportName needs the export form, while fromName needs
   * "EnvironmentVariableDefault".
   */
  public static final EnvironmentVariableDefault EnvironmentVariableDefault = register(new EnvironmentVariableDefault(), 2092, "LSW_ENV_VAR_DEFAULT", "environmentDefault", "EnvironmentDefault", null);
  public static class EnvironmentVariableDefault extends WithUUID<EnvironmentVariableDefault> {}
  
  public static final EnvironmentType EnvironmentType = register(new EnvironmentType(), 2093, "LSW_ENV_TYPE", "com.alvilin.client.persistence.EnvironmentTypeFactory");
  public static class EnvironmentType extends WithNumericID<EnvironmentType> {}

  /**
   * Has export names and a factory but no IsLibraryItem marker, so isExportable is true and
   * isLibraryItem is false.
   */
  public static final EnvironmentVariable EnvironmentVariable = register(new EnvironmentVariable(), 2094, "LSW_ENV_VAR", "environmentVariable", "EnvironmentVariable", "com.alvilin.client.persistence.EnvironmentVariableFactory");
  public static class EnvironmentVariable extends WithUUID<EnvironmentVariable> {}

  public static final RTReference RTReference = register(new RTReference(), 2095, "LSW_RT_REFERENCE", null);
  public static class RTReference extends WithNumericID<RTReference> {}

  public static final RepositoryHistory RepositoryHistory = register(new RepositoryHistory(), 2096, "LSW_REPOSITORY_HISTORY", "com.alvilin.client.persistence.RepositoryHistoryFactory");
  public static class RepositoryHistory extends WithUUID<RepositoryHistory> {}

  public static final TimePeriod TimePeriod = register(new TimePeriod(), 2097, "LSW_TIME_PERIOD", "com.alvilin.client.persistence.TimePeriodFactory");
  public static class TimePeriod extends WithNumericID<TimePeriod> {}

  public static final TimeSchedule TimeSchedule = register(new TimeSchedule(), 2098, "LSW_TIME_SCHEDULE", "com.alvilin.client.persistence.TimeScheduleFactory");
  public static class TimeSchedule extends WithNumericID<TimeSchedule> {}

  public static final HolidaySchedule HolidaySchedule = register(new HolidaySchedule(), 2099, "LSW_HOLIDAY_SCHEDULE", "com.alvilin.client.persistence.HolidayScheduleFactory");
  public static class HolidaySchedule extends WithNumericID<HolidaySchedule> {}

  public static final TWAclEntry TWAclEntry = register(new TWAclEntry(), 2100, "LSW_ACL_ENTRY", "com.alvilin.client.persistence.TWAclEntryFactory");
  public static class TWAclEntry extends WithNumericID<TWAclEntry> {}

  public static final SmartFolder SmartFolder = register(new SmartFolder(), 2101, "LSW_SMART_FOLDER", "com.alvilin.client.persistence.SmartFolderFactory");
  public static class SmartFolder extends WithNumericID<SmartFolder> {}

  public static final ReportDatasourceServiceLink ReportDatasourceServiceLink = register(new ReportDatasourceServiceLink(), 2102, "LSW_REPORT_DATASOURCE_SRV_LINK", null);
  public static class ReportDatasourceServiceLink extends WithUUID<ReportDatasourceServiceLink> {}

  public static final Installation Installation = register(new Installation(), 2103, "LSW_INSTALLATION", "com.alvilin.client.persistence.InstallationFactory");
  public static class Installation extends WithUUID<Installation> {}

  public static final BlueprintSubscription BlueprintSubscription = register(new BlueprintSubscription(), 2104, "LSW_BLUEPRINT_SUBSCRIPTION", "com.alvilin.client.persistence.BlueprintSubscriptionFactory");
  public static class BlueprintSubscription extends WithUUID<BlueprintSubscription> {}

  /**
   * Superclass of types for objects contained within a BPD.
   *
   * @param <T> the type of the component
   *
   */
  public static class Component<T extends Component<T>> extends WithUUID<T>
  {
    /**
     * Runs in Component's static initializer, which Java triggers when the Component field below
     * first creates a Component. Coach and the other members therefore register before Component
     * itself (3000). The derived name is "Component.Coach".
     */
    public static final Coach Coach = register(new Coach(), 3003, "LSW_COACH", null);
    public static class Coach extends Component<Coach> {}
    
    public static final CoachResource CoachResource = register(new CoachResource(), 3004, "LSW_COACH_RESOURCE", null);
    /**
     * Nested in Component for its name only: it extends WithUUID, not Component. A cast through
     * the registered Component instance, which checks with isAssignableFrom, therefore rejects it.
     */
    public static class CoachResource extends WithUUID<CoachResource> {} // not exportable

    public static final CoachButton CoachButton = register(new CoachButton(), 3005, "LSW_COACH_BUTTON", null);
    public static class CoachButton extends WithUUID<CoachButton> {} // not exportable

    /**
     * Inside Component and its subclasses, the simple name Exception refers to this nested class,
     * not java.lang.Exception. Its derived name is "Component.Exception".
     */
    public static final Exception Exception = register(new Exception(), 3007, "LSW_EXCEPTION", null);
    public static class Exception extends Component<Exception> {}
    
    public static final ExitPoint ExitPoint = register(new ExitPoint(), 3008, "LSW_EXIT_POINT", null);
    public static class ExitPoint extends Component<ExitPoint> {}
    
    public static final InvokeUCA InvokeUCA = register(new InvokeUCA(), 3009, "LSW_INVOKE_UCA", null);
    public static class InvokeUCA extends Component<InvokeUCA> {}
    
    public static final Step Step = register(new Step(), 3010, "LSW_STEP", null);
    public static class Step extends Component<Step> {}
    
    public static final Script Script = register(new Script(), 3011, "LSW_SCRIPT", null);
    public static class Script extends Component<Script> {}
    
    public static final SubProcess SubProcess = register(new SubProcess(), 3012, "LSW_SUBPROCESS", null);
    public static class SubProcess extends Component<SubProcess> {}
    
    public static final Switch Switch = register(new Switch(), 3013, "LSW_SWITCH", null);
    public static class Switch extends Component<Switch> {}

    public static final SwitchCondition SwitchCondition = register(new SwitchCondition(), 3014, "LSW_SWITCH_CONDITION", null);
    /**
     * Like CoachResource, SwitchCondition extends WithUUID rather than Component, even though its
     * name is "Component.SwitchCondition".
     */
    public static class SwitchCondition extends WithUUID<SwitchCondition> {}

    public static final TaskAction TaskAction = register(new TaskAction(), 3015, "LSW_TASK_ACTION", null);
    public static class TaskAction extends Component<TaskAction> {}
    
    public static final TaskSender TaskSender = register(new TaskSender(), 3016, "LSW_TASK_SENDER", null);
    public static class TaskSender extends Component<TaskSender> {}

    public static final TaskSenderExcludedVar TaskSenderExcludedVar = register(new TaskSenderExcludedVar(), 3017, "LSW_TASK_SENDER_EXVAR", null);
    public static class TaskSenderExcludedVar extends WithUUID<TaskSenderExcludedVar> {}

    public static final TaskSenderAddr TaskSenderAddr = register(new TaskSenderAddr(), 3018, "LSW_TASK_SENDER_ADDR", null);
    public static class TaskSenderAddr extends WithUUID<TaskSenderAddr> {}

    public static final TaskSenderFile TaskSenderFile = register(new TaskSenderFile(), 3019, "LSW_TASK_SENDER_FILE", null);
    public static class TaskSenderFile extends WithUUID<TaskSenderFile> {}

    /**
     * Component.TrackingPoint (3020) is a Component subclass and is distinct from the top-level
     * TrackingPoint at id 16.
     */
    public static final TrackingPoint TrackingPoint = register(new TrackingPoint(), 3020, "LSW_TRACKING_POINT", null);
    public static class TrackingPoint extends Component<TrackingPoint> {}
    
    public static final TrackedVariableUse TrackedVariableUse = register(new TrackedVariableUse(), 3021, "LSW_TRACKED_VARIABLE_USE", null);
    public static class TrackedVariableUse extends WithUUID<TrackedVariableUse> {}
    
    public static final JavaConnector JavaConnector = register(new JavaConnector(), 3022, "LSW_JAVA_CONNECTOR", null);
    public static class JavaConnector extends Component<JavaConnector> {}

    public static final WSConnector WSConnector = register(new WSConnector(), 3023, "LSW_WS_CONNECTOR", null);
    public static class WSConnector extends Component<WSConnector> {}
  }
  /**
   * Creating a Component here first initializes the Component class, which registers every nested
   * type from 3003 up. Only then is this instance registered under id 3000 and name "Component".
   * Calling cast on it accepts any reference whose type's class is a Component subclass.
   */
  public static Component Component = register(new Component(), 3000, null, null);

  /**
   * Superclass for all Perf subproject types;
   */
  public static class Perf<T extends Perf<T>> extends WithNumericID<T>
  {
    /**
     * Registered when Perf initializes, which the bootstrapPerf field below forces during POType's
     * own initialization. Without that read, Perf's types would be missing from the maps until
     * some code touched Perf, and fromID(4000) would throw before then.
     */
    public static final SystemDefinition SystemDefinition = register(
        new SystemDefinition(),
        4000,
        "LSW_SYSTEM",
        "com.alvilin.client.persistence.tracking.SystemDefinitionFactory");
    public static class SystemDefinition extends Perf<SystemDefinition> {}
    
    /**
     * Perf.Task has the derived name "Perf.Task" and names a factory class of its own, separate
     * from POType.Task's.
     */
    public static final Task Task = register(
        new Task(),
        4002,
        "LSW_TASK",
        "com.alvilin.client.persistence.tracking.TaskFactory");
    public static class Task extends Perf<Task> {}
    
    public static final TrackedField TrackedField = register(new TrackedField(), 4003, "LSW_TRACKED_FIELD", null);
    public static class TrackedField extends Perf<TrackedField> {}
    
    public static final TrackedFieldUse TrackedFieldUse = register(new TrackedFieldUse(), 4004, "LSW_TRACKED_FIELD_USE", null);
    public static class TrackedFieldUse extends Perf<TrackedFieldUse> {}
    
    /**
     * No table and no factory, so isDeleted is true.
     */
    public static final TrackedValue TrackedValue = register(new TrackedValue(), 4005, null, null);
    public static class TrackedValue extends Perf<TrackedValue> {}
    
    public static final TrackingGroup TrackingGroup = register(
        new TrackingGroup(),
        4006,
        "LSW_TRACKING_GROUP",
        "com.alvilin.client.persistence.tracking.TrackingGroupFactory");
    public static class TrackingGroup extends Perf<TrackingGroup> {}
    
    public static final TrackingPoint TrackingPoint = register(
        new TrackingPoint(),
        4007,
        "LSW_TRACKING_POINT",
        "com.alvilin.client.persistence.tracking.TrackingPointFactory");
    public static class TrackingPoint extends Perf<TrackingPoint> {}
    
    public static final TrackingPointValue TrackingPointValue = register(
        new TrackingPointValue(),
        4008,
        "LSW_TRACKING_POINT_VALUE",
        "com.alvilin.client.persistence.tracking.TrackingPointValueFactory");
    public static class TrackingPointValue extends Perf<TrackingPointValue> {}
    
    public static final TimingIntervalValue TimingIntervalValue = register(
        new TimingIntervalValue(),
        4009,
        "LSW_TIMING_INTERVAL_VALUE",
        "com.alvilin.client.persistence.tracking.TimingIntervalValueFactory");
    public static class TimingIntervalValue extends Perf<TimingIntervalValue> {}
    
    /**
     * Perf.TimingIntervalBound (4010) shares its table name with the top-level TimingIntervalBound
     * (2020) and is registered without a factory.
     */
    public static final TimingIntervalBound TimingIntervalBound = register(new TimingIntervalBound(), 4010, "LSW_TIMING_INTERVAL_BOUND", null);
    public static class TimingIntervalBound extends Perf<TimingIntervalBound> {}
    
    public static final TimingInterval TimingInterval = register(
        new TimingInterval(),
        4011,
        "LSW_TIMING_INTERVAL",
        "com.alvilin.client.persistence.tracking.TimingIntervalFactory");
    public static class TimingInterval extends Perf<TimingInterval> {}
    
    public static final LoadTrace LoadTrace = register(
        new LoadTrace(),
        4012,
        "LSW_LOAD_TRACE",
        "com.alvilin.client.persistence.tracking.LoadTraceFactory");
    public static class LoadTrace extends Perf<LoadTrace> {}
    
    public static final User User = register(new User(), 4013, "LSW_USR_XREF", null);
    public static class User extends Perf<User> {}
    
    public static final Table Table = register(new Table(), 4014, "LSW_TABLE", "com.alvilin.client.persistence.tracking.TableFactory");
    public static class Table extends Perf<Table> {}
    
    public static final Column Column = register(new Column(), 4015, "LSW_COLUMN", null);
    public static class Column extends Perf<Column> {}
    
    public static final View View = register(new View(), 4016, "LSW_VIEW", "com.alvilin.client.persistence.tracking.ViewFactory");
    public static class View extends Perf<View> {}
    
    /**
     * Named "Perf.Snapshot", but it extends WithUUID rather than Perf, so unlike its siblings it
     * is not a WithNumericID. It is also separate from the top-level Snapshot (2064).
     */
    public static final Snapshot Snapshot = register(new Snapshot(), 4017, "LSW_SNAPSHOT", "com.alvilin.client.persistence.tracking.SnapshotFactory");
    public static class Snapshot extends WithUUID<Snapshot> {}
  }

  /**
   * Reading Perf.SystemDefinition is a non-constant static field access, so Java initializes Perf
   * right here and registers every type declared in its body during POType's initialization.
   */
  private static Perf.SystemDefinition bootstrapPerf = Perf.SystemDefinition;

  /**
   * Type for the database repository.
   */
  public static final Repository Repository = register(new Repository(), 5000, null, null);
  /**
   * Registered last, after the forced Perf initialization. With no table, export or factory, it
   * reports isDeleted true.
   */
  public static class Repository extends WithUUID<Repository> {}

  /***  END OF POType DECLARATIONS *****/

  private transient int id;
  /**
   * These fields are transient because writeReplace writes only the id and readResolve returns the
   * registered instance, whose fields are already set. register derives the name from the class
   * name, e.g. "Component.Coach", and toString, name() and compareTo all use it.
   */
  private transient String name;
  /**
   * Null marks a non-exportable type; isExportable, getExportName and the exportNameToType entry
   * all depend on it.
   */
  private transient String exportName;
  /**
   * For every type registered here this is null exactly when exportName is null, because each
   * registration passes both or neither.
   */
  private transient String externalTypeName;
  /**
   * Null makes isDeleted true and getTableName throw. Several types share one table name.
   */
  private transient String tableName;
  /**
   * The only attribute with a public setter, so it can change after registration. It is null for
   * types registered without a factory.
   */
  private transient String factoryName;

  /**
   * Adds no members; it only groups types, and code tells the two families apart with instanceof.
   * Every Perf type except Perf.Snapshot descends from it.
   */
  public static class WithNumericID<T extends WithNumericID<T>> extends POType<T>
  {
    /**
     * Public, unlike POType's private constructor, which it reaches through the implicit super()
     * call; subclasses in this file chain through it.
     */
    public WithNumericID()
    {
    }
  }

  /**
   * Same shape as WithNumericID. Most types, including every Component subclass, extend it.
   */
  public static class WithUUID<T extends WithUUID<T>> extends POType<T>
  {
    public WithUUID()
    {
    }
  }
  /**
   * Overload for types that are not exported. Because it passes null for both export and external
   * type name, isExportable is false for every type registered this way.
   */
  private static <X extends POType> X register(X type, int id, String tableName, String factoryName)
  {
    // Delegates with the export and external names both null.
    return register(type, id, tableName, null, null, factoryName);
  }

  /**
   * Called once per type from the static initializers. It fills in the instance, files it in the
   * maps, and returns the same object, so each static final field holds the registered singleton.
   */
  private static <X extends POType> X register(X type, int id, String tableName, String exportName, String externalTypeName, String factoryName)
  {
    try
    {
      // Derives the name from the binary class name. For "...common.POType$Component$Coach", it
      // keeps the text after "POType$" (seven characters), giving "Component$Coach"; for
      // "...POType$TWProcess" it gives "TWProcess".
      String className = type.getClass().getName();
      String name = className.substring(className.lastIndexOf("POType$")+7);
      // Replaces the remaining "$" separators with dots, so "Component$Coach" becomes
      // "Component.Coach".
      name = name.replace("$", ".");
      // private setters are only reachable through POType itself
      ((POType)type).setName(name);
      ((POType)type).setId(id);
      ((POType)type).setTableName(tableName);
      ((POType)type).setExportName(exportName);
      ((POType)type).setExternalTypeName(externalTypeName);
      // setFactoryName is public, so unlike the private setters above it needs no cast.
      type.setFactoryName(factoryName);

      // A duplicate id stops registration before any map is written. Because this runs inside a
      // static initializer, the exception fails initialization of the enclosing class, and the
      // setters above have already run on the rejected instance.
      if (idToType.containsKey(id))
      {
        throw new IllegalStateException("Duplicate POType id "+id);
      }
      idToType.put(id, type);
      // Not checked for duplicates: names come from class names, which are unique, so a collision
      // could arise only if one class were registered twice.
      nameToType.put(name, type);
      // Only exportable types enter exportNameToType, which is why fromExportName rejects every
      // four-argument registration.
      if (exportName != null)
      {
        exportNameToType.put(exportName, type);
      }
      return type;
    }
    catch(RuntimeException e)
    {
      // Logged before rethrowing because the failure happens during static initialization, where
      // callers see it wrapped in an initialization error rather than at a normal call site.
      log.error("register", e);
      throw e;
    }
  }

  /**
   * Returns every registered type once per id, built by CollectionsFactory from the id map's
   * values, in that map's iteration order. This includes Unknown, Component and the Component and
   * Perf members, but not WithUUID, WithNumericID, Perf or Any, which are never registered.
   */
  public static List<POType> allTypes()
  {
    return CollectionsFactory.newArrayList(idToType.values());
  }

  /**
   * Maps an export tag back to its type, e.g. "process" to TWProcess or "environmentDefault" to
   * EnvironmentVariableDefault. Any name never registered, including every non-exportable type's
   * class name, throws IllegalArgumentException rather than returning null.
   */
  public static POType fromExportName(String exportName)
  {
    POType rc = exportNameToType.get(exportName);
    if (rc == null)
    {
      throw new IllegalArgumentException("Unknown export name: '"+exportName+"'");
    }
    return rc;
  }

  /**
   * Expects the derived, dotted name: "Coach" is unknown and throws, while "Component.Coach"
   * resolves.
   */
  public static POType fromName(String name)
  {
      POType rc = nameToType.get(name);
      if (rc == null)
      {
        throw new IllegalArgumentException("Unknown type name: '"+name+"'");
      }
    return rc;
  }

  /**
   * The inverse of getId for registered types: fromID(1) is TWProcess and fromID(3000) is
   * Component. Ids with no type throw IllegalArgumentException.
   */
  public static POType fromID(int id)
  {
    POType rc = idToType.get(id);
    if (rc == null)
    {
      throw new IllegalArgumentException("Unknown type id: '"+id+"'");
    }
    return rc;
  }

  /**
   * Null maps to null, so a nullable column value round-trips. Any other value goes through fromID
   * and throws if unregistered, e.g. 5, under which no type is registered.
   */
  public static POType fromDBValue(Integer value)
  {
    if (value == null)
    {
      return null;
    }
    return fromID(value);
  }

  /**
   * The inverse of fromDBValue: null gives null, otherwise the boxed id, so
   * fromDBValue(getDBValue(t)) returns t for each registered t.
   */
  public static Integer getDBValue(POType type)
  {
    if (type != null)
    {
      return type.getId();
    }
    return null;
  }

  /**
   * Private, so every direct subclass must be nested in POType. WithNumericID and WithUUID call it
   * and expose public constructors of their own.
   */
  private POType()
  {
  }



  /**
   * These private setters are called only from register, once each per instance during class
   * initialization.
   */
  private void setName(String name)
  {
    this.name = name;
  }

  private void setId(int id)
  {
    this.id = id;
  }

  private void setExportName(String exportName)
  {
    this.exportName = exportName;
  }

  private void setExternalTypeName(String externalTypeName)
  {
    this.externalTypeName = externalTypeName;
  }

  private void setTableName(String tableName)
  {
    this.tableName = tableName;
  }

  /**
   * Sets the name of the factory class for this type.
   *
   * @param factoryName
   */
  public void setFactoryName(String factoryName)
  {
    // register stores one instance shared by all callers, so a change here is seen everywhere. The
    // value is transient, so a deserialized reference sees whatever the registered instance in the
    // reading JVM holds.
    this.factoryName = factoryName;
  }

  /**
   * Written in place of any POType. It carries only the numeric id, so the stream does not depend
   * on the subclass's transient fields.
   */
  private static class SerializedForm implements Serializable
  {
    private static final long serialVersionUID = 1L;

    /**
     * The only state a serialized POType carries.
     */
    private final int id;

    private SerializedForm(int id)
    {
      this.id = id;
    }

    int getId()
    {
      return id;
    }

    /**
     * Called by deserialization after the id is read. Returning the registered instance makes a
     * deserialized type identical to the local constant; an id unknown on the reading side makes
     * the read fail with fromID's IllegalArgumentException.
     */
    protected Object readResolve() throws ObjectStreamException
    {
      return fromID(id);
    }
  }

  /**
   * Builds the object that writeReplace hands to serialization.
   */
  private static SerializedForm getSerializedForm(int id)
  {
    return new SerializedForm(id);
  }

  /**
   * Protected, so every nested subclass inherits it and serialization finds it when writing any of
   * them. For example, TWProcess writes a SerializedForm holding just 1.
   */
  protected Object writeReplace() throws ObjectStreamException
  {
    return getSerializedForm(id);
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    // Compares exact runtime classes rather than using instanceof, so Component never equals
    // Component.Coach even if the ids matched. Since register creates each class once, equality
    // among registered types matches identity.
    if (o == null || getClass() != o.getClass()) return false;

    POType poType = (POType)o;

    if (id != poType.id) return false;

    return true;
  }

  /**
   * Uses the id, which equals already compares, so equal types always hash alike.
   */
  @Override
  public int hashCode()
  {
    return id;
  }

  /**
   * Returns the derived name, e.g. "Perf.Task", rather than the export or table name.
   */
  @Override
  public String toString()
  {
    return name;
  }

  /**
   * Orders by derived name, independent of ids: "BPD" sorts before "Component.Coach", which sorts
   * before "Perf.Task". Names are unique per class, so for registered types a zero result
   * coincides with equals.
   */
  @Override
  public int compareTo(POType o)
  {
    return this.name().compareTo(o.name());
  }

  /**
   * Returns the id unchanged when it is null, when its type equals this one, or when its type's
   * class is a subclass of this one. Erasure makes the generic cast unchecked, so these tests are
   * the only run-time guard. Component.cast on an id typed Component.Coach succeeds, while one
   * typed Component.CoachResource, a WithUUID subclass, throws ClassCastException.
   */
  public ID<T> cast(ID<?> id)
  {
    // The null test comes first, so getType is only called on a non-null id.
    if (id == null || equals(id.getType()) || getClass().isAssignableFrom(id.getType().getClass()))
    {
      return (ID<T>)id;
    }
    // The message uses both toStrings, ending with this type's derived name, e.g. "is not of
    // expected type TWProcess".
    throw new ClassCastException(id+" is not of expected type "+this);
  }

  /**
   * Same acceptance rule as the ID overload, applied to a Reference through its getType.
   */
  public Reference<T> cast(Reference<?> ref)
  {
    if (ref == null || equals(ref.getType()) || getClass().isAssignableFrom(ref.getType().getClass()))
    {
      return (Reference<T>)ref;
    }
    throw new ClassCastException(ref+" is not of expected type "+this);
  }

  /**
   * Same rule for BasedReference; the three overloads differ only in parameter and result types.
   */
  public BasedReference<T> cast(BasedReference<?> ref)
  {
    if (ref == null || equals(ref.getType()) || getClass().isAssignableFrom(ref.getType().getClass()))
    {
      return (BasedReference<T>)ref;
    }
    throw new ClassCastException(ref+" is not of expected type "+this);
  }


  /**
   * getName and name() return the same field; compareTo uses name().
   */
  public String getName()
  {
    return name;
  }

  public String name()
  {
    return name;
  }

  /**
   * The id written by writeReplace and returned by getDBValue, and the key under which idToType
   * holds this type.
   */
  public int getId()
  {
    return id;
  }

  /**
   * Indicates if objects of this type can be exported.
   */
  public boolean isExportable()
  {
    // For example, true for TWProcess ("process"), and false for Breakpoint and every other type
    // registered through the four-argument overload.
    return exportName != null;
  }

  /**
   * Indicates if this type has no table name.
   */
  public boolean isDeleted()
  {
    // Depends only on the table name: true for Unknown, Component, Repository, WebScript and
    // Calendar, false for TWProcess.
    return tableName == null;
  }

  /**
   * Indicate the tag names for exported objects.
   * @return the export name
   */
  public String getExportName()
  {
    // Throws rather than returning null, so callers that may hold a non-exportable type should
    // test isExportable first.
    if (exportName == null)
    {
      throw new UnsupportedOperationException("type "+name+" does not have an export name");
    }
    return exportName;
  }

  /**
   * Type name in XML external data containers.
   *
   * @return XML name
   */
  public String getExternalTypeName()
  {
    // For the types registered here this is set exactly when the export name is, so isExportable
    // also predicts whether this throws. For example, TWProcess returns "Service".
    if (externalTypeName == null)
    {
      throw new UnsupportedOperationException("type "+name+" does not have an external name");
    }
    return externalTypeName;
  }

  public boolean isLibraryItem()
  {
    // Decided by the marker interface on the class, not by any registered attribute: TWProcess and
    // GlobalVariable are library items, while WebScript and Priority are not.
    return this instanceof POType.IsLibraryItem;
  }

  public String getTableName()
  {
    // Throws exactly when isDeleted is true. The returned name need not be unique: User and
    // Perf.User both use "LSW_USR_XREF".
    if (tableName == null)
    {
      throw new UnsupportedOperationException("type "+name+" does not have a tableName");
    }
    return tableName;
  }

  /**
   * Returns the name of the factory class for this type, or
   * null if there is no factory name.
   *
   * @return the factory name
   */
  public String getFactoryName()
  {
    // For example, TWProcess returns "com.alvilin.client.persistence.TWProcessFactory" and
    // WebScript returns null.
    return factoryName;
  }


  /**
   * Type argument for a UUID id whose type is only known at run time; never registered.
   */
  public static abstract class Any extends WithUUID<Any> {}

  /**
   * Marker interface for types whose objects are library items.
   */
  public static interface IsLibraryItem
  {
  }
}
