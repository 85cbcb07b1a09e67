package com.alvilin.core.config;

import com.alvilin.core.config.authoringenvironment.AuthoringEnvironmentConfig;
import com.alvilin.core.config.common.CommonConfig;
import com.alvilin.core.config.eventmanager.EventManagerConfig;
import com.alvilin.core.config.performanceserver.PerformanceServerConfig;
import com.alvilin.core.config.server.ServerConfig;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.ClassPathResource;

/**
 * The program's settings: one tree of setting beans, read once from the settings file that ships
 * on the classpath ({@value #CONFIG_RESOURCE}, Spring bean definitions whose bean
 * {@value #CONFIG_BEAN} is this class). The system property {@value #CONFIG_PROPERTY} names
 * another classpath resource to read instead. A value ${NAME} (${NAME:DEFAULT}) is read from the system
 * property or else the environment variable NAME when the settings load.
 */
public class TWConfiguration implements Serializable
{
    /**
     * Kept fixed so that the serialized form does not change when fields change.
     */
    private static final long serialVersionUID = 1L;
    private static final Logger logCat = Logger.getLogger(TWConfiguration.class);

    public static final String CONFIG_RESOURCE = "config/TWConfiguration.xml";
    public static final String CONFIG_PROPERTY = "alvilin.configuration";
    public static final String CONFIG_BEAN = "twConfiguration";

    /**
     * Holds the result of the first load. Later changes to the system property have no effect on
     * it.
     */
    private static TWConfiguration instance;

    private ServerConfig server;
    private CommonConfig common;
    private PerformanceServerConfig performanceServer;
    private EventManagerConfig eventManager;
    private AuthoringEnvironmentConfig authoringEnvironment;

    /**
     * The bean factory creates this class through its public no-argument constructor.
     */
    public TWConfiguration()
    {
    }

    /** The settings of this program, loaded on first use. */
    public static synchronized TWConfiguration getInstance()
    {
        // getInstance is synchronized, so concurrent first calls load the file only once.
        if (instance == null)
            instance = load(System.getProperty(CONFIG_PROPERTY, CONFIG_RESOURCE));
        return instance;
    }

    /** Reads the settings from the given classpath resource. */
    public static TWConfiguration load(String resource)
    {
        if (logCat.isDebugEnabled())
            logCat.debug("Loading configuration from classpath resource " + resource);
        // Looks the resource up through this class's own class loader.
        ClassPathResource res = new ClassPathResource(resource, TWConfiguration.class.getClassLoader());
        // Fails at once when the resource is missing, rather than returning empty settings.
        if (!res.exists())
            throw new IllegalStateException("Configuration resource " + resource + " is not on the classpath");
        DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
        new XmlBeanDefinitionReader(factory).loadBeanDefinitions(res);
        // its defaults: system properties, then the environment
        new PropertyPlaceholderConfigurer().postProcessBeanFactory(factory);
        // Fails if the bean is missing or is not a TWConfiguration.
        return factory.getBean(CONFIG_BEAN, TWConfiguration.class);
    }

    public ServerConfig getServer()
    {
        return server;
    }

    public void setServer(ServerConfig server)
    {
        this.server = server;
    }

    public CommonConfig getCommon()
    {
        return common;
    }

    public void setCommon(CommonConfig common)
    {
        this.common = common;
    }

    public PerformanceServerConfig getPerformanceServer()
    {
        return performanceServer;
    }

    public void setPerformanceServer(PerformanceServerConfig performanceServer)
    {
        this.performanceServer = performanceServer;
    }

    public EventManagerConfig getEventManager()
    {
        return eventManager;
    }

    public void setEventManager(EventManagerConfig eventManager)
    {
        this.eventManager = eventManager;
    }

    public AuthoringEnvironmentConfig getAuthoringEnvironment()
    {
        return authoringEnvironment;
    }

    public void setAuthoringEnvironment(AuthoringEnvironmentConfig authoringEnvironment)
    {
        this.authoringEnvironment = authoringEnvironment;
    }
}
