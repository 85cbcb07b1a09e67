/*
 * Holds two SQL statement strings, one for counting view rows and one for selecting views, plus a
 * nested SystemViewConfig of default settings. Each setter stores its argument as given, and each
 * getter returns that same object.
 */
package com.alvilin.core.config.performanceserver;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class ViewManagerConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String countViewRowsStatement;
    private String selectViewsStatement;
    /**
     * Built eagerly so getDefaultSystemConfig returns an object even when the settings file
     * supplies none; only an explicit null passed to the setter makes it null.
     */
    private SystemViewConfig defaultSystemConfig = new SystemViewConfig();

    public String getCountViewRowsStatement()
    {
        return countViewRowsStatement;
    }

    public void setCountViewRowsStatement(String countViewRowsStatement)
    {
        this.countViewRowsStatement = countViewRowsStatement;
    }

    public String getSelectViewsStatement()
    {
        return selectViewsStatement;
    }

    public void setSelectViewsStatement(String selectViewsStatement)
    {
        this.selectViewsStatement = selectViewsStatement;
    }

    public SystemViewConfig getDefaultSystemConfig()
    {
        return defaultSystemConfig;
    }

    public void setDefaultSystemConfig(SystemViewConfig defaultSystemConfig)
    {
        this.defaultSystemConfig = defaultSystemConfig;
    }
}
