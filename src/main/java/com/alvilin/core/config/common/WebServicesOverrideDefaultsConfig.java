/*
 * One per-service override: webServiceName is the key that
 * WebServicesConfig.findOverrideDefaultSettingsForWebService compares by exact equality, and
 * schemaNamespace is the value it carries. An entry whose name stays null is skipped by that
 * lookup.
 */
package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class WebServicesOverrideDefaultsConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String schemaNamespace;

    public String getSchemaNamespace()
    {
        return schemaNamespace;
    }

    public void setSchemaNamespace(String schemaNamespace)
    {
        this.schemaNamespace = schemaNamespace;
    }
    private String webServiceName;

    public String getWebServiceName()
    {
        return webServiceName;
    }

    public void setWebServiceName(String webServiceName)
    {
        this.webServiceName = webServiceName;
    }
}
