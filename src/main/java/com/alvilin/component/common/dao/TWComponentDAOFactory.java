/*
 * Looks up a DAO factory for a component name. The factory's concrete class is named in the
 * process-item component configuration, is created by reflection, and receives that configuration
 * through setConfig before it is returned. Each factory is cached, so later lookups for the same
 * name return the same object, and callers then ask it for a DAO with createDAO.
 */
package com.alvilin.component.common.dao;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

import java.util.HashMap;

/**
 *
 * TWComponentDAOFactory is an abstract factory
 * for TWComponentDAO
 *
 *
 */
public abstract class TWComponentDAOFactory {

    /**
     * Keyed by component name and touched only inside the synchronized getInstance, so two threads
     * asking for the same name cannot create two factories.
     */
    private static HashMap factories = new HashMap();

    abstract public void setConfig(ProcessItemComponentConfig config) throws TWComponentException;
    abstract public TWComponentDAO createDAO() throws TWComponentException;

    /**
     *
     * Function returns an instance of a TWComponentDAOFactory
     *
     *
     * @param componentName
     * @return
     * @throws TWComponentException
     *
     */
     public static synchronized TWComponentDAOFactory getInstance(String componentName)
     throws TWComponentException{

       TWComponentDAOFactory factory = (TWComponentDAOFactory) factories.get(componentName);
       if (factory == null) {
          // If creation throws, put is never reached, so nothing is cached and the next call for
          // this name tries again.
          factory = createFactory(componentName);
          factories.put(componentName, factory);
       }
       return factory;
    }

    /**
     * Function creates an instance of a TWComponentDAOFactory
     *
     * @param componentName
     * @return
     * @throws TWComponentException
     *
     */
    private static TWComponentDAOFactory createFactory(String componentName)
    throws TWComponentException {
        try {
            ProcessItemComponentConfig componentConfig = TWConfiguration.getInstance()
            .getCommon()
            .getProcessItemComponents()
            .getComponentByName(componentName);

            // A missing factory entry or class name is thrown here only to be caught below. Like
            // every other failure in this block, including a missing class, it reaches the caller
            // wrapped in TWComponentException.
            if (componentConfig.getDaoFactory() == null ||
                componentConfig.getDaoFactory().getClassName() == null) {

               throw new RuntimeException("The TWComponent " + componentName +
                                          " doesn't define DAOFactory");
            }

            Class factoryClass = Class.forName(componentConfig.getDaoFactory().getClassName());

            // newInstance needs the configured class to have an accessible no-argument
            // constructor.
            TWComponentDAOFactory factory = (TWComponentDAOFactory) factoryClass.newInstance();
            factory.setConfig(componentConfig);

            return factory;
        }
        catch (Exception e) {
            throw new TWComponentException(e);
        }
    }

}
