/*
 * Holds one string, defaultNamespaceUri, returned exactly as the setter stored it. It is null
 * until set, and nothing here checks that it is a valid URI.
 */
package com.alvilin.core.config.xml;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class XmlSerializationConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String defaultNamespaceUri;

    public String getDefaultNamespaceUri()
    {
        return defaultNamespaceUri;
    }

    public void setDefaultNamespaceUri(String defaultNamespaceUri)
    {
        this.defaultNamespaceUri = defaultNamespaceUri;
    }
}
