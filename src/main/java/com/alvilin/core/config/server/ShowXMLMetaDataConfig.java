/*
 * Pairs a boolean flag with one role-name string, storing both without checks.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class ShowXMLMetaDataConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private boolean enabled;
    private String showXmlMetaDataRole;

    /**
     * Boolean properties may use the is prefix, so this getter with setEnabled forms the property
     * enabled; it reads false until set.
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public String getShowXmlMetaDataRole()
    {
        return showXmlMetaDataRole;
    }

    public void setShowXmlMetaDataRole(String showXmlMetaDataRole)
    {
        this.showXmlMetaDataRole = showXmlMetaDataRole;
    }
}
