/*
 * Ties a simulation participant to the scenario passed at construction, so its diagram comes from
 * that scenario and remove takes it out of that scenario's participants.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;

public class BPDSimulationParticipantImpl extends BPDSimulationParticipantImplAG
{
  public static final String ELEMENT_NAME = "SimulationParticipant";

  /**
   * Only the constructor sets it; getDiagram and remove throw NullPointerException if it was
   * passed as null.
   */
  private BPDSimulationScenarioImpl scenario;

  public BPDSimulationParticipantImpl(BPDObjectIdImpl id, BPDSimulationScenarioImpl scenario)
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
    scenario.removeParticipant(this);
  }
}
