/*
 * Builds and caches one connection model factory per connection type name. getInstance looks up
 * the type in the static map and, on a miss, createFactory finds that type's configuration, loads
 * the configured factory class by name, instantiates it and passes it its model configuration
 * before caching it. Concrete factories then produce models through createModel.
 */
package com.alvilin.bpd.component.connection.common.model;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.BPDConnectionConfig;
import com.alvilin.core.config.common.BPDConnectionModelConfig;

import java.util.HashMap;

public abstract class BPDConnectionModelFactory
{
    /**
     * Accessed only while holding the class lock in getInstance, so each type gets exactly one factory.
     */
    private static HashMap factories = new HashMap();

    abstract public void setConfig(BPDConnectionModelConfig config) throws BPDComponentException;

    abstract public BPDConnectionModel createModel() throws BPDComponentException;

    public static synchronized BPDConnectionModelFactory getInstance(String componentType) throws BPDComponentException
    {
        // A failed creation throws before put, so nothing is cached and the next call for that
        // type tries again.
        BPDConnectionModelFactory factory = (BPDConnectionModelFactory)factories.get(componentType);
        if (factory == null)
        {
            factory = createFactory(componentType);
            factories.put(componentType, factory);
        }
        return factory;
    }

    private static BPDConnectionModelFactory createFactory(String componentType) throws BPDComponentException
    {
        try
        {
            BPDConnectionConfig connectionConfig = TWConfiguration.getInstance().getCommon().getBpdComponents().findConnectionByName(componentType);
            // This RuntimeException is raised inside the try, so the catch below wraps it in a
            // BPDComponentException like every other failure.
            if (connectionConfig.getModel() == null || connectionConfig.getModel().getFactoryClass() == null)
                throw new RuntimeException("The BPD Connection " + componentType + " doesn't define ModelFactory");
            // The configured class needs an accessible no-argument constructor for newInstance to
            // succeed.
            Class factoryClass = Class.forName(connectionConfig.getModel().getFactoryClass());
            BPDConnectionModelFactory factory = (BPDConnectionModelFactory)factoryClass.newInstance();
            // Configuration is applied before the factory is returned, so callers never see an
            // unconfigured instance.
            factory.setConfig(connectionConfig.getModel());
            return factory;
        }
        catch (Exception e)
        {
            throw new BPDComponentException(e);
        }
    }
}
