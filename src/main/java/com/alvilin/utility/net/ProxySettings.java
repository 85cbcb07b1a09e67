/*
 * Holds one proxy configuration and, through applySystemWideFor, writes it into the JVM-wide proxy
 * properties of one protocol and installs a default authenticator for proxy challenges, affecting
 * every later connection the JVM makes.
 */
package com.alvilin.utility.net;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Collection;
import java.util.Collections;

/**
 * One configured proxy: host, port, optional credentials and the hosts reached directly.
 */
public class ProxySettings
{
    private final String host;
    private final int port;
    private final String userName;
    private final String password;
    private final Collection<String> excludedHosts;

    public ProxySettings(String host, int port, String userName, String password, Collection<String> excludedHosts)
    {
        this.host = host;
        this.port = port;
        this.userName = userName;
        this.password = password;
        // Null means no excluded hosts; otherwise the caller's collection is wrapped, not copied.
        this.excludedHosts = excludedHosts == null ? Collections.<String>emptySet() : Collections.unmodifiableCollection(excludedHosts);
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getPassword()
    {
        return password;
    }

    public Collection<String> getExcludedHosts()
    {
        return excludedHosts;
    }

    /**
     * Sets the JVM's proxy properties of the protocol (e.g. http.proxyHost, http.proxyPort,
     * http.nonProxyHosts) to these settings, and answers proxy authentication with the
     * credentials when there are any.
     */
    public void applySystemWideFor(ProxyType type)
    {
        String p = type.getProtocol();
        System.setProperty(p + ".proxyHost", host);
        // A port of zero or less leaves any existing proxyPort property as it is.
        if (port > 0)
            System.setProperty(p + ".proxyPort", String.valueOf(port));
        StringBuilder nonProxy = new StringBuilder();
        for (String h : excludedHosts)
        {
            if (nonProxy.length() > 0)
                nonProxy.append('|');
            // Hosts are joined with '|', e.g. localhost and *.local give "localhost|*.local"; an
            // empty list writes an empty string.
            nonProxy.append(h);
        }
        // The JDK's HTTPS handler reads http.nonProxyHosts, so HTTPS exclusions are written there.
        if (type != ProxyType.HTTPS)
            System.setProperty(p + ".nonProxyHosts", nonProxy.toString());
        else
            System.setProperty("http.nonProxyHosts", nonProxy.toString());
        if (userName != null && userName.length() > 0)
        {
            final String user = userName;
            final char[] pw = password == null ? new char[0] : password.toCharArray();
            // Replaces the JVM-wide default authenticator; it answers only proxy challenges and
            // returns null for server challenges.
            Authenticator.setDefault(new Authenticator()
            {
                protected PasswordAuthentication getPasswordAuthentication()
                {
                    if (getRequestorType() == RequestorType.PROXY)
                        return new PasswordAuthentication(user, pw);
                    return null;
                }
            });
        }
    }
}
