/*
 * Holds a component's persistence descriptor: a class name plus a map of string parameters, filled
 * through the setters and read back one by one or as the whole map.
 */
package com.alvilin.component.common.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class TWComponentPODescriptor implements Serializable {
    String className;
    HashMap parameters = new HashMap();

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Returns null for a name that was never set.
     */
    public String getParameter(String name) {
        return (String)parameters.get(name);
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    /**
     * Returns the field itself rather than a copy, so changes made by callers show up in this
     * descriptor and in toString.
     */
    public HashMap getParameters() {
        return parameters;
    }

    /**
     * Renders for example className = a.B, parameters[x = 1, y = 2]; pairs follow HashMap
     * iteration order, which is not fixed, and an empty map gives parameters[].
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("className = " + className);
	Set keys = parameters.keySet();
	Iterator iter = keys.iterator();
        buf.append(", parameters[");
	// isFirst suppresses the separator before the first pair only.
	boolean isFirst = true;
        while (iter.hasNext()) {
            if (!isFirst) {
                buf.append(", ");
            } else {
                isFirst = false;
            }

	    String name = (String)iter.next();
            buf.append(name + " = " + parameters.get(name));
        }
        buf.append("]");
        return buf.toString();
    }
}
