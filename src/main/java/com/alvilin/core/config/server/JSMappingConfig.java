/*
 * Holds one mapping entry of three strings: a helper, a Java class name and a JS class name. All
 * start null and are stored as given.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class JSMappingConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; nothing here requires it alongside the two class names.
     */
    private String helper;
    /**
     * Kept as text only; nothing here loads the class or checks that it matches jsClass.
     */
    private String javaClass;
    private String jsClass;

    public String getHelper()
    {
        return helper;
    }

    public void setHelper(String helper)
    {
        this.helper = helper;
    }

    public String getJavaClass()
    {
        return javaClass;
    }

    public void setJavaClass(String javaClass)
    {
        this.javaClass = javaClass;
    }

    public String getJsClass()
    {
        return jsClass;
    }

    public void setJsClass(String jsClass)
    {
        this.jsClass = jsClass;
    }
}
