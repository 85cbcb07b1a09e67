/*
 * Builds StepWorker instances for a process item component. setConfig stores the configuration,
 * and each createWorker call returns a new StepWorker named from it, so setConfig must be called
 * before createWorker.
 */
package com.alvilin.component.step.worker;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.worker.TWComponentWorker;
import com.alvilin.component.common.worker.TWComponentWorkerFactory;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

/**
 * A factory to return a Step Worker
 *
 */
public class StepWorkerFactory extends TWComponentWorkerFactory
{
  ProcessItemComponentConfig config;

  /**
   *
   * @see com.alvilin.component.common.worker.TWComponentWorkerFactory#setConfig(com.alvilin.core.config.common.ProcessItemComponentConfig)
   */
  public void setConfig(ProcessItemComponentConfig config) throws TWComponentException
  {
    this.config = config;
  }

  /**
   * @see com.alvilin.component.common.worker.TWComponentWorkerFactory#createWorker()
   */
  public TWComponentWorker createWorker() throws TWComponentException
  {
    // Every call gives a fresh worker, with the name read from the stored config at that moment.
    return new StepWorker(config.getName());
  }
}
