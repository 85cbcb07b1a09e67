package com.alvilin.bpd.component.connection.common.dao;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.BPDConnectionConfig;
import com.alvilin.core.config.common.BPDConnectionDAOConfig;

import java.util.HashMap;

/**
 * Abstract base for connection DAO factories; getInstance keeps one concrete factory per component
 * name for the life of the class.
 */
public abstract class BPDConnectionDAOFactory {

  /**
   * Cache keyed by component name; accessed only while holding the class lock in getInstance, so
   * each name gets exactly one factory.
   */
  private static HashMap factories = new HashMap();

  /** Sets the configuration for a specific DAO factory */
  public abstract void setConfig(final BPDConnectionDAOConfig config)
      throws BPDComponentException;

  /**
   * Creates a new DAO via a specific DAO factory
   * @return DAO generated via a specific DAO factory
   */
  public abstract BPDConnectionDAO createDAO() throws BPDComponentException;

  /**
   * Returns the cached factory for a BPDConnection, creating it on first use
   * @param componentName name of connection component
   * @return Factory that creates DAOs for a given BPDConnection component
   */
  public static synchronized BPDConnectionDAOFactory getInstance(final String componentName)
      throws BPDComponentException {
    BPDConnectionDAOFactory factory = (BPDConnectionDAOFactory) factories
        .get(componentName);
    if (factory == null) {
      // A failed creation throws before put, so nothing is cached and the next call retries.
      factory = createFactory(componentName);
      factories.put(componentName, factory);
    }
    return factory;
  }

  private static BPDConnectionDAOFactory createFactory(
      final String componentName) throws BPDComponentException {
    try {
      BPDConnectionConfig config = TWConfiguration.getInstance().getCommon()
          .getBpdComponents().findConnectionByName(componentName);

      // A connection without a DAO section or factory class is reported as an error, and the catch
      // below wraps it in a BPDComponentException.
      if ((config.getDao() == null) || (config.getDao().getFactoryClass() == null)) {
        throw new RuntimeException("The BPD Connection " + componentName
            + " doesn't define DAO Factory");
      }

      Class factoryClass = Class.forName(config.getDao().getFactoryClass());
      // The configured class needs a public no-argument constructor and must extend
      // BPDConnectionDAOFactory, or the cast fails.
      BPDConnectionDAOFactory factory = (BPDConnectionDAOFactory) factoryClass.newInstance();
      factory.setConfig(config.getDao());

      return factory;
    } catch (Exception e) {
      throw new BPDComponentException(e);
    }
  }
}
