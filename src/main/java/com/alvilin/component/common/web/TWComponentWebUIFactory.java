/*
 * Finds the web UI factory for a component name. The factory's class is named in the process-item
 * component configuration, is instantiated by reflection, and is configured once with setConfig.
 * The result is cached for later calls, and callers then obtain a TWComponentWebUI from it through
 * createWebUI.
 */
package com.alvilin.component.common.web;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

import java.util.HashMap;

public abstract class TWComponentWebUIFactory {
    /**
     * Shared by all callers and read or written only inside the synchronized getInstance, which
     * keeps one factory per name.
     */
    static private HashMap factories = new HashMap();

    abstract public void setConfig(ProcessItemComponentConfig config) throws TWComponentException;
    abstract public TWComponentWebUI createWebUI() throws TWComponentException;

    public static synchronized TWComponentWebUIFactory getInstance(String componentName)
     throws TWComponentException{
       TWComponentWebUIFactory factory = (TWComponentWebUIFactory) factories.get(componentName);
       if (factory == null) {
          factory = createFactory(componentName);
          factories.put(componentName, factory);
       }
       return factory;
    }

    private static TWComponentWebUIFactory createFactory(String componentName)
    throws TWComponentException {
        try {
            ProcessItemComponentConfig componentConfig = TWConfiguration.getInstance()
            .getCommon()
            .getProcessItemComponents()
            .getComponentByName(componentName);

            // This RuntimeException, like every other failure in the block, is wrapped into
            // TWComponentException by the catch. A failed creation is not cached.
            if (componentConfig.getWebUiFactory() == null ||
                componentConfig.getWebUiFactory().getClassName() == null) {
                throw new RuntimeException("The TWComponent " + componentName +
                                           " doesn't define WebUIFactory");
            }

            Class factoryClass = Class.forName(componentConfig.getWebUiFactory().getClassName());

            TWComponentWebUIFactory factory = (TWComponentWebUIFactory) factoryClass.newInstance();
            factory.setConfig(componentConfig);

            return factory;
        }
        catch (Exception e) {
            throw new TWComponentException(e);
        }
    }
}
