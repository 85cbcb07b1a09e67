/*
 * Groups three settings read from the settings file: an array of JSMappingsSystemClassConfig
 * entries, a single conversionHelper string and an array of STSupportedObjectConfig entries. No
 * lookup method is offered, so callers scan the arrays themselves.
 */
package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class STSupportedObjectsConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * All three fields start as null; the array setters keep the caller's array and the getters
     * return it, so later changes to that array show through here.
     */
    private JSMappingsSystemClassConfig[] systemClass;
    private String conversionHelper;
    private STSupportedObjectConfig[] supportedObject;

    public JSMappingsSystemClassConfig[] getSystemClass()
    {
        return systemClass;
    }

    public void setSystemClass(JSMappingsSystemClassConfig[] systemClass)
    {
        this.systemClass = systemClass;
    }

    public String getConversionHelper()
    {
        return conversionHelper;
    }

    public void setConversionHelper(String conversionHelper)
    {
        this.conversionHelper = conversionHelper;
    }

    public STSupportedObjectConfig[] getSupportedObject()
    {
        return supportedObject;
    }

    public void setSupportedObject(STSupportedObjectConfig[] supportedObject)
    {
        this.supportedObject = supportedObject;
    }
}
