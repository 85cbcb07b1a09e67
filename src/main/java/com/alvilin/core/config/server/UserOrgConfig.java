package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class UserOrgConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Query text used as configured, or null when the settings file leaves it out.
     */
    private String inChildRoleQuery;

    public String getInChildRoleQuery()
    {
        return inChildRoleQuery;
    }

    public void setInChildRoleQuery(String inChildRoleQuery)
    {
        this.inChildRoleQuery = inChildRoleQuery;
    }
}
