/*
 * Holds one named entry of three text settings, name, jsClass and javaClass, each set through its
 * setter when TWConfiguration loads the settings file.
 */
package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class JSMappingsSystemClassConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * All three fields start as null and are stored exactly as given. Nothing here checks that
     * they name existing classes.
     */
    private String name;
    private String jsClass;
    private String javaClass;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getJsClass()
    {
        return jsClass;
    }

    public void setJsClass(String jsClass)
    {
        this.jsClass = jsClass;
    }

    public String getJavaClass()
    {
        return javaClass;
    }

    public void setJavaClass(String javaClass)
    {
        this.javaClass = javaClass;
    }
}
