/*
 * Wraps one nested loader factory bean, created with the object so getLoaderFactory returns it
 * until the setter replaces it, possibly with null. Nothing else is held.
 */
package com.alvilin.core.config.performanceserver;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class LoaderConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private LoaderFactoryConfig loaderFactory = new LoaderFactoryConfig();

    public LoaderFactoryConfig getLoaderFactory()
    {
        return loaderFactory;
    }

    public void setLoaderFactory(LoaderFactoryConfig loaderFactory)
    {
        this.loaderFactory = loaderFactory;
    }
}
