/*
 * One entry of the supportedObject array in STSupportedObjectsConfig, naming a helper and a Java
 * class as plain strings; nothing here loads or checks the class, and both start as null.
 */
package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class STSupportedObjectConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String helper;
    private String javaClass;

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
}
