/*
 * Groups the security settings: a nested bean for the access controller manager, a text setting
 * and a nested bean for LDAP options, all filled through the setters when TWConfiguration loads.
 */
package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class CommonSecurityConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Both nested beans start as empty instances, so their getters return an object even when the
     * settings file omits them, unless a setter is given null.
     */
    private AccessControllerManagerConfig accessControllerManager = new AccessControllerManagerConfig();
    /**
     * Has no default, so it stays null until set.
     */
    private String securityNameTransformer;
    private LdapOptionsConfig ldapOptions = new LdapOptionsConfig();

    public AccessControllerManagerConfig getAccessControllerManager()
    {
        return accessControllerManager;
    }

    public void setAccessControllerManager(AccessControllerManagerConfig accessControllerManager)
    {
        this.accessControllerManager = accessControllerManager;
    }

    public String getSecurityNameTransformer()
    {
        return securityNameTransformer;
    }

    public void setSecurityNameTransformer(String securityNameTransformer)
    {
        this.securityNameTransformer = securityNameTransformer;
    }

    public LdapOptionsConfig getLdapOptions()
    {
        return ldapOptions;
    }

    public void setLdapOptions(LdapOptionsConfig ldapOptions)
    {
        this.ldapOptions = ldapOptions;
    }
}
