/*
 * Stores a schema component reference as a prefix-to-namespace map plus a designator path, and
 * converts it to and from a single string. The map is a TreeMap in every path that sets it, so
 * toExternalForm writes bindings in prefix order and the same contents give the same string;
 * equals, hashCode and toString all rest on that string. parse reads the form back with the same
 * '^' escaping that escape writes.
 */
package com.alvilin.core.xml.schema.xs;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * A stored reference to an XML schema component: a schema component designator path with the
 * namespace bindings its prefixes need. The external form follows the XPointer framework of the
 * W3C component designators, one xmlns(prefix=uri) part per binding (sorted by prefix, the default
 * namespace with an empty prefix) followed by xscd(path); '^', '(' and ')' in values are escaped
 * with '^'.
 */
public class XSCRef implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final String XMLNS = "xmlns";
    private static final String XSCD = "xscd";

    private Map<String, String> namespaceContext = new TreeMap<String, String>();
    private String path;

    public XSCRef()
    {
    }

    /**
     * The live map is returned, so changing it changes the external form, equals and hashCode; a
     * ref used as a hash key must not be changed this way.
     */
    public Map<String, String> getNamespaceContext()
    {
        return namespaceContext;
    }

    public void setNamespaceContext(Map<String, String> namespaceContext)
    {
        // A fresh copy is taken, so later changes to the caller's map do not reach this ref; null
        // gives an empty map.
        this.namespaceContext = new TreeMap<String, String>();
        if (namespaceContext != null) {
            this.namespaceContext.putAll(namespaceContext);
        }
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String toExternalForm()
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> binding : namespaceContext.entrySet()) {
            sb.append(XMLNS).append('(').append(escape(binding.getKey())).append('=').append(escape(binding.getValue())).append(')');
        }
        // For bindings {""="urn:a", "p"="urn:b"} and path "/type::p:T" the result is
        // xmlns(=urn:a)xmlns(p=urn:b)xscd(/type::p:T); a null path is written as an empty xscd().
        sb.append(XSCD).append('(').append(escape(path == null ? "" : path)).append(')');
        return sb.toString();
    }

    /**
     * Reads the external form written by toExternalForm.
     */
    public static XSCRef parse(String externalForm) throws XSException
    {
        if (externalForm == null) {
            throw new XSException("Invalid XSCRef: null");
        }
        XSCRef ref = new XSCRef();
        Map<String, String> bindings = new TreeMap<String, String>();
        String path = null;
        int pos = 0;
        int len = externalForm.length();
        while (pos < len) {
            // Whitespace between parts is skipped; the scheme is the trimmed text before the next
            // '(' and must be xmlns or xscd.
            if (Character.isWhitespace(externalForm.charAt(pos))) {
                pos++;
                continue;
            }
            int open = externalForm.indexOf('(', pos);
            if (open < 0) {
                throw new XSException("Invalid XSCRef: " + externalForm);
            }
            String scheme = externalForm.substring(pos, open).trim();
            StringBuilder data = new StringBuilder();
            int i = open + 1;
            boolean closed = false;
            while (i < len) {
                char c = externalForm.charAt(i);
                // '^' takes the next character literally, even ')'; a '^' as the last character
                // escapes nothing and the part ends unclosed.
                if (c == '^' && i + 1 < len) {
                    data.append(externalForm.charAt(i + 1));
                    i += 2;
                } else if (c == ')') {
                    closed = true;
                    i++;
                    break;
                } else {
                    data.append(c);
                    i++;
                }
            }
            if (!closed) {
                throw new XSException("Invalid XSCRef: " + externalForm);
            }
            if (XMLNS.equals(scheme)) {
                int eq = data.indexOf("=");
                if (eq < 0) {
                    throw new XSException("Invalid XSCRef namespace binding: " + data);
                }
                // Split on the first '='; both sides are trimmed, and a repeated prefix keeps its
                // last value.
                bindings.put(data.substring(0, eq).trim(), data.substring(eq + 1).trim());
            } else if (XSCD.equals(scheme)) {
                // A later xscd part replaces an earlier one; the path is trimmed.
                path = data.toString().trim();
            } else {
                throw new XSException("Invalid XSCRef scheme " + scheme + ": " + externalForm);
            }
            pos = i;
        }
        if (path == null) {
            throw new XSException("Invalid XSCRef, no xscd part: " + externalForm);
        }
        ref.namespaceContext = bindings;
        ref.path = path;
        return ref;
    }

    private static String escape(String s)
    {
        StringBuilder sb = new StringBuilder(s.length() + 4);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // "a(b)^c" becomes "a^(b^)^^c".
            if (c == '^' || c == '(' || c == ')') {
                sb.append('^');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o)
    {
        // null or any other type gives false.
        if (!(o instanceof XSCRef)) {
            return false;
        }
        return toExternalForm().equals(((XSCRef) o).toExternalForm());
    }

    @Override
    public int hashCode()
    {
        return toExternalForm().hashCode();
    }

    @Override
    public String toString()
    {
        return toExternalForm();
    }
}
