package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class JSMappingsConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * This is null, not empty, when the settings give no mappings, so callers must check before
     * iterating.
     */
    private JSMappingConfig[] jsMapping;

    /**
     * Returns the stored array itself, so changes to its elements change this bean.
     */
    public JSMappingConfig[] getJsMapping()
    {
        return jsMapping;
    }

    public void setJsMapping(JSMappingConfig[] jsMapping)
    {
        this.jsMapping = jsMapping;
    }
}
