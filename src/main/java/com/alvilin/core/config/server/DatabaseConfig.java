/*
 * Holds the connection settings for one database as strings: user, URL, password, JDBC driver
 * class name and a database type. Each is set through its setter and returned unchanged, and stays
 * null until set. Each field is declared next to its own accessors.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class DatabaseConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String user;

    public String getUser()
    {
        return user;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    private String url;

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    private String password;

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Held as a name only; nothing in this class loads the driver class.
     */
    private String driverClassName;

    public String getDriverClassName()
    {
        return driverClassName;
    }

    public void setDriverClassName(String driverClassName)
    {
        this.driverClassName = driverClassName;
    }

    private String databaseType;

    public String getDatabaseType()
    {
        return databaseType;
    }

    public void setDatabaseType(String databaseType)
    {
        this.databaseType = databaseType;
    }
}
