/*
 * Builds task-sender workers: setConfig stores a component config, and each createWorker call
 * returns a new TaskSenderWorker named after that config.
 */
package com.alvilin.component.tasksender.worker;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.worker.TWComponentWorker;
import com.alvilin.component.common.worker.TWComponentWorkerFactory;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

public class TaskSenderWorkerFactory extends TWComponentWorkerFactory
{
  ProcessItemComponentConfig config;
  
  public void setConfig(ProcessItemComponentConfig config) throws TWComponentException
  {
    this.config = config;
  }

  /**
   * setConfig must be called first, because the worker name is read from the stored config.
   */
  public TWComponentWorker createWorker() throws TWComponentException
  {
    return new TaskSenderWorker(this.config.getName());
  }

}
