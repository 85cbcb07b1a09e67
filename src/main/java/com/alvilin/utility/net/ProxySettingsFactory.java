package com.alvilin.utility.net;

/**
 * Gives the proxy to use for each protocol.
 */
public interface ProxySettingsFactory
{
    /** Null when no proxy is configured for the type. */
    ProxySettings getProxySettings(ProxyType type);
}
