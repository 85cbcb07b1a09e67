/*
 * Keeps a user name, password and URL as three separate string properties. Each setter stores the
 * reference it is given and each getter returns it unchanged. Nothing is checked, trimmed or
 * defaulted, so any value never set reads back as null.
 */
package com.alvilin.core.config.office;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class ConnectionConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String userName;
    private String password;
    private String url;

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
