package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class WebapiConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Starts non-null so getSecurity works without a settings entry, but setSecurity(null) can
     * still clear it.
     */
    private SecurityConfig security = new SecurityConfig();

    public SecurityConfig getSecurity()
    {
        return security;
    }

    public void setSecurity(SecurityConfig security)
    {
        this.security = security;
    }
}
