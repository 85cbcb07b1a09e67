/*
 * Holds one named entry from the settings file together with a list of class names; the setter
 * keeps the caller's array and the getter hands back that same array, not a copy.
 */
package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class JavascriptRunmode implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String[] className;
    private String name;

    public String[] getClassName()
    {
        return className;
    }

    public void setClassName(String[] className)
    {
        this.className = className;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
