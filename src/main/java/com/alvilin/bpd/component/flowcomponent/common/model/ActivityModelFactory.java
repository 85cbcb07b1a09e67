/*
 * Factory for activity flow component models: setConfig ignores the configuration it is given, and
 * each createModel call returns a new BPDActivityImpl, so no state is shared between the models it
 * makes.
 */
package com.alvilin.bpd.component.flowcomponent.common.model;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.core.config.common.BPDFlowComponentModelConfig;

/**
 * @exclude
 */
@SuppressWarnings({"JavaDoc"})
public class ActivityModelFactory extends BPDFlowComponentModelFactory {

  public void setConfig(BPDFlowComponentModelConfig config) throws BPDComponentException {
  }

  public BPDFlowComponentModel createModel() throws BPDComponentException
  {
    BPDActivityImpl activity = new BPDActivityImpl();
    return activity;
  }
}
