/*
 * Holds a simulation scenario config attached to one flow. It takes its diagram from that flow
 * and, when removed, asks that flow to drop it.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;

public class BPDSimulationScenarioFlowConfigImpl extends
		BPDSimulationScenarioFlowConfigImplAG {

	public static final String ELEMENT_NAME = "SimulationScenarioConfig";

	private BPDFlowImpl flow;

	public BPDSimulationScenarioFlowConfigImpl(BPDObjectIdImpl id,
			BPDFlowImpl flow) {
		super(id);
		this.flow = flow;
	}

	public String getElementName() {
		return ELEMENT_NAME;
	}

	public BpmnBusinessProcessDiagram getDiagram() {
		return flow.getDiagram();
	}

	/**
	 * Removal is delegated to the owning flow rather than done here.
	 */
	public void remove() {
		flow.removeSimulationScenarioFlowConfig(this);
	}
	
}
