/*
 * Holds four strings for a JNDI lookup: a connection factory name, a topic name, an initial
 * context factory class name and a provider URL. Each is stored and returned as given, and stays
 * null until set.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class CacheConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String jndiConnectionFactory;
    private String jndiTopicName;
    /**
     * Given as a class name string only; nothing here loads or checks the class.
     */
    private String initialContextFactory;
    private String providerUrl;

    public String getJndiConnectionFactory()
    {
        return jndiConnectionFactory;
    }

    public void setJndiConnectionFactory(String jndiConnectionFactory)
    {
        this.jndiConnectionFactory = jndiConnectionFactory;
    }

    public String getJndiTopicName()
    {
        return jndiTopicName;
    }

    public void setJndiTopicName(String jndiTopicName)
    {
        this.jndiTopicName = jndiTopicName;
    }

    public String getInitialContextFactory()
    {
        return initialContextFactory;
    }

    public void setInitialContextFactory(String initialContextFactory)
    {
        this.initialContextFactory = initialContextFactory;
    }

    public String getProviderUrl()
    {
        return providerUrl;
    }

    /**
     * Stores the URL text as given; its format is not validated.
     */
    public void setProviderUrl(String providerUrl)
    {
        this.providerUrl = providerUrl;
    }
}
