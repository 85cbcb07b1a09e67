/*
 * Carries a user name and password read from the settings file; both start as null and are stored
 * and returned unchanged, with nothing here checking or encoding them.
 */
package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class JmsAuthConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String user;
    private String password;

    public String getUser()
    {
        return user;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
}
