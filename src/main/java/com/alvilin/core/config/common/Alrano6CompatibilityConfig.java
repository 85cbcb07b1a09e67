/*
 * Holds a single text setting that Spring fills through its setter when TWConfiguration loads the
 * settings file.
 */
package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class Alrano6CompatibilityConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Has no default, so it is null until the settings set it.
     */
    private String defaultProcessAppShortName;

    public String getDefaultProcessAppShortName()
    {
        return defaultProcessAppShortName;
    }

    public void setDefaultProcessAppShortName(String defaultProcessAppShortName)
    {
        this.defaultProcessAppShortName = defaultProcessAppShortName;
    }
}
