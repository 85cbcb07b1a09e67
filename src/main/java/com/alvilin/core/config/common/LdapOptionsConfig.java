package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class LdapOptionsConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; this class has no by-name lookup, so callers scan the array themselves.
     */
    private LdapOptionConfig[] ldapOption;

    public LdapOptionConfig[] getLdapOption()
    {
        return ldapOption;
    }

    public void setLdapOption(LdapOptionConfig[] ldapOption)
    {
        this.ldapOption = ldapOption;
    }
}
