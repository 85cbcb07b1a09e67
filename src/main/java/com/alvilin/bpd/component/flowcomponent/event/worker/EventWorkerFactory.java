/*
 * Creates event workers; setConfig ignores its argument and createWorker returns a new EventWorker
 * on each call, so workers never share a cached helper.
 */
package com.alvilin.bpd.component.flowcomponent.event.worker;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorker;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerFactory;
import com.alvilin.core.config.common.BPDFlowComponentWorkerConfig;

public class EventWorkerFactory extends BPDFlowComponentWorkerFactory {
  @Override
  public void setConfig(BPDFlowComponentWorkerConfig config) throws BPDComponentException {

  }

  @Override
  public BPDFlowComponentWorker createWorker() throws BPDComponentException {
    return new EventWorker();
      }
}
