/*
 * Factory the simulation builder calls to create its objects. Every flow object, process,
 * activity, flow and split it creates shares the single settings object given to the constructor.
 */
package com.alvilin.bpd.simulation;

import com.alvilin.data.analysis.datasets.TimelineContentSink;
import com.alvilin.simulation.Simulation;
import com.alvilin.simulation.bpd.GPerfSimSettings;
import com.alvilin.simulation.bpd.SimBPDFlow;
import com.alvilin.simulation.bpd.SimBPDFlowObject;
import com.alvilin.simulation.bpd.SimBPDProcess;
import com.alvilin.simulation.bpd.factory.DefaultInstanceFactory;
import com.alvilin.simulation.bpd.worker.Activity;
import com.alvilin.simulation.bpd.worker.Split;

import java.util.Random;

/**
 * Creates the GPerf variants of flow objects, processes, activities, flows and splits,
 * and starts the simulation ids at the values from the settings.
 */
public class GPerfDataInstanceFactory extends DefaultInstanceFactory
{

	private GPerfSimSettings settings;

	public Simulation createSimulation(Random random, TimelineContentSink timelineSink) 
	{		
		// The id counters are seeded after the base simulation is built, so instance and task ids
		// start at the configured values.
		Simulation sim = super.createSimulation(random, timelineSink);
		// set the starting instance id
		sim.setNextId("INSTANCE_ID", settings.getStartingInstanceId());
		// same for TASK_ID
		sim.setNextId("TASK_ID", settings.getStartingTaskId());
		return sim;
	}
	
	public GPerfDataInstanceFactory(GPerfSimSettings settings) 
	{
		super();
		this.settings = settings;
	}
	
	public SimBPDFlowObject createFlowObject() 
	{
	    return new GPerfSimBPDFlowObject(settings);
	}
	
	/**
	 * Processes are GPerfBPDProcess, which the scenario configurer casts to when setting tracked
	 * fields.
	 */
	public SimBPDProcess createBPDProcess() 
	{
		return new GPerfBPDProcess(settings);
	}
	
	/**
	 * Script, task and null activities all become GPerfActivityImpl, which the scenario
	 * configurer's casts rely on.
	 */
	public Activity createScriptActivity() 
	{
		return new GPerfActivityImpl(settings);
	}
	
	public Activity createTaskActivity() 
	{
		return new GPerfActivityImpl(settings);
	}
	
	public Activity createNullActivity() 
	{
		return new GPerfActivityImpl(settings);
	}

	public SimBPDFlow createFlow()
	{
		return new GPerfFlowImpl(settings);
	}
	
    /**
     * The two split kinds differ only in the first constructor argument.
     */
    public Split createXORSplit() {
        return new GPerfSplitImpl(3, settings);
    }

    public Split createORSplit() {
        return new GPerfSplitImpl(2, settings);
    }

}
