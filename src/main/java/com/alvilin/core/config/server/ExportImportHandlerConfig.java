/*
 * Holds one handler entry: a class name and a type string, stored as given.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class ExportImportHandlerConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Kept as text only; nothing here loads the class or matches it to the type.
     */
    private String javaClass;
    private String type;

    public String getJavaClass()
    {
        return javaClass;
    }

    public void setJavaClass(String javaClass)
    {
        this.javaClass = javaClass;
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
