/*
 * Finds and caches one model factory per flow component type name. On a cache miss, getInstance
 * reads the component's configuration, loads the configured factory class by name, creates it
 * through its no-argument constructor and calls setConfig before caching it. Subclasses supply
 * setConfig and createModel.
 */
package com.alvilin.bpd.component.flowcomponent.common.model;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.BPDFlowComponentConfig;
import com.alvilin.core.config.common.BPDFlowComponentModelConfig;

import java.util.HashMap;

/**
 * @exclude
 */
@SuppressWarnings({"JavaDoc"})
public abstract class BPDFlowComponentModelFactory {

  public abstract void setConfig(BPDFlowComponentModelConfig config) throws BPDComponentException;

  public abstract BPDFlowComponentModel createModel() throws BPDComponentException;

  // Keyed by component type name; entries are added on first use and never removed.
  private static HashMap factories = new HashMap();

  // The cache is a static HashMap, accessed only while holding the class lock, so there is one
  // factory per component type for the whole process.
  public static synchronized BPDFlowComponentModelFactory getInstance(String componentType) throws BPDComponentException {
    BPDFlowComponentModelFactory factory = (BPDFlowComponentModelFactory) factories.get(componentType);
    if (factory == null) {
      factory = createFactory(componentType);
      factories.put(componentType, factory);
    }
    return factory;
  }

  private static BPDFlowComponentModelFactory createFactory(String componentType) throws BPDComponentException {
    try {
      BPDFlowComponentConfig componentConfig = TWConfiguration.getInstance().getCommon().getBpdComponents().findFlowComponentByName(componentType);
      // A missing model section or factory class name raises a RuntimeException, which the catch
      // below wraps in a BPDComponentException like any other loading failure; nothing is cached
      // on failure, so a later call tries again.
      if (componentConfig.getModel() == null || componentConfig.getModel().getFactoryClass() == null) {
        throw new RuntimeException("The BPD Flow Component " + componentType + " doesn't define ModelFactory");
      }

      final Class factoryClass = Class.forName(componentConfig.getModel().getFactoryClass());
      BPDFlowComponentModelFactory factory = (BPDFlowComponentModelFactory) factoryClass.newInstance();
      // setConfig runs before the factory is returned and cached, so no caller gets an
      // unconfigured factory.
      factory.setConfig(componentConfig.getModel());
      return factory;
    }
    catch (Exception e) {
      throw new BPDComponentException(e);
    }
  }
}
