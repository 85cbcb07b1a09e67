/*
 * Contract for a flow-component event: it joins the BPMN event view with flow-component model
 * access and adds repeatable, close-task and timer-action queries.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.model.bpmn.BpmnException;

public interface BPDEvent extends BpmnEvent, BPDFlowComponentModel
{
  public Boolean getRepeatable();
  public void setRepeatable(Boolean repeatable) throws BpmnException;

  public Boolean getDoCloseTask();
  
  public boolean hasTimerEventAction();
  
}
