/*
 * Builds a read-only map from each proxy type to its proxy settings, read once from the server
 * connection configuration when the class initializes, and serves it through one shared instance.
 * If any configured entry has no protocol, the first such entry supplies the settings for every
 * proxy type. Otherwise each entry is mapped to the type its protocol resolves to, and entries
 * that raise IllegalArgumentException are logged and skipped. Every settings object excludes the
 * loopback hosts plus any comma-separated hosts from its entry.
 */
package com.alvilin.utility.net;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.ProxySettingsConfig;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.apache.log4j.Logger;

public class AlranoProxySettingsFactory implements ProxySettingsFactory {
    private static final Logger log = Logger.getLogger(AlranoProxySettingsFactory.class);
    /**
     * Created eagerly during class initialization, so the configuration must already be loaded
     * before getInstance is first called.
     */
    private static final AlranoProxySettingsFactory instance = new AlranoProxySettingsFactory();

    private final Map<ProxyType, ProxySettings> proxySettings;

    private AlranoProxySettingsFactory() {
        Map<ProxyType, ProxySettings> proxySettings = CollectionsFactory.newHashMap();
        ProxySettingsConfig[] configs = TWConfiguration.getInstance().getServer().getConnection().getProxySettings();
        if (configs != null) {
            ProxySettingsConfig defaultConfig = null;
            for (ProxySettingsConfig config : configs) {
                if (config.getProtocol() == null) {
                    defaultConfig = config;
                    // Only the first protocol-less entry counts; any later ones are ignored.
                    break;
                }
            }
            if (defaultConfig != null) {
                for (ProxyType type : ProxyType.values()) {
                    // Each type gets its own ProxySettings built from the same default entry, and
                    // every per-protocol entry is then ignored.
                    proxySettings.put(type, createProxySettings(defaultConfig));
                }
            } else {
                for (ProxySettingsConfig config : configs) {
                    try {
                        // If two entries resolve to the same type, the later entry overwrites the
                        // earlier one.
                        proxySettings.put(ProxyType.fromProtocol(config.getProtocol()), createProxySettings(config));
                    } catch (IllegalArgumentException e) {
                        log.warn("Could not create proxy settings for '" + config.getProtocol() + "' protocol", e);
                    }
                }
            }
        }
        // When no proxy settings are configured the map is empty, so getProxySettings returns null
        // for every type.
        this.proxySettings = Collections.unmodifiableMap(proxySettings);
    }

    public static AlranoProxySettingsFactory getInstance() {
        return instance;
    }

    public ProxySettings getProxySettings(ProxyType type) {
        return proxySettings.get(type);
    }

    private ProxySettings createProxySettings(ProxySettingsConfig config) {
        return new ProxySettings(config.getHost(), config.getPort(), config.getUserName(), config.getPassword(), parseExcludedHosts(config.getExcludedHosts()));
    }

    private Collection<String> parseExcludedHosts(String excludedHosts) {
        Collection<String> result = CollectionsFactory.newHashSet();
        // IPv4 loopback address
        result.add("127.0.0.1");
        // IPv6 loopback address
        result.add("0:0:0:0:0:0:0:1");
        // Loopback host name
        result.add("localhost");
        // Example: " a.com, b.com" adds "a.com" and "b.com" next to the three loopback names. A
        // null or empty value leaves only the loopback names, and duplicates collapse in the set.
        if (excludedHosts != null && excludedHosts.length() != 0) {
            for (String excludedHost : excludedHosts.split(",")) {
                result.add(excludedHost.trim());
            }
        }
        return result;
    }
}
