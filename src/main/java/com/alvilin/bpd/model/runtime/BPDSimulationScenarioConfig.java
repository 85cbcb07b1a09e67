package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnIdentifiable;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;

/**
 * Config entry tied back to its owning simulation scenario.
 */
public interface BPDSimulationScenarioConfig extends BpmnIdentifiable {

	/**
	 * Name of the <code>owningSimulationScenario</code> property. */
	public static final String PROPERTY_OWNING_SIMULATION_SCENARIO = "owningSimulationScenario";


	/**
	 * Returns the id of the owning simulation scenario. */
	public BpmnObjectId getOwningSimulationScenarioId();

	/**
	 * Returns the owning <code>BPDSimulationScenario</code>. */
	public BPDSimulationScenario getOwningSimulationScenario();
	/**
	 * Changes the owner by object, while getOwningSimulationScenarioId exposes only its id.
	 */
	public void setOwningSimulationScenario(BPDSimulationScenario owningSimulationScenario);

}
