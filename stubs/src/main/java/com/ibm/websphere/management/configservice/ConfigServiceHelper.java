/*
 * Stand-in for the application server's ConfigServiceHelper (the host server can't be had).
 * Only the members its callers use.
 */
package com.ibm.websphere.management.configservice;

import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Helpers for configuration object names and attribute lists.
 */
public class ConfigServiceHelper {

    /** Domain of configuration object names. */
    public static final String DOMAIN = "WebSphere";

    /** Key property naming the type of a configuration object. */
    public static final String TYPE_KEY = "_Websphere_Config_Data_Type";

    /** Key property naming one configuration object. */
    public static final String ID_KEY = "_Websphere_Config_Data_Id";

    private ConfigServiceHelper() {
    }

    /**
     * A name pattern matching every configuration object of the given type (all types when type
     * is null). The scope is not used: the names are not scoped.
     */
    public static ObjectName createObjectName(ObjectName scope, String type) {
        try {
            return new ObjectName(DOMAIN + ":" + (type != null ? TYPE_KEY + "=" + type + "," : "")
                    + "*");
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * The name of one configuration object of the given type and id.
     */
    static ObjectName createObjectName(String type, String id) {
        try {
            return new ObjectName(DOMAIN + ":" + TYPE_KEY + "=" + type + "," + ID_KEY + "=" + ObjectName.quote(id));
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * The value of the named attribute in the list, or null when the list has none.
     */
    public static Object getAttributeValue(AttributeList attributes, String name) {
        if (attributes == null) {
            return null;
        }
        for (Iterator it = attributes.iterator(); it.hasNext();) {
            Attribute attribute = (Attribute) it.next();
            if (attribute.getName().equals(name)) {
                return attribute.getValue();
            }
        }
        return null;
    }
}
