/*
 * Describes one action as a type string and an array of role names; the array reference is stored
 * and returned as is, so changes made to its elements show through on both sides.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class ActionPolicyActionConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String[] role;
    private String type;

    public String[] getRole()
    {
        return role;
    }

    public void setRole(String[] role)
    {
        this.role = role;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }
}
