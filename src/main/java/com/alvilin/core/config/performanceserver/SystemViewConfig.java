/*
 * Holds one system view's settings as three strings: a view user, a name and a definition. A
 * loader fills them through the setters and readers get them back unchanged through the getters;
 * any field never set stays null.
 */
package com.alvilin.core.config.performanceserver;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class SystemViewConfig implements java.io.Serializable
{
    /**
     * Kept fixed at 1 so serialized instances still read back after fields are added; fields
     * absent from the stream come back null.
     */
    private static final long serialVersionUID = 1L;

    private String viewUser;
    private String name;
    private String definition;

    public String getViewUser()
    {
        return viewUser;
    }

    public void setViewUser(String viewUser)
    {
        this.viewUser = viewUser;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDefinition()
    {
        return definition;
    }

    public void setDefinition(String definition)
    {
        this.definition = definition;
    }
}
