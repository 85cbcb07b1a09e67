/*
 * Creates tracking point workers: setConfig keeps the component configuration, and each
 * createWorker call builds a new TrackingPointWorker from that configuration's name.
 */
package com.alvilin.component.trackingpoint.worker;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.worker.TWComponentWorker;
import com.alvilin.component.common.worker.TWComponentWorkerFactory;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

public class TrackingPointWorkerFactory extends TWComponentWorkerFactory {

  ProcessItemComponentConfig config;

  @Override
  public void setConfig(ProcessItemComponentConfig config) throws TWComponentException {
    this.config = config;
  }

  @Override
  public TWComponentWorker createWorker() throws TWComponentException {
    // setConfig must run first, because config is null until then and the getName call would throw
    // a NullPointerException.
    return new TrackingPointWorker(config.getName());
  }

}
