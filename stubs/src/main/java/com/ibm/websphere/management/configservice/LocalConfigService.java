/*
 * Part of the stand-in for the application server's configuration service (the host server
 * can't be had): the in-memory configuration given by ConfigServiceFactory.
 */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * Configuration objects held in memory: one "Security" object whose "activeUserRegistry" refers
 * to the user registry object of the configured type.
 */
class LocalConfigService implements ConfigService {

    private final Map<ObjectName, Map<String, Object>> objects = new LinkedHashMap<ObjectName, Map<String, Object>>();

    LocalConfigService(Properties properties) {
        String registryType = properties.getProperty("activeUserRegistry", "CustomUserRegistry");
        ObjectName registry = ConfigServiceHelper.createObjectName(registryType, registryType + "_1");
        Map<String, Object> registryAttributes = new HashMap<String, Object>();
        String className = properties.getProperty("customRegistryClassName");
        if (className != null) {
            registryAttributes.put("customRegistryClassName", className);
        }
        objects.put(registry, registryAttributes);

        Map<String, Object> security = new HashMap<String, Object>();
        security.put("activeUserRegistry", registry);
        objects.put(ConfigServiceHelper.createObjectName("Security", "Security_1"), security);
    }

    public synchronized ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern,
            QueryExp query) throws Exception {
        List<ObjectName> found = new ArrayList<ObjectName>();
        for (Iterator<ObjectName> it = objects.keySet().iterator(); it.hasNext();) {
            ObjectName name = it.next();
            if (pattern == null || pattern.apply(name)) {
                found.add(name);
            }
        }
        return found.toArray(new ObjectName[found.size()]);
    }

    public synchronized Object getAttribute(Session session, ObjectName configObject, String attributeName)
            throws Exception {
        Map<String, Object> attributes = objects.get(configObject);
        if (attributes == null) {
            throw new IllegalArgumentException("No configuration object " + configObject);
        }
        return attributes.get(attributeName);
    }

    public void discard(Session session) throws Exception {
        // Nothing is changed through a session, so there is nothing to drop.
    }
}
