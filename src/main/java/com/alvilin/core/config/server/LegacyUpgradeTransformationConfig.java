/*
 * Holds one legacy upgrade entry: a starting build id and a class name, both as strings.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class LegacyUpgradeTransformationConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Kept as a string; nothing here parses, orders or compares build ids.
     */
    private String startBuildId;
    /**
     * Text only; the class is neither loaded nor checked here.
     */
    private String className;

    public String getStartBuildId()
    {
        return startBuildId;
    }

    public void setStartBuildId(String startBuildId)
    {
        this.startBuildId = startBuildId;
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }
}
