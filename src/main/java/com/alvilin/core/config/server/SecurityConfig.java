package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class SecurityConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Holds only a string. It is null until set, and nothing in this class loads it or checks it.
     */
    private String securityHandler;

    public String getSecurityHandler()
    {
        return securityHandler;
    }

    public void setSecurityHandler(String securityHandler)
    {
        this.securityHandler = securityHandler;
    }
}
