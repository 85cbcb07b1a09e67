/*
 * Holds server-wide configuration settings as a mutable JavaBean. Each private field is read
 * through a get or is accessor and written through a set accessor that stores the argument
 * unchanged. Nested settings are kept as references to other config objects, and simple settings
 * are strings, ints or booleans. No method validates, copies, derives or combines values, so the
 * order of setter calls has no effect. A repeated call to the same setter replaces the earlier
 * value. Fields without an initializer start at the Java defaults (null, false or 0) until their
 * setter runs.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.common.XmlCatalogManagerConfig;
import com.alvilin.core.config.server.dao.DeploymentPackageDaoConfig;
import com.alvilin.core.config.server.dao.GroupGroupMemberDaoConfig;
import com.alvilin.core.config.server.dao.TwAclEntryDaoConfig;
import com.alvilin.core.config.server.dao.UserGroupMemberDaoConfig;

/**
 * No field is final or volatile and no accessor is synchronized, so an instance filled in on one
 * thread needs an outside happens-before edge, such as safe publication, before other threads read
 * it.
 */
public class ServerConfig {
	/**
	 * Every object-typed field here, this one included, stays null until its setter is called, and
	 * getters return that null as is. Callers that dereference a nested config must handle an
	 * unset section.
	 */
	private ExportImportConfig exportImport;
    private DatabasesConfig databases;
    private ExecutionLoggerConfig executionLogger;
    /**
     * Without an initializer this flag starts false, so execution context compression is off
     * unless setCompressExecutionContext(true) is called.
     */
    private boolean compressExecutionContext;
    private boolean distributedEventsEnabled;
    /**
     * Starts at 0 when never set. The class attaches no unit and no lower bound, so 0 and negative
     * values pass straight through to whatever reads it.
     */
    private int componentTransactionTimeout;
    /**
     * Both header strings start null and are returned exactly as stored, with no trimming or
     * empty-string handling.
     */
    private String replyHeader;
    private String forwardHeader;
    /**
     * The field name ends in Config but its accessors are getTransformations and
     * setTransformations, so a search for the accessor names will not find this field by name.
     */
    private TransformationsConfig transformationsConfig;
    private CacheConfig cache;
    private String jsFunctionLibrary;
    private WebServicesServerConfig webservices;
    private ExceptionRewriterConfig exceptionRewriter;
    private AttributeDefaultsConfig attributeDefaults;
    private DebugConfig debug;
    private ShowXMLMetaDataConfig showXmlMetaData;
    private WebImagesConfig webImages;
    private EventManagerMonitorConfig eventManagerMonitor;
    private SecurityConfig security;
    /**
     * The accessors getPeristentObjects and setPeristentObjects repeat this spelling, so the field
     * and both methods have to change together.
     */
    private PersistentObjectsConfig peristentObjects;
    private RepositoryConfig repository;
    private SQLWhereConfig sqlWhere;
    private ExecutionContextConfig executionContext;
    private LogWatcherConfig logWatcher;
    private AcceleratorConfig accelerator;
    private LimitsConfig limits;
    private EmailConfig email;
    private PersistenceServiceConfig persistenceService;
    private TemplateMapping templateMapping;
    /**
     * The array reference is kept exactly as passed. The getter hands back that same array, so
     * element changes made by any holder are visible through this object.
     */
    private ClassDatabaseTypeConfig[] classDatabaseType;
    /**
     * Read through getIgnoreCalendarConflict, with a get prefix, rather than an is accessor.
     * Starts false.
     */
    private boolean ignoreCalendarConflict;
    private JSMappingsConfig jsMappings;
    private BeanSerializationEngineConfig beanSerializationEngine;
    private BPDEngineConfig bpdEngine;
    private SLAProcessingConfig slaProcessing;
    private HouseKeepingConfig houseKeepingConfig;
    private TaskAttachmentLinksSql taskAttachmentLinksSql;
    private RuntimeErrorAPIConfig runtimeErrorApi;
    private String includeFileDefaultLocation;
    private PerformanceDataSQLConfig performanceDataSql;
    /**
     * Defaults to 0 when never set. Nothing here treats 0 as "no limit" or rejects it; that
     * meaning, if any, belongs to the reader.
     */
    private int maxRequestContentLength;
    private boolean useOldXmlFormat;
    private ProcessServerAnalysisConfig processServerAnalysis;
    /**
     * Starts true, so the dropdown flag is on unless explicitly turned off. It has two readers,
     * getEnablePortalDropdown and isEnablePortalDropdown, both returning this same field.
     */
    private boolean enablePortalDropdown = true;
    /**
     * The explicit false matches the Java default. Writing it out only documents the starting
     * value.
     */
    private boolean showAutologinLink = false;
    private PortalConfig portal;
    /**
     * Like dbProcessIdSql and the lock strings further down, this holds text supplied by
     * configuration. The class stores it without parsing or checking it.
     */
    private String tableLock;
    /**
     * Read through getDocumentApiConfig but written through setDocumentApi. Because the two names
     * differ, tools that pair getters and setters by property name see them as separate
     * properties.
     */
    private DocumentApiConfig documentAPI;
    /**
     * Same split naming as documentAPI: read with getBpdDocumentApiConfig, written with
     * setBpdDocumentApi.
     */
    private BpdDocumentApiConfig bpdDocumentAPIConfig;
    private DynamicGroupConfig dynamicGroup;
    private String dbProcessIdSql;
    /**
     * This flag and the three after it start true. Switching any of them off needs an explicit
     * setter call with false.
     */
    private boolean maintainUcaLastRunTime = true;
    private boolean createSentTasks = true;
    private boolean lockEventManagerTables = true;
    private boolean lockTablesForInvokeUca = true;
    /**
     * Starts false, so task category caching is off until enabled. categoryCacheRefreshInterval is
     * still kept and returned either way, since nothing here links the two fields.
     */
    private boolean cacheTaskCategories = false;
    /**
     * Defaults to 300. The class assigns it no unit and accepts any int, including 0 or negative
     * values.
     */
    private int categoryCacheRefreshInterval = 300;
    /**
     * Defaults to 10 and is returned unchanged. No bound is enforced.
     */
    private int classloaderCacheSize = 10;
    /**
     * Defaults to 1024. The setter accepts any int.
     */
    private int classloaderResourceMapSize = 1024;
    private boolean skipTaskCounts = false;
    /**
     * Defaults to 300, the same starting value as categoryCacheRefreshInterval, but the two are
     * independent fields.
     */
    private int allClassesRefreshInterval = 300;
    /**
     * Starts true, so input escaping is on unless setEscapeUserInput(false) is called.
     */
    private boolean escapeUserInput = true;
    private boolean logInstrumentationOnStartup = false;
    private String instrumentationLogDir;
    /**
     * 16 * 1024 is a constant expression folded at compile time to 16384. Each new instance starts
     * with that value until setExecutionContextBufferSize replaces it.
     */
    private int executionContextBufferSize = 16 * 1024;
    private InstrumentationsConfig instrumentations;
    /**
     * Null until set. reloadableJarLocationLoadOnlyOnce below is a separate flag that starts false
     * and is not tied to this value here.
     */
    private String reloadableJarLocation ;
    private boolean reloadableJarLocationLoadOnlyOnce = false;
    /**
     * Its setter takes a parameter named jmxConnectorUrl but stores it in this field, and
     * getJmxEnvironment returns it.
     */
    private String jmxEnvironment;
    private String jndiUrl;
    private WebserviceSecurityConfig webserviceSecurity;
    private boolean useStringBufferForCoachV1 = false;
    private WebapiConfig webapi;
    private XmlCatalogManagerConfig xmlCatalogManager;
    /**
     * Defaults to 60. The getter and setter for this field are declared far apart in the class.
     */
    private int repositoryServerInterval = 60;
    private String repositoryServerUser;
    /**
     * Held as a plain String exactly as configured. The matching Encrypted flag only records a
     * boolean, and nothing in this class encrypts or decrypts the value.
     */
    private String repositoryServerPassword;
    /**
     * Starts false. It is stored and returned independently of the password field, so keeping the
     * two consistent is up to whoever calls the setters.
     */
    private boolean repositoryServerPasswordEncrypted;
    private String repositoryServerDesignatedUser;
    private String repositoryServerDesignatedPassword;
    /**
     * Starts false. It is independent of repositoryServerPasswordEncrypted, so each password
     * carries its own flag.
     */
    private boolean repositoryServerDesignatedPasswordEncrypted;
    private String repositoryServerUrl;
    private String serverDescription;
    private String serverName;
    private String serverHost;
    /**
     * Defaults to 0 when never set. No port range is checked.
     */
    private int serverPort;
    /**
     * Defaults to 0. The setter accepts any int, including negative values.
     */
    private int ldapTransientCacheMinutesToLive;
    private RuntimeConfig runtime;
    private ManagedAssetConfig managedAssetConfig;
    private String environmentType;
	private DefaultWorkScheduleConfig defaultWorkSchedule;
	private GroupGroupMemberDaoConfig groupGroupMemberDao;
	private UserGroupMemberDaoConfig userGroupMemberDao;
	private TwAclEntryDaoConfig twAclEntryDao;
	private DeploymentPackageDaoConfig deploymentPackageDao;
	/**
	 * This string and the four after it start null and are stored and returned unchanged. The
	 * class never runs or checks them.
	 */
	private String lockCreate;
	private String lockAcquire;
	private String lockDelete;
	private String acquireInstallationLock;
	private String selectInstallationStatus;
	/**
	 * Exposed through getConnection and setConnection, not through names that match the field.
	 */
	private ConnectionConfig connectionConfig;
	private String processCenterInstallGroup;
	private PasswordSecurity passwordSecurity;

    /**
     * Returns 16384 on a fresh instance, unless a setter call has replaced it.
     */
    public int getExecutionContextBufferSize() {
        return executionContextBufferSize;
    }

    /**
     * Any int is accepted, including 0 or negative values. No minimum or rounding is applied.
     */
    public void setExecutionContextBufferSize(int executionContextBufferSize) {
        this.executionContextBufferSize = executionContextBufferSize;
    }

    public String getInstrumentationLogDir() {
		return instrumentationLogDir;
	}

	/**
	 * The parameter name differs from the field it writes. The value goes into
	 * instrumentationLogDir.
	 */
	public void setInstrumentationLogDir(String instrumentationDir) {
		this.instrumentationLogDir = instrumentationDir;
	}

	/**
	 * Uses a get prefix on a boolean. Returns false on a fresh instance.
	 */
	public boolean getLogInstrumentationOnStartup() {
		return logInstrumentationOnStartup;
	}

	public void setLogInstrumentationOnStartup(boolean logInstrumentationOnStartup) {
		this.logInstrumentationOnStartup = logInstrumentationOnStartup;
	}

	public ExportImportConfig getExportImport() {
		return exportImport;
	}

	public void setExportImport(ExportImportConfig exportImport) {
		this.exportImport = exportImport;
	}

    public DatabasesConfig getDatabases() {
        return databases;
    }

    public void setDatabases(DatabasesConfig databases) {
        this.databases = databases;
    }

    public ExecutionLoggerConfig getExecutionLogger() {
        return executionLogger;
    }

    public void setExecutionLogger(ExecutionLoggerConfig executionLogger) {
        this.executionLogger = executionLogger;
    }

    /**
     * Returns false on a fresh instance, because the field has no initializer.
     */
    public boolean isCompressExecutionContext() {
        return compressExecutionContext;
    }

    public void setCompressExecutionContext(boolean compressExecutionContext) {
        this.compressExecutionContext = compressExecutionContext;
    }

    public boolean isDistributedEventsEnabled() {
        return distributedEventsEnabled;
    }

    public void setDistributedEventsEnabled(boolean distributedEventsEnabled) {
        this.distributedEventsEnabled = distributedEventsEnabled;
    }

    public int getComponentTransactionTimeout() {
        return componentTransactionTimeout;
    }

    public void setComponentTransactionTimeout(int componentTransactionTimeout) {
        this.componentTransactionTimeout = componentTransactionTimeout;
    }

    public String getReplyHeader() {
        return replyHeader;
    }

    public void setReplyHeader(String replyHeader) {
        this.replyHeader = replyHeader;
    }

    public String getForwardHeader() {
        return forwardHeader;
    }

    public void setForwardHeader(String forwardHeader) {
        this.forwardHeader = forwardHeader;
    }

    public TransformationsConfig getTransformations() {
        return transformationsConfig;
    }

    public void setTransformations(TransformationsConfig transformationsConfig) {
        this.transformationsConfig = transformationsConfig;
    }

    public CacheConfig getCache() {
        return cache;
    }

    public void setCache(CacheConfig cache) {
        this.cache = cache;
    }

    public String getJsFunctionLibrary() {
        return jsFunctionLibrary;
    }

    public void setJsFunctionLibrary(String jsFunctionLibrary) {
        this.jsFunctionLibrary = jsFunctionLibrary;
    }

    public WebServicesServerConfig getWebservices() {
        return webservices;
    }

    public void setWebservices(WebServicesServerConfig webservices) {
        this.webservices = webservices;
    }

    public ExceptionRewriterConfig getExceptionRewriter() {
        return exceptionRewriter;
    }

    public void setExceptionRewriter(ExceptionRewriterConfig exceptionRewriter) {
        this.exceptionRewriter = exceptionRewriter;
    }

    public AttributeDefaultsConfig getAttributeDefaults() {
        return attributeDefaults;
    }

    public void setAttributeDefaults(AttributeDefaultsConfig attributeDefaults) {
        this.attributeDefaults = attributeDefaults;
    }

    public DebugConfig getDebug() {
        return debug;
    }

    public void setDebug(DebugConfig debug) {
        this.debug = debug;
    }

    public ShowXMLMetaDataConfig getShowXmlMetaData() {
        return showXmlMetaData;
    }

    public void setShowXmlMetaData(ShowXMLMetaDataConfig showXmlMetaData) {
        this.showXmlMetaData = showXmlMetaData;
    }

    public WebImagesConfig getWebImages() {
        return webImages;
    }

    public void setWebImages(WebImagesConfig webImages) {
        this.webImages = webImages;
    }

    public EventManagerMonitorConfig getEventManagerMonitor() {
        return eventManagerMonitor;
    }

    public void setEventManagerMonitor(EventManagerMonitorConfig eventManagerMonitor) {
        this.eventManagerMonitor = eventManagerMonitor;
    }

    public SecurityConfig getSecurity() {
        return security;
    }

    public void setSecurity(SecurityConfig security) {
        this.security = security;
    }

    public PersistentObjectsConfig getPeristentObjects() {
        return peristentObjects;
    }

    public void setPeristentObjects(PersistentObjectsConfig peristentObjects) {
        this.peristentObjects = peristentObjects;
    }

    public RepositoryConfig getRepository() {
        return repository;
    }

    public void setRepository(RepositoryConfig repository) {
        this.repository = repository;
    }

    public SQLWhereConfig getSqlWhere() {
        return sqlWhere;
    }

    public void setSqlWhere(SQLWhereConfig sqlWhere) {
        this.sqlWhere = sqlWhere;
    }

    public ExecutionContextConfig getExecutionContext() {
        return executionContext;
    }

    public void setExecutionContext(ExecutionContextConfig executionContext) {
        this.executionContext = executionContext;
    }

    public LogWatcherConfig getLogWatcher() {
        return logWatcher;
    }

    public void setLogWatcher(LogWatcherConfig logWatcher) {
        this.logWatcher = logWatcher;
    }

    public AcceleratorConfig getAccelerator() {
        return accelerator;
    }

    public void setAccelerator(AcceleratorConfig accelerator) {
        this.accelerator = accelerator;
    }

    public LimitsConfig getLimits() {
        return limits;
    }

    public void setLimits(LimitsConfig limits) {
        this.limits = limits;
    }

    public EmailConfig getEmail() {
        return email;
    }

    public void setEmail(EmailConfig email) {
        this.email = email;
    }

    public PersistenceServiceConfig getPersistenceService() {
        return persistenceService;
    }

    public void setPersistenceService(PersistenceServiceConfig persistenceService) {
        this.persistenceService = persistenceService;
    }

    public TemplateMapping getTemplateMapping() {
        return templateMapping;
    }

    public void setTemplateMapping(TemplateMapping templateMapping) {
        this.templateMapping = templateMapping;
    }

    /**
     * Returns the stored array itself, or null if setClassDatabaseType was never called or was
     * given null.
     */
    public ClassDatabaseTypeConfig[] getClassDatabaseType() {
        return classDatabaseType;
    }

    /**
     * Stores the caller's array reference directly. Later changes to that array by the caller show
     * up through getClassDatabaseType.
     */
    public void setClassDatabaseType(ClassDatabaseTypeConfig[] classDatabaseType) {
        this.classDatabaseType = classDatabaseType;
    }

    public boolean getIgnoreCalendarConflict() {
        return ignoreCalendarConflict;
    }

    public void setIgnoreCalendarConflict(boolean ignoreCalendarConflict) {
        this.ignoreCalendarConflict = ignoreCalendarConflict;
    }

    public JSMappingsConfig getJsMappings() {
        return jsMappings;
    }

    public void setJsMappings(JSMappingsConfig jsMappings) {
        this.jsMappings = jsMappings;
    }

    public BeanSerializationEngineConfig getBeanSerializationEngine() {
        return beanSerializationEngine;
    }

    public void setBeanSerializationEngine(BeanSerializationEngineConfig beanSerializationEngine) {
        this.beanSerializationEngine = beanSerializationEngine;
    }

    public String getIncludeFileDefaultLocation() {
        return includeFileDefaultLocation;
    }

    public void setIncludeFileDefaultLocation(String includeFileDefaultLocation) {
        this.includeFileDefaultLocation = includeFileDefaultLocation;
    }

    public PerformanceDataSQLConfig getPerformanceDataSql() {
        return performanceDataSql;
    }

    public void setPerformanceDataSql(PerformanceDataSQLConfig performanceDataSql) {
        this.performanceDataSql = performanceDataSql;
    }

	public BPDEngineConfig getBpdEngine() {
		return bpdEngine;
	}

	public void setBpdEngine(BPDEngineConfig bpdEngine) {
		this.bpdEngine = bpdEngine;
	}

	public SLAProcessingConfig getSlaProcessing() {
		return slaProcessing;
	}

	public void setSlaProcessing(SLAProcessingConfig slaProcessing) {
		this.slaProcessing = slaProcessing;
	}

    public int getMaxRequestContentLength() {
        return maxRequestContentLength;
    }

    public void setMaxRequestContentLength(int maxRequestContentLength) {
        this.maxRequestContentLength = maxRequestContentLength;
    }

    public boolean isUseOldXmlFormat() {
        return useOldXmlFormat;
    }

    public void setUseOldXmlFormat(boolean useOldXmlFormat) {
        this.useOldXmlFormat = useOldXmlFormat;
    }

    public ProcessServerAnalysisConfig getProcessServerAnalysis() {
        return processServerAnalysis;
    }
    public void setProcessServerAnalysis(ProcessServerAnalysisConfig processServerAnalysis) {
        this.processServerAnalysis = processServerAnalysis;
    }

	/**
	 * Returns the same field as isEnablePortalDropdown, so both readers always agree.
	 */
	public boolean getEnablePortalDropdown() {
		return enablePortalDropdown;
	}
	
	/**
	 * Same value as getEnablePortalDropdown. Either accessor can be used.
	 */
	public boolean isEnablePortalDropdown() {
		return enablePortalDropdown;
	}

	public void setEnablePortalDropdown(boolean enablePortalDropdown) {
		this.enablePortalDropdown = enablePortalDropdown;
	}

	public boolean isShowAutologinLink() {
		return showAutologinLink;
	}
	public void setShowAutologinLink(boolean showAutologinLink) {
		this.showAutologinLink = showAutologinLink;
	}

	public PortalConfig getPortal() {
		return portal;
	}

	public void setPortal(PortalConfig portal) {
		this.portal = portal;
	}


	public String getTableLock() {
		return tableLock;
	}

	public void setTableLock(String tableLock) {
		this.tableLock = tableLock;
	}

	public String getDbProcessIdSql() {
		return dbProcessIdSql;
	}

	public void setDbProcessIdSql(String dbProcessIdSql) {
		this.dbProcessIdSql = dbProcessIdSql;
	}

	public boolean isMaintainUcaLastRunTime() {
		return maintainUcaLastRunTime;
	}

	public void setMaintainUcaLastRunTime(boolean maintainUcaLastRunTime) {
		this.maintainUcaLastRunTime = maintainUcaLastRunTime;
	}

	/**
	 * @return the createSentTasks
	 */
	public boolean isCreateSentTasks() {
		return createSentTasks;
	}

	/**
	 * @param createSentTasks the createSentTasks to set
	 */
	public void setCreateSentTasks(boolean createSentTasks) {
		this.createSentTasks = createSentTasks;
	}

	/**
	 * @return the lockEventManagerTables
	 */
	public boolean isLockEventManagerTables() {
		return lockEventManagerTables;
	}

	/**
	 * @param lockEventManagerTables the lockEventManagerTables to set
	 */
	public void setLockEventManagerTables(boolean lockEventManagerTables) {
		this.lockEventManagerTables = lockEventManagerTables;
	}

	public boolean isLockTablesForInvokeUca() {
		return lockTablesForInvokeUca;
	}

	public void setLockTablesForInvokeUca(boolean lockTablesForInvokeUca) {
		this.lockTablesForInvokeUca = lockTablesForInvokeUca;
	}

	public boolean isCacheTaskCategories() {
		return cacheTaskCategories;
	}

	public void setCacheTaskCategories(boolean cacheTaskCategories) {
		this.cacheTaskCategories = cacheTaskCategories;
	}

	public int getCategoryCacheRefreshInterval() {
		return categoryCacheRefreshInterval;
	}

	public void setCategoryCacheRefreshInterval(int categoryCacheRefreshInterval) {
		this.categoryCacheRefreshInterval = categoryCacheRefreshInterval;
	}

	/**
	 * @return the classloaderCacheSize
	 */
	public int getClassloaderCacheSize() {
		return classloaderCacheSize;
	}

	/**
	 * @param classloaderCacheSize the classloaderCacheSize to set
	 */
	public void setClassloaderCacheSize(int classloaderCacheSize) {
		this.classloaderCacheSize = classloaderCacheSize;
	}

	/**
	 * @return the classloaderResourceMapSize
	 */
	public int getClassloaderResourceMapSize() {
		return classloaderResourceMapSize;
	}

	/**
	 * @param classloaderResourceMapSize the classloaderResourceMapSize to set
	 */
	public void setClassloaderResourceMapSize(int classloaderResourceMapSize) {
		this.classloaderResourceMapSize = classloaderResourceMapSize;
	}

	public boolean isSkipTaskCounts() {
		return skipTaskCounts;
	}

	public void setSkipTaskCounts(boolean skipTaskCounts) {
		this.skipTaskCounts = skipTaskCounts;
	}

	public int getAllClassesRefreshInterval() {
		return allClassesRefreshInterval;
	}

	public void setAllClassesRefreshInterval(int allClassesRefreshInterval) {
		this.allClassesRefreshInterval = allClassesRefreshInterval;
	}

    /**
     * Pairs with setDocumentApi, not with a setDocumentApiConfig.
     */
    public DocumentApiConfig getDocumentApiConfig() {
        return documentAPI;
    }

    /**
     * Writes the field read by getDocumentApiConfig.
     */
    public void setDocumentApi(DocumentApiConfig documentAPI) {
        this.documentAPI = documentAPI;
    }

    /**
     * Pairs with setBpdDocumentApi.
     */
    public BpdDocumentApiConfig getBpdDocumentApiConfig() {
        return bpdDocumentAPIConfig;
    }

    /**
     * Writes the field read by getBpdDocumentApiConfig.
     */
    public void setBpdDocumentApi(BpdDocumentApiConfig bpdDocumentAPIConfig) {
        this.bpdDocumentAPIConfig = bpdDocumentAPIConfig;
    }

    public InstrumentationsConfig getInstrumentations() {
        return instrumentations;
    }

    public void setInstrumentations(InstrumentationsConfig instrumentations) {
        this.instrumentations = instrumentations;
    }

	public String getReloadableJarLocation() {
		return reloadableJarLocation;
	}

	public void setReloadableJarLocation(String reloadableJarLocation) {
		this.reloadableJarLocation = reloadableJarLocation;
	}

	public boolean isReloadableJarLocationLoadOnlyOnce() {
		return reloadableJarLocationLoadOnlyOnce;
	}

	public void setReloadableJarLocationLoadOnlyOnce(
			boolean reloadableJarLocationLoadOnlyOnce) {
		this.reloadableJarLocationLoadOnlyOnce = reloadableJarLocationLoadOnlyOnce;
	}

	public String getJmxEnvironment() {
		return jmxEnvironment;
	}

	/**
	 * Despite the parameter name jmxConnectorUrl, the value is stored as jmxEnvironment and read
	 * back with getJmxEnvironment.
	 */
	public void setJmxEnvironment(String jmxConnectorUrl) {
		this.jmxEnvironment = jmxConnectorUrl;
	}

	public String getJndiUrl() {
		return jndiUrl;
	}

	public void setJndiUrl(String jndiUrl) {
		this.jndiUrl = jndiUrl;
	}

	public WebserviceSecurityConfig getWebserviceSecurity() {
		return webserviceSecurity;
	}

	public void setWebserviceSecurity(WebserviceSecurityConfig webserviceSecurity) {
		this.webserviceSecurity = webserviceSecurity;
	}

	public boolean isUseStringBufferForCoachV1() {
		return useStringBufferForCoachV1;
	}

	/**
	 * The single-letter parameter is the new value of useStringBufferForCoachV1, stored as is.
	 */
	public void setUseStringBufferForCoachV1(boolean b) {
		this.useStringBufferForCoachV1 = b;
	}

	public DynamicGroupConfig getDynamicGroup() {
		return dynamicGroup;
	}

	public void setDynamicGroup(DynamicGroupConfig dynamicGroup) {
		this.dynamicGroup = dynamicGroup;
	}

	public boolean isEscapeUserInput() {
		return escapeUserInput;
	}

	public void setEscapeUserInput(boolean escapeUserInput) {
		this.escapeUserInput = escapeUserInput;
	}

	public WebapiConfig getWebapi() {
		return webapi;
	}

	public void setWebapi(WebapiConfig webapi) {
		this.webapi = webapi;
	}

	public HouseKeepingConfig getHouseKeepingConfig() {
		return houseKeepingConfig;
	}

	public void setHouseKeepingConfig(HouseKeepingConfig houseKeepingConfig) {
		this.houseKeepingConfig = houseKeepingConfig;
	}

	public TaskAttachmentLinksSql getTaskAttachmentLinksSql () {
		return taskAttachmentLinksSql;
	}

	public void setTaskAttachmentLinksSql (TaskAttachmentLinksSql taskAttachmentLinksSql) {
		this.taskAttachmentLinksSql = taskAttachmentLinksSql;
	}

	public String getRepositoryServerUser() {
		return repositoryServerUser;
	}

	public void setRepositoryServerUser(String repositoryServerUser) {
		this.repositoryServerUser = repositoryServerUser;
	}

	/**
	 * Returns the stored string unchanged, whatever isRepositoryServerPasswordEncrypted reports.
	 */
	public String getRepositoryServerPassword() {
		return repositoryServerPassword;
	}

	public void setRepositoryServerPassword(String repositoryServerPassword) {
		this.repositoryServerPassword = repositoryServerPassword;
	}

	public String getRepositoryServerDesignatedUser() {
		return repositoryServerDesignatedUser;
	}

	public void setRepositoryServerDesignatedUser(String repositoryServerDesignatedUser) {
		this.repositoryServerDesignatedUser = repositoryServerDesignatedUser;
	}

	/**
	 * Returns the stored string unchanged. isRepositoryServerDesignatedPasswordEncrypted is the
	 * only indication of its form.
	 */
	public String getRepositoryServerDesignatedPassword() {
		return repositoryServerDesignatedPassword;
	}

	public void setRepositoryServerDesignatedPassword(
			String repositoryServerDesignatedPassword) {
		this.repositoryServerDesignatedPassword = repositoryServerDesignatedPassword;
	}

	/**
	 * Returns 60 on a fresh instance. The matching setter is setRepositoryServerInterval, declared
	 * further down.
	 */
	public int getRepositoryServerInterval() {
		return repositoryServerInterval;
	}

	public RuntimeErrorAPIConfig getRuntimeErrorApi() {
		return runtimeErrorApi;
	}

	public void setRuntimeErrorApi(RuntimeErrorAPIConfig runtimeErrorApi) {
		this.runtimeErrorApi = runtimeErrorApi;
	}

	public void setXmlCatalogManager(XmlCatalogManagerConfig xmlCatalogManager)
	{
		this.xmlCatalogManager = xmlCatalogManager;
	}

	public XmlCatalogManagerConfig getXmlCatalogManager() {
		return xmlCatalogManager;
	}


	/**
	 * Replaces the default of 60 with any int, with no range check.
	 */
	public void setRepositoryServerInterval(int repositoryServerInterval) {
		this.repositoryServerInterval = repositoryServerInterval;
	}

	public String getRepositoryServerUrl() {
		return repositoryServerUrl;
	}

	public void setRepositoryServerUrl(String repositoryServerUrl) {
		this.repositoryServerUrl = repositoryServerUrl;
	}

	public String getServerDescription() {
		return serverDescription;
	}

	public void setServerDescription(String serverDescription) {
		this.serverDescription = serverDescription;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public RuntimeConfig getRuntime() {
		return runtime;
	}

	public void setRuntime(RuntimeConfig runtime) {
		this.runtime = runtime;
	}

	public ManagedAssetConfig getManagedAssetConfig() {
		return managedAssetConfig;
	}

	public void setManagedAssetConfig(ManagedAssetConfig managedAssetConfig) {
		this.managedAssetConfig = managedAssetConfig;
	}

	public String getEnvironmentType() {
		return environmentType;
	}

	public void setEnvironmentType(String environmentType) {
		this.environmentType = environmentType;
	}

	public DefaultWorkScheduleConfig getDefaultWorkSchedule() {
		return defaultWorkSchedule;
	}

	public void setDefaultWorkSchedule(DefaultWorkScheduleConfig defaultWorkSchedule) {
		this.defaultWorkSchedule = defaultWorkSchedule;
	}

	public GroupGroupMemberDaoConfig getGroupGroupMemberDao() {
		return groupGroupMemberDao;
	}

	public void setGroupGroupMemberDao(GroupGroupMemberDaoConfig groupGroupMemberDao) {
		this.groupGroupMemberDao = groupGroupMemberDao;
	}

	public UserGroupMemberDaoConfig getUserGroupMemberDao() {
		return userGroupMemberDao;
	}

	public void setUserGroupMemberDao(UserGroupMemberDaoConfig userGroupMemberDao) {
		this.userGroupMemberDao = userGroupMemberDao;
	}

	public TwAclEntryDaoConfig getTwAclEntryDao() {
		return twAclEntryDao;
	}

	public void setTwAclEntryDao(TwAclEntryDaoConfig twAclEntryDao) {
		this.twAclEntryDao = twAclEntryDao;
	}

	public String getLockCreate() {
		return lockCreate;
	}

	public void setLockCreate(String lockCreate) {
		this.lockCreate = lockCreate;
	}

	public String getLockAcquire() {
		return lockAcquire;
	}

	public void setLockAcquire(String lockAcquire) {
		this.lockAcquire = lockAcquire;
	}

	public String getLockDelete() {
		return lockDelete;
	}

	public void setLockDelete(String lockDelete) {
		this.lockDelete = lockDelete;
	}

	public String getAcquireInstallationLock() {
		return acquireInstallationLock;
	}

	public void setAcquireInstallationLock(String acquireInstallationLock) {
		this.acquireInstallationLock = acquireInstallationLock;
	}

	public String getSelectInstallationStatus() {
		return selectInstallationStatus;
	}

	public void setSelectInstallationStatus(String selectInstallationStatus) {
		this.selectInstallationStatus = selectInstallationStatus;
	}

	public void setDeploymentPackageDao(DeploymentPackageDaoConfig deploymentPackageDao) {
		this.deploymentPackageDao = deploymentPackageDao;
	}

	public DeploymentPackageDaoConfig getDeploymentPackageDao() {
		return deploymentPackageDao;
	}

	/**
	 * Reports only the flag set by its setter. It says nothing verified about
	 * repositoryServerDesignatedPassword itself.
	 */
	public boolean isRepositoryServerDesignatedPasswordEncrypted() {
		return repositoryServerDesignatedPasswordEncrypted;
	}

	public void setRepositoryServerDesignatedPasswordEncrypted(
			boolean repositoryServerDesignatedPasswordEncrypted) {
		this.repositoryServerDesignatedPasswordEncrypted = repositoryServerDesignatedPasswordEncrypted;
	}

	/**
	 * Reports only the flag set by setRepositoryServerPasswordEncrypted. Starts false.
	 */
	public boolean isRepositoryServerPasswordEncrypted() {
		return repositoryServerPasswordEncrypted;
	}

	public void setRepositoryServerPasswordEncrypted(
			boolean repositoryServerPasswordEncrypted) {
		this.repositoryServerPasswordEncrypted = repositoryServerPasswordEncrypted;
	}

	/**
	 * Returns the connectionConfig field, which is null until setConnection is called.
	 */
	public ConnectionConfig getConnection() {
		return connectionConfig;
	}

	/**
	 * Stores the reference as given. Null is accepted.
	 */
	public void setConnection(ConnectionConfig connectionConfig) {
		this.connectionConfig = connectionConfig;
	}

	public int getLdapTransientCacheMinutesToLive() {
		return ldapTransientCacheMinutesToLive;
	}

	public void setLdapTransientCacheMinutesToLive(
			int ldapTransientCacheMinutesToLive) {
		this.ldapTransientCacheMinutesToLive = ldapTransientCacheMinutesToLive;
	}

	public PasswordSecurity getPasswordSecurity() {
		return passwordSecurity;
	}

	public void setPasswordSecurity(PasswordSecurity passwordSecurity) {
		this.passwordSecurity = passwordSecurity;
	}

    public void setProcessCenterInstallGroup(String processCenterInstallGroup)
    {
        this.processCenterInstallGroup = processCenterInstallGroup;
    }

    public String getProcessCenterInstallGroup()
    {
        return processCenterInstallGroup;
    }

    /**
     * Although declared after the methods, this initializer runs with the other field initializers
     * during construction, in textual order, so a new instance starts at 1000.
     */
    private int processSearchEngineCountOptimization = 1000;

    /**
     * Returns 1000 on a fresh instance.
     */
    public int getProcessSearchEngineCountOptimization()
    {
        return processSearchEngineCountOptimization;
    }

    /**
     * Accepts any int, including 0 or negative values. No bound is enforced.
     */
    public void setProcessSearchEngineCountOptimization(int processSearchEngineCountOptimization)
    {
        this.processSearchEngineCountOptimization = processSearchEngineCountOptimization;
    }

}
