/*
 * Builds switch workers from a component configuration. setConfig must be called before
 * createWorker, because createWorker reads the configured name from config, and a null config
 * throws a NullPointerException. Each call returns a new worker.
 */
package com.alvilin.component.twswitch.worker;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.worker.TWComponentWorker;
import com.alvilin.component.common.worker.TWComponentWorkerFactory;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

/**
 * Creates a SwitchWorker for the configured component.
 */
public class SwitchWorkerFactory extends TWComponentWorkerFactory {

  ProcessItemComponentConfig config;

  public void setConfig(ProcessItemComponentConfig config) throws TWComponentException {
    this.config = config;
  }

  public TWComponentWorker createWorker()
          throws TWComponentException {
    return new SwitchWorker(config.getName());
  }
}
