/*
 * Holds one performance server provider entry: a pool name and a provider name.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class PerformanceServerProviderConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; stored without checks.
     */
    private String poolName;

    public String getPoolName()
    {
        return poolName;
    }

    public void setPoolName(String poolName)
    {
        this.poolName = poolName;
    }
    /**
     * Matched by PerformanceServerCommunicationConfig.getPerformanceServerProviderConfig; an entry
     * left null is returned for a null lookup before the first array entry.
     */
    private String name;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
