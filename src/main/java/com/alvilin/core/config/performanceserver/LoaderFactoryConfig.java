package com.alvilin.core.config.performanceserver;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class LoaderFactoryConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Only the name is held here. Nothing in this bean loads or checks the class.
     */
    private String className;

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }
}
