/*
 * Stand-in for the application server's naming service (the host server can't be had): the
 * bindings of the in-memory name space.
 */
package com.ibm.ejs.container.naming;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Bindings by full name ("ejb/Task", "jdbc/AlraNoDB"); a name that is a prefix of bound names
 * ("ejb") is a context. Names under "java:comp/env/" are the same as without the prefix.
 */
class LocalNameSpace {

    private static final String ENV = "java:comp/env";

    private final Map<String, Object> bindings = new TreeMap<String, Object>();
    private final Map<String, Boolean> contexts = new TreeMap<String, Boolean>();

    /**
     * The full name in its plain form: no "java:comp/env" prefix, no leading, trailing or double
     * slashes.
     */
    static String normalize(String name) {
        String n = name.trim();
        // In this stub java:comp/env/jdbc/X and jdbc/X are one binding; in a Java EE server
        // java:comp/env holds each component's own references, which its deployment maps to global
        // names.
        if (n.startsWith(ENV)) {
            n = n.substring(ENV.length());
        }
        StringBuilder b = new StringBuilder();
        String[] parts = n.split("/");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].length() > 0) {
                if (b.length() > 0) {
                    b.append('/');
                }
                b.append(parts[i]);
            }
        }
        return b.toString();
    }

    synchronized Object get(String name) {
        return bindings.get(name);
    }

    synchronized boolean isBound(String name) {
        return bindings.containsKey(name);
    }

    synchronized boolean isContext(String name) {
        if (name.length() == 0 || contexts.containsKey(name)) {
            return true;
        }
        String prefix = name + "/";
        for (String bound : bindings.keySet()) {
            if (bound.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    synchronized void put(String name, Object value) {
        bindings.put(name, value);
    }

    synchronized Object remove(String name) {
        return bindings.remove(name);
    }

    synchronized void addContext(String name) {
        contexts.put(name, Boolean.TRUE);
    }

    synchronized void removeContext(String name) {
        contexts.remove(name);
    }

    /**
     * The names right below the context, each with its bound object (null for a sub-context).
     */
    synchronized Map<String, Object> children(String context) {
        String prefix = context.length() == 0 ? "" : context + "/";
        Map<String, Object> result = new TreeMap<String, Object>();
        List<String> names = new ArrayList<String>(bindings.keySet());
        names.addAll(contexts.keySet());
        for (String name : names) {
            if (name.startsWith(prefix) && name.length() > prefix.length()) {
                String rest = name.substring(prefix.length());
                int slash = rest.indexOf('/');
                if (slash >= 0) {
                    rest = rest.substring(0, slash);
                    if (!result.containsKey(rest)) {
                        result.put(rest, null);
                    }
                } else {
                    result.put(rest, bindings.get(name));
                }
            }
        }
        return result;
    }
}
