/*
 * Links a per-scenario config object to its simulation scenario by storing only the scenario's
 * BPMN id and resolving the scenario through the diagram when asked.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.runtime.BPDSimulationScenario;
import com.alvilin.bpd.model.runtime.BPDSimulationScenarioConfig;

public abstract class BPDSimulationScenarioConfigImpl extends
		BPDSimulationScenarioConfigImplAG implements
		BPDSimulationScenarioConfig {
	public BPDSimulationScenarioConfigImpl(BPDObjectIdImpl id) {
		super(id);
	}
	
	/**
	 * Finds the assoicated scenario.
	 */
	public BPDSimulationScenario getOwningSimulationScenario() {
		// The cast requires getDiagram() to return a BPDBusinessProcessDiagramImpl.
		return ((BPDBusinessProcessDiagramImpl)getDiagram()).getSimulationScenario(owningSimulationScenarioId);
	}
	
	public void setOwningSimulationScenario(BPDSimulationScenario scenario) {
		this.owningSimulationScenarioId = scenario.getBpmnId();
	}
}
