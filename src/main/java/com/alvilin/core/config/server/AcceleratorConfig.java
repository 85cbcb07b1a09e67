package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class AcceleratorConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set, and stored as given with no format check.
     */
    private String primary;

    public String getPrimary()
    {
        return primary;
    }

    public void setPrimary(String primary)
    {
        this.primary = primary;
    }
}
