/*
 * Runs one performance simulation from scenario settings and returns the data those settings
 * collected. A GPerfDataInstanceFactory and a GHD scenario configurer are handed to
 * BPDSimulationFactory, which builds the simulation against a stub timeline sink.
 */
package com.alvilin.bpd.simulation;

import com.alvilin.core.AlraNoException;
import com.alvilin.data.analysis.datasets.TimelineContentSink;
import com.alvilin.optimizer.scenario.SimulationScenarioContext;
import com.alvilin.simulation.Simulation;
import com.alvilin.simulation.bpd.GPerfSimSettings;
import com.alvilin.simulation.bpd.factory.BPDSimulationConfigurationException;
import com.alvilin.simulation.bpd.factory.BPDSimulationFactory;

import org.apache.log4j.Logger;

public class GHDExecutor {

	private static final Logger log = Logger.getLogger(GHDExecutor.class);
	GPerfSimSettings settings;
	
	SimulationScenarioContext scenarioContext;
	private GPerfDataInstanceFactory instanceFactory;
	
	/**
	 * settings must be a GPerfSimSettings; any other type fails the cast here.
	 */
	public GHDExecutor(SimulationScenarioContext scenarioContext, Object settings) {
		
		this.scenarioContext = scenarioContext;
		this.settings = (GPerfSimSettings) settings;
		
	}

	public byte[] run() throws AlraNoException {
        
    	if (log.isDebugEnabled())
    		log.debug("run() settings are " + settings);
        if (log.isInfoEnabled()) {
            log.info("GHD - starting simulation");
        }
        
		// afterSimulationEnd runs in the finally block, pairing with this call even when building
		// or running fails.
		settings.beforeSimulationStart();
		try {

			instanceFactory = new GPerfDataInstanceFactory(settings);
			GHDSimulationScenarioSimulationConfigurer instanceConfigurer = new GHDSimulationScenarioSimulationConfigurer(scenarioContext);
			Simulation sim;
			try {
				sim = new BPDSimulationFactory( instanceFactory ).get(new TimelineContentSink.Stub(), instanceConfigurer);
				sim.run();
			}
			catch (BPDSimulationConfigurationException e) {
				log.error(e);
				throw AlraNoException.asAlraNoException(e);
			}
		}
		finally {
			settings.afterSimulationEnd();
		}
		if (log.isInfoEnabled()) {
		    log.info("GHD - finished");
		}
        return settings.getSimulationData();
    }
	

}
