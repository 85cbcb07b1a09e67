/*
 * Wraps a servlet request so that each way of reading parameters (one value, all values of a name,
 * the whole map) passes its values through one shared escape routine, unless the name is in an
 * exclusion set fixed at construction. The escape routine builds a new string only once it meets a
 * character to replace.
 */
package com.alvilin.servlet.xss;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Hands the request parameters on with the characters that can start markup or script escaped as
 * HTML entities (&lt; &gt; &quot; &#39; &amp;), so user input echoed into a page cannot inject it.
 * Parameters named in the exclusions are passed on unchanged.
 */
public class CrossSiteScriptingRequestWrapper extends HttpServletRequestWrapper {

    private final Set<String> exclusions;

    public CrossSiteScriptingRequestWrapper(HttpServletRequest request, String[] exclusions) {
        super(request);
        // A null array means nothing is excluded, and duplicate names collapse into one set entry.
        this.exclusions = exclusions == null ? Collections.<String>emptySet()
                : new HashSet<String>(Arrays.asList(exclusions));
    }

    @Override
    public String getParameter(String name) {
        String value = super.getParameter(name);
        // A missing parameter stays null, because escape returns null for null.
        return isExcluded(name) ? value : escape(value);
    }

    @Override
    public String[] getParameterValues(String name) {
        String[] values = super.getParameterValues(name);
        return isExcluded(name) ? values : escape(values);
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        Map<String, String[]> original = super.getParameterMap();
        Map<String, String[]> result = new LinkedHashMap<String, String[]>();
        for (Map.Entry<String, String[]> entry : original.entrySet()) {
            // Each call builds a fresh copy, filled in the underlying map's iteration order, so
            // escaping never touches the wrapped request's own map.
            result.put(entry.getKey(), isExcluded(entry.getKey()) ? entry.getValue() : escape(entry.getValue()));
        }
        // Only the map is read-only; the value arrays in it can still be changed by a caller.
        return Collections.unmodifiableMap(result);
    }

    private boolean isExcluded(String name) {
        // A null name is never excluded, so its value is escaped.
        return name != null && exclusions.contains(name);
    }

    private static String[] escape(String[] values) {
        if (values == null)
            return null;
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = escape(values[i]);
        return result;
    }

    /** Escapes the five markup characters; any other character is kept as it is. */
    static String escape(String value) {
        if (value == null)
            return null;
        // buf stays null until the first character to replace; for "a<b" it is created at i=1
        // holding "a", then gets "&lt;" and "b", giving "a&lt;b".
        StringBuilder buf = null;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            String replacement;
            switch (c) {
                case '<': replacement = "&lt;"; break;
                case '>': replacement = "&gt;"; break;
                case '"': replacement = "&quot;"; break;
                case '\'': replacement = "&#39;"; break;
                case '&': replacement = "&amp;"; break;
                default: replacement = null;
            }
            if (replacement != null) {
                if (buf == null) {
                    // The 16 extra characters leave room for a few expansions before the builder
                    // has to grow.
                    buf = new StringBuilder(value.length() + 16);
                    buf.append(value, 0, i);
                }
                buf.append(replacement);
            } else if (buf != null) {
                buf.append(c);
            }
        }
        // Input with nothing to replace comes back as the very same String instance.
        return buf == null ? value : buf.toString();
    }
}
