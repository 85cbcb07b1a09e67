/*
 * Holds three independent debug settings: an on/off switch, a role name, and a flag about
 * enforcing that role; nothing here relates them.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class DebugConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Java starts boolean fields at false, so this switch and enforceDebugRole stay off until set.
     */
    private boolean enabled;
    /**
     * Null until set; the setter accepts any string, including empty, unchecked.
     */
    private String debugRole;
    private boolean enforceDebugRole;

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public String getDebugRole()
    {
        return debugRole;
    }

    public void setDebugRole(String debugRole)
    {
        this.debugRole = debugRole;
    }

    public boolean isEnforceDebugRole()
    {
        return enforceDebugRole;
    }

    public void setEnforceDebugRole(boolean enforceDebugRole)
    {
        this.enforceDebugRole = enforceDebugRole;
    }
}
