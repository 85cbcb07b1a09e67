package com.alvilin.client;

/**
 * RegistryConstants as the client side of the performance (tracking) server sees them; the
 * server's own keys (its DAOs and data sources) are added by com.alvilin.server.TsRegistryConstants.
 */
public interface TsRegistryConstants extends RegistryConstants
{
}
