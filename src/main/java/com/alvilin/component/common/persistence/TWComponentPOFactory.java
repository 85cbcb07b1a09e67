/*
 * Maps each component name to one lazily created persistence factory. getInstance checks a shared
 * cache under the class lock, and on a miss it calls createFactory. createFactory reads the
 * component's configuration, loads the configured factory class by name, instantiates it through
 * its no-argument constructor and hands it the configuration via setConfig before the factory is
 * cached. Subclasses supply PO creation and the PO type.
 */
package com.alvilin.component.common.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.TWComponentException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

import java.util.HashMap;

/**
 * <code>TWComponent</code>'s persistence factory.
 *
 */
public abstract class TWComponentPOFactory {

    /**
     * Cache of factories by component name, shared by every caller; accessed only while holding the
     * class lock in getInstance.
     */
    private static HashMap factories = new HashMap();

    /**
     * Gets the TWComponentPOFactory associated with the component.
     */
    public static synchronized TWComponentPOFactory getInstance(String name)
    throws TWComponentException{

        TWComponentPOFactory fct =
            (TWComponentPOFactory)factories.get(name);
        // Only a successful creation reaches put, so if createFactory throws, nothing is cached
        // and the next call for that name tries again.
        if(fct == null) {
            fct = createFactory(name);
            factories.put(name, fct);
        }
        return fct;
    }

    private static TWComponentPOFactory createFactory(String name)
    throws TWComponentException {
        try {
            ProcessItemComponentConfig componentConfig = TWConfiguration.getInstance()
                    .getCommon().getProcessItemComponents().getComponentByName(name);

            // This is raised inside the try, so the caller receives it wrapped in a
            // TWComponentException like any other failure.
            if (componentConfig.getPersistentObjectFactory() == null ||
                componentConfig.getPersistentObjectFactory().getClassName() == null) {
                throw new RuntimeException("The TWComponent " + name + " doesn't define POFactory");
            }

            Class poFactoryClass = Class.forName(componentConfig.getPersistentObjectFactory().getClassName());
            TWComponentPOFactory fct = (TWComponentPOFactory) poFactoryClass.newInstance();

            // The configuration is set before the instance is returned and cached, so every
            // factory obtained from getInstance already has it.
            fct.setConfig(componentConfig);

            return fct;
        } catch (Exception ex) {
            throw new TWComponentException(ex);
        }
    }

    /**
     * Creates a new <code>TWComponentPO</code>
     * @return a new TWComponentPO
     */
    public abstract TWComponentPO createTWComponentPO();

    public abstract void setConfig(ProcessItemComponentConfig config)
     throws TWComponentException;

    public abstract POType.Component getPOType();
}
