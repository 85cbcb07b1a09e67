/*
 * Ties a simulation BPD reference to the scenario passed at construction, so its diagram comes
 * from that scenario and removal goes through the scenario's additional-BPD list.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;

public class BPDSimulationBpdRefImpl extends BPDSimulationBpdRefImplAG
{
  public static final String ELEMENT_NAME = "SimulationBpdRef";

  /**
   * Set only by the constructor; getDiagram and remove both dereference it, so a null scenario
   * makes them throw NullPointerException.
   */
  private BPDSimulationScenarioImpl scenario;

  public BPDSimulationBpdRefImpl(BPDObjectIdImpl id, BPDSimulationScenarioImpl scenario)
  {
    super(id);
    this.scenario = scenario;
  }
  
  public String getElementName()
  {
    return ELEMENT_NAME;
  }

  public BpmnBusinessProcessDiagram getDiagram()
  {
    return scenario.getDiagram();
  }

  public void remove()
  {
    scenario.removeAdditionalBPD(this);
  }
}
