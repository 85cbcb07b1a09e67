/*
 * Stand-in for the application server's ConfigServiceFactory (the host server can't be had).
 * Only the members its callers use. With no server, the configuration service is a local,
 * in-memory one.
 */
package com.ibm.websphere.management.configservice;

import java.util.Properties;

/**
 * Gives the configuration service of this process.
 */
public class ConfigServiceFactory {

    private static ConfigService configService;

    private ConfigServiceFactory() {
    }

    /**
     * The configuration service already created in this process, or null when there is none.
     */
    public static synchronized ConfigService getConfigService() {
        return configService;
    }

    /**
     * Creates the configuration service of this process (the first one created is kept and given
     * by getConfigService). The properties may name the active user registry type
     * ("activeUserRegistry", default "CustomUserRegistry") and the custom registry class
     * ("customRegistryClassName").
     */
    public static synchronized ConfigService createConfigService(boolean local, Properties properties) {
        ConfigService created = new LocalConfigService(properties != null ? properties : new Properties());
        if (configService == null) {
            configService = created;
        }
        return created;
    }
}
