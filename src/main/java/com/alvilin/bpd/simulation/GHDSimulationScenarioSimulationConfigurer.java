/*
 * Configures a simulation scenario for GPerf objects. The process configurer it returns gives each
 * process the tracked fields of its diagram's default pool. It also hands each task and null
 * activity a map from participant name to task worker pool before the base configuration runs. The
 * map is built once per configurer, and every activity it configures gets the same map.
 */
package com.alvilin.bpd.simulation;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivityImpl;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.client.persistence.Participant;
import com.alvilin.optimizer.scenario.SimulationScenarioContext;
import com.alvilin.simulation.Simulation;
import com.alvilin.simulation.bpd.BPDTaskWorkerPool;
import com.alvilin.simulation.bpd.SimBPDProcess;
import com.alvilin.simulation.bpd.factory.BPDSimulationConfigurationException;
import com.alvilin.simulation.bpd.factory.BPDSimulationFactory;
import com.alvilin.simulation.bpd.factory.SimulationScenarioProcessConfigurer;
import com.alvilin.simulation.bpd.factory.SimulationScenarioSimulationConfigurer;
import com.alvilin.simulation.bpd.worker.Activity;

import java.util.Map;

/**
 * Like the standard simulation scenario configurer, except that processes get the
 * tracked fields of the diagram and activities get the task worker pools by participant name.
 */
public class GHDSimulationScenarioSimulationConfigurer extends SimulationScenarioSimulationConfigurer {

    /**
     * Built lazily by getTaskWorkerPoolsByName and null until the first task or null activity is
     * configured.
     */
    private Map<String, BPDTaskWorkerPool> taskWorkerPoolsByName;

    public GHDSimulationScenarioSimulationConfigurer(SimulationScenarioContext scenarioContext) {
        super(scenarioContext, null);
    }

    protected SimulationScenarioProcessConfigurer getProcessConfigurer(BPDBusinessProcessDiagram bpd, String startNodeName) throws BPDSimulationConfigurationException {
        return new SimulationScenarioProcessConfigurer(getNamedScenario(bpd, startNodeName)) {
            
            @Override
			public void configureProcess(BPDSimulationFactory factory, SimBPDProcess simBPDProcess, BPDBusinessProcessDiagram bpd) {
            	super.configureProcess(factory, simBPDProcess, bpd);
            	// The cast holds only while the factory creates GPerfBPDProcess objects, as
            	// GPerfDataInstanceFactory does; other process types throw ClassCastException.
            	GPerfBPDProcess gPerfProcess = (GPerfBPDProcess) simBPDProcess;
            	gPerfProcess.setTrackingData(bpd.getDefaultPool().getTrackedFields()); 
            }

            @Override
            public void configureTaskActivity(Activity simActivity, BPDActivityImpl activity, BPDTaskActivityImpl taskActivity, boolean participantRequired) throws BPDSimulationConfigurationException {
            // The cast needs GPerfActivityImpl, which GPerfDataInstanceFactory returns for task
            // and null activities.
            GPerfActivityImpl gPerfActivity = (GPerfActivityImpl) simActivity;
            gPerfActivity.setTaskWorkerPoolsByName(getTaskWorkerPoolsByName(simActivity.getFlowObject().getSimulation()));
            super.configureTaskActivity(simActivity, activity, taskActivity, participantRequired);
        }

        @Override
        public void configureNullActivity(Activity simActivity, BPDActivityImpl activity, boolean participantRequired)
                throws BPDSimulationConfigurationException
        {
            GPerfActivityImpl gPerfActivity = (GPerfActivityImpl) simActivity;
            gPerfActivity.setTaskWorkerPoolsByName(getTaskWorkerPoolsByName(simActivity.getFlowObject().getSimulation()));
            super.configureNullActivity(simActivity, activity, participantRequired);
        }
    };
}

	/**
	 * The simulation argument is used only on the first call; later calls return the cached map
	 * whatever simulation they pass, and participants sharing a name keep the pool of the last one
	 * put.
	 */
	private Map getTaskWorkerPoolsByName(Simulation simulation) throws BPDSimulationConfigurationException {        
        if (taskWorkerPoolsByName == null ) {
            this.taskWorkerPoolsByName = CollectionsFactory.newHashMap();
            for ( Participant participant : getUserModel().getAllParticipants().values() )
            {
                taskWorkerPoolsByName.put(participant.getName(), getFactory().getTaskWorkerPool(simulation, participant.getId()));
            }
        }
        return taskWorkerPoolsByName;
    }

}
