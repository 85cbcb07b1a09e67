/*
 * Wraps an array of ProxySettingsConfig entries; the setter keeps the caller's array reference and
 * the getter returns it, so the field is null, not empty, when nothing was set.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class ConnectionConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private ProxySettingsConfig[] proxySettings;

    public ProxySettingsConfig[] getProxySettings()
    {
        return proxySettings;
    }

    public void setProxySettings(ProxySettingsConfig[] proxySettings)
    {
        this.proxySettings = proxySettings;
    }
}
