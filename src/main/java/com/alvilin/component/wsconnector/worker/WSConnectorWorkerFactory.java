/*
 * Builds WSConnectorWorker instances named after the configured component. setConfig must run
 * before createWorker, because a null config throws a NullPointerException when the name is read.
 * Each call returns a new worker.
 */
package com.alvilin.component.wsconnector.worker;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.worker.TWComponentWorker;
import com.alvilin.component.common.worker.TWComponentWorkerFactory;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

public class WSConnectorWorkerFactory extends TWComponentWorkerFactory {

  ProcessItemComponentConfig config;

  public TWComponentWorker createWorker() throws TWComponentException {
    return new WSConnectorWorker(config.getName());
  }

  public void setConfig(ProcessItemComponentConfig config) throws TWComponentException {
    this.config = config;
  }
}
