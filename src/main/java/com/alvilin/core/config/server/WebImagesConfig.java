package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class WebImagesConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Used as given. No separator is added or removed here.
     */
    private String prefix;

    public String getPrefix()
    {
        return prefix;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }
}
