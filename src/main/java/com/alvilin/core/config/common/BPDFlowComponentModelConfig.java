package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class BPDFlowComponentModelConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null when the settings file does not set it.
     */
    private String factoryClass;

    public String getFactoryClass()
    {
        return factoryClass;
    }

    public void setFactoryClass(String factoryClass)
    {
        this.factoryClass = factoryClass;
    }
}
