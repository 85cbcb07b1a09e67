package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class PerformanceServerCommunicationConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * enabled defaults to false when the settings leave it out.
     */
    private boolean enabled;
    private String providerUrl;

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public String getProviderUrl()
    {
        return providerUrl;
    }

    public void setProviderUrl(String providerUrl)
    {
        this.providerUrl = providerUrl;
    }
    /**
     * This is null when no provider is configured. getPerformanceServerProviderConfig treats null
     * and empty alike, so it never indexes an empty array.
     */
    private PerformanceServerProviderConfig[] performanceServerProvider;

    public PerformanceServerProviderConfig[] getPerformanceServerProvider()
    {
        return performanceServerProvider;
    }

    public void setPerformanceServerProvider(PerformanceServerProviderConfig[] performanceServerProvider)
    {
        this.performanceServerProvider = performanceServerProvider;
    }

    /**
     * The provider of the named performance server; a null name gives the default provider (the
     * one without a name, else the first). Null when none is configured: the caller then uses the
     * program's own data source.
     */
    public PerformanceServerProviderConfig getPerformanceServerProviderConfig(String name)
    {
        if (performanceServerProvider == null || performanceServerProvider.length == 0)
            return null;
        for (PerformanceServerProviderConfig p : performanceServerProvider)
            if (name == null ? p.getName() == null : name.equals(p.getName()))
                return p;
        // Only the null-name lookup falls back to the first entry. With providers x and y: name
        // null gives x, and name z gives null.
        return name == null ? performanceServerProvider[0] : null;
    }
}
