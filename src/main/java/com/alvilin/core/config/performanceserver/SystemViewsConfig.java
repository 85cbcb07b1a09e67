package com.alvilin.core.config.performanceserver;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class SystemViewsConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set. The array is stored and returned by reference, without copying.
     */
    private SystemViewConfig[] systemView;

    public SystemViewConfig[] getSystemView()
    {
        return systemView;
    }

    public void setSystemView(SystemViewConfig[] systemView)
    {
        this.systemView = systemView;
    }
}
