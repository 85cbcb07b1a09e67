/*
 * Holds the shared settings of the program: nested setting beans, text values, numbers and one
 * flag. TWConfiguration.load builds it from the settings file, and Spring calls the setters for
 * each property the file names, after resolving ${NAME} placeholders. TWConfiguration.getInstance
 * keeps a single loaded instance, so every caller reads the same CommonConfig. Each getter returns
 * the stored object itself, so a change made to a returned bean is seen by everyone who uses the
 * settings.
 */
package com.alvilin.core.config.common;

import com.alvilin.core.config.xml.XmlSerializationConfig;

import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.office.OfficeConfig;
import com.alvilin.core.config.server.CacheConfig;
import com.alvilin.core.config.server.PerformanceServerCommunicationConfig;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class CommonConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Nested beans like this one start as empty instances, so chains such as
     * getSecurity().getLdapOptions() do not hit null when the settings file leaves them out. A
     * setter given null breaks that.
     */
    private BPDComponentsConfig bpdComponents = new BPDComponentsConfig();
    private PerformanceServerCommunicationConfig performanceServerCommunication = new PerformanceServerCommunicationConfig();
    private ProcessItemComponentsConfig processItemComponents = new ProcessItemComponentsConfig();
    /**
     * String fields like this one have no default and stay null until the settings set them.
     */
    private String temporaryDirectory;
    private TaskStatusesConfig taskStatuses = new TaskStatusesConfig();
    private ProcessServerIdConfig processServerId = new ProcessServerIdConfig();
    private JavascriptEngineConfig javascriptEngine = new JavascriptEngineConfig();
    /**
     * Unlike the nested beans beside it, this array has no default. It is null unless the settings
     * give it.
     */
    private JavascriptRunmode[] javascriptRunmode;
    private STSupportedObjectsConfig stSupportedObjects = new STSupportedObjectsConfig();
    private String environmentName;
    /**
     * Defaults to false when the settings file does not set it. Spring converts the text value to
     * a boolean when it sets the property.
     */
    private boolean caseInsensitiveSecurityCache;
    private JmsAuthConfig jmsAuth = new JmsAuthConfig();
    private WebServicesConfig webservices = new WebServicesConfig();
    private OptimizerConfig optimizer = new OptimizerConfig();
    private OfficeConfig office = new OfficeConfig();
    private String dateConvert;
    private String utilsCurrentTimeQuery;
    private Alrano6CompatibilityConfig alrano6Compatibility = new Alrano6CompatibilityConfig();
    private String portalPrefix;
    /**
     * Defaults to 0 when not set. Spring converts the text value to an int, and text that does not
     * parse makes bean creation fail, and with it TWConfiguration.load.
     */
    private int userListLimitFromExternalSecurityProvider;
    private CacheConfig cache = new CacheConfig();
    private CommonSecurityConfig security = new CommonSecurityConfig();
    private String databaseType;
    /**
     * A long that defaults to 0 when not set. Its unit is not fixed here, so it must match what
     * its readers expect.
     */
    private long repositoryTimeToUnavailable;
    private String coachDesignerXslUrl;
    private XmlSerializationConfig xmlSerialization = new XmlSerializationConfig();
    private String alranoWebappPrefix;
    private TimeGroupingsConfig timeGroupings = new TimeGroupingsConfig();
    /**
     * Defaults to 0 when the settings leave it out. No range check is made, so a negative value is
     * stored as given.
     */
    private int defaultWebapiUseridCacheSize;

    /**
     * Returns the live nested bean, not a copy. Since getInstance shares one CommonConfig, changes
     * made through it affect every caller.
     */
    public BPDComponentsConfig getBpdComponents()
    {
        return bpdComponents;
    }

    /**
     * Replaces the whole nested bean. A null argument is stored as is, and the getter then returns
     * null.
     */
    public void setBpdComponents(BPDComponentsConfig bpdComponents)
    {
        this.bpdComponents = bpdComponents;
    }

    public PerformanceServerCommunicationConfig getPerformanceServerCommunication()
    {
        return performanceServerCommunication;
    }

    public void setPerformanceServerCommunication(PerformanceServerCommunicationConfig performanceServerCommunication)
    {
        this.performanceServerCommunication = performanceServerCommunication;
    }

    public ProcessItemComponentsConfig getProcessItemComponents()
    {
        return processItemComponents;
    }

    public void setProcessItemComponents(ProcessItemComponentsConfig processItemComponents)
    {
        this.processItemComponents = processItemComponents;
    }

    public String getTemporaryDirectory()
    {
        return temporaryDirectory;
    }

    public void setTemporaryDirectory(String temporaryDirectory)
    {
        this.temporaryDirectory = temporaryDirectory;
    }

    public TaskStatusesConfig getTaskStatuses()
    {
        return taskStatuses;
    }

    public void setTaskStatuses(TaskStatusesConfig taskStatuses)
    {
        this.taskStatuses = taskStatuses;
    }

    public ProcessServerIdConfig getProcessServerId()
    {
        return processServerId;
    }

    public void setProcessServerId(ProcessServerIdConfig processServerId)
    {
        this.processServerId = processServerId;
    }

    public JavascriptEngineConfig getJavascriptEngine()
    {
        return javascriptEngine;
    }

    public void setJavascriptEngine(JavascriptEngineConfig javascriptEngine)
    {
        this.javascriptEngine = javascriptEngine;
    }

    /**
     * Returns the stored array itself, or null when it was never set, so callers must check for
     * null before iterating.
     */
    public JavascriptRunmode[] getJavascriptRunmode()
    {
        return javascriptRunmode;
    }

    public void setJavascriptRunmode(JavascriptRunmode[] javascriptRunmode)
    {
        this.javascriptRunmode = javascriptRunmode;
    }

    public STSupportedObjectsConfig getStSupportedObjects()
    {
        return stSupportedObjects;
    }

    public void setStSupportedObjects(STSupportedObjectsConfig stSupportedObjects)
    {
        this.stSupportedObjects = stSupportedObjects;
    }

    public String getEnvironmentName()
    {
        return environmentName;
    }

    public void setEnvironmentName(String environmentName)
    {
        this.environmentName = environmentName;
    }

    public boolean isCaseInsensitiveSecurityCache()
    {
        return caseInsensitiveSecurityCache;
    }

    public void setCaseInsensitiveSecurityCache(boolean caseInsensitiveSecurityCache)
    {
        this.caseInsensitiveSecurityCache = caseInsensitiveSecurityCache;
    }

    public JmsAuthConfig getJmsAuth()
    {
        return jmsAuth;
    }

    public void setJmsAuth(JmsAuthConfig jmsAuth)
    {
        this.jmsAuth = jmsAuth;
    }

    public WebServicesConfig getWebservices()
    {
        return webservices;
    }

    public void setWebservices(WebServicesConfig webservices)
    {
        this.webservices = webservices;
    }

    public OptimizerConfig getOptimizer()
    {
        return optimizer;
    }

    public void setOptimizer(OptimizerConfig optimizer)
    {
        this.optimizer = optimizer;
    }

    public OfficeConfig getOffice()
    {
        return office;
    }

    public void setOffice(OfficeConfig office)
    {
        this.office = office;
    }

    public String getDateConvert()
    {
        return dateConvert;
    }

    public void setDateConvert(String dateConvert)
    {
        this.dateConvert = dateConvert;
    }

    public String getUtilsCurrentTimeQuery()
    {
        return utilsCurrentTimeQuery;
    }

    public void setUtilsCurrentTimeQuery(String utilsCurrentTimeQuery)
    {
        this.utilsCurrentTimeQuery = utilsCurrentTimeQuery;
    }

    public Alrano6CompatibilityConfig getAlrano6Compatibility()
    {
        return alrano6Compatibility;
    }

    public void setAlrano6Compatibility(Alrano6CompatibilityConfig alrano6Compatibility)
    {
        this.alrano6Compatibility = alrano6Compatibility;
    }

    public String getPortalPrefix()
    {
        return portalPrefix;
    }

    public void setPortalPrefix(String portalPrefix)
    {
        this.portalPrefix = portalPrefix;
    }

    public int getUserListLimitFromExternalSecurityProvider()
    {
        return userListLimitFromExternalSecurityProvider;
    }

    /**
     * Stores the number exactly as given, with no bounds check.
     */
    public void setUserListLimitFromExternalSecurityProvider(int userListLimitFromExternalSecurityProvider)
    {
        this.userListLimitFromExternalSecurityProvider = userListLimitFromExternalSecurityProvider;
    }

    public CacheConfig getCache()
    {
        return cache;
    }

    public void setCache(CacheConfig cache)
    {
        this.cache = cache;
    }

    public CommonSecurityConfig getSecurity()
    {
        return security;
    }

    public void setSecurity(CommonSecurityConfig security)
    {
        this.security = security;
    }

    public String getDatabaseType()
    {
        return databaseType;
    }

    public void setDatabaseType(String databaseType)
    {
        this.databaseType = databaseType;
    }

    public long getRepositoryTimeToUnavailable()
    {
        return repositoryTimeToUnavailable;
    }

    /**
     * Stores the value as given; 0 is both the default and a value that can be set.
     */
    public void setRepositoryTimeToUnavailable(long repositoryTimeToUnavailable)
    {
        this.repositoryTimeToUnavailable = repositoryTimeToUnavailable;
    }

    public String getCoachDesignerXslUrl()
    {
        return coachDesignerXslUrl;
    }

    public void setCoachDesignerXslUrl(String coachDesignerXslUrl)
    {
        this.coachDesignerXslUrl = coachDesignerXslUrl;
    }

    public XmlSerializationConfig getXmlSerialization()
    {
        return xmlSerialization;
    }

    public void setXmlSerialization(XmlSerializationConfig xmlSerialization)
    {
        this.xmlSerialization = xmlSerialization;
    }

    public String getAlranoWebappPrefix()
    {
        return alranoWebappPrefix;
    }

    public void setAlranoWebappPrefix(String alranoWebappPrefix)
    {
        this.alranoWebappPrefix = alranoWebappPrefix;
    }

    public TimeGroupingsConfig getTimeGroupings()
    {
        return timeGroupings;
    }

    public void setTimeGroupings(TimeGroupingsConfig timeGroupings)
    {
        this.timeGroupings = timeGroupings;
    }

    public int getDefaultWebapiUseridCacheSize()
    {
        return defaultWebapiUseridCacheSize;
    }

    public void setDefaultWebapiUseridCacheSize(int defaultWebapiUseridCacheSize)
    {
        this.defaultWebapiUseridCacheSize = defaultWebapiUseridCacheSize;
    }
    /**
     * Declared apart from the other fields but handled the same way: null until the settings set
     * it.
     */
    private String selectSystemProperty;

    public String getSelectSystemProperty()
    {
        return selectSystemProperty;
    }

    public void setSelectSystemProperty(String selectSystemProperty)
    {
        this.selectSystemProperty = selectSystemProperty;
    }
    /**
     * Like selectSystemProperty, it has no default and is null when the settings file omits it.
     */
    private String updateSystemProperty;

    public String getUpdateSystemProperty()
    {
        return updateSystemProperty;
    }

    public void setUpdateSystemProperty(String updateSystemProperty)
    {
        this.updateSystemProperty = updateSystemProperty;
    }
    /**
     * Also null until set, and stored exactly as given.
     */
    private String insertSystemProperty;

    public String getInsertSystemProperty()
    {
        return insertSystemProperty;
    }

    public void setInsertSystemProperty(String insertSystemProperty)
    {
        this.insertSystemProperty = insertSystemProperty;
    }
}
