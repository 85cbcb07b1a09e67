/*
 * Groups proxy connection settings as independent bean properties. Setters store values as given
 * and getters return them, with no parsing, range checks or defaults beyond Java's own field
 * defaults.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class ProxySettingsConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String protocol;
    private String host;
    /**
     * Starts at 0 when never set; any int, including a negative value or one above 65535, is
     * accepted and returned unchanged.
     */
    private int port;
    private String userName;
    private String password;
    /**
     * Kept as one string; this class does not split it into separate hosts.
     */
    private String excludedHosts;

    public String getProtocol()
    {
        return protocol;
    }

    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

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

    public String getExcludedHosts()
    {
        return excludedHosts;
    }

    public void setExcludedHosts(String excludedHosts)
    {
        this.excludedHosts = excludedHosts;
    }
}
