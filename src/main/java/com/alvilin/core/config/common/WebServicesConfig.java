/*
 * Holds the shared web service settings (base URL, base namespace and extention string) plus a
 * list of per-service overrides. findOverrideDefaultSettingsForWebService picks the override whose
 * webServiceName matches; a null result means the service has no override entry.
 */
package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class WebServicesConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String baseUrl;
    private String baseNamespace;
    private String extention;

    public String getBaseUrl()
    {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    public String getBaseNamespace()
    {
        return baseNamespace;
    }

    public void setBaseNamespace(String baseNamespace)
    {
        this.baseNamespace = baseNamespace;
    }

    public String getExtention()
    {
        return extention;
    }

    public void setExtention(String extention)
    {
        this.extention = extention;
    }
    private WebServicesOverrideDefaultsConfig[] overrideDefaults;

    public WebServicesOverrideDefaultsConfig[] getOverrideDefaults()
    {
        return overrideDefaults;
    }

    public void setOverrideDefaults(WebServicesOverrideDefaultsConfig[] overrideDefaults)
    {
        this.overrideDefaults = overrideDefaults;
    }

    /** The override settings of the named web service, or null when it keeps the defaults. */
    public WebServicesOverrideDefaultsConfig findOverrideDefaultSettingsForWebService(String webServiceName)
    {
        // Scans overrideDefaults in array order and returns the first entry whose name equals the
        // argument exactly (case-sensitive), so a later duplicate is never reached. A null array,
        // a null argument or no match yields null; the elements themselves must be non-null.
        if (overrideDefaults != null)
            for (WebServicesOverrideDefaultsConfig c : overrideDefaults)
                if (c.getWebServiceName() != null && c.getWebServiceName().equals(webServiceName))
                    return c;
        return null;
    }
}
