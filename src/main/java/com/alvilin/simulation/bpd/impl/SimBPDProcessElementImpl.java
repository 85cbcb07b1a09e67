/*
 * Base for every element of a simulated process: it holds the BPMN id, tracking id, name and
 * owning process. It reaches the simulation through that process. It adds and removes tokens in
 * the active-token set of the token's process instance.
 */
package com.alvilin.simulation.bpd.impl;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.simulation.Simulation;
import com.alvilin.simulation.Token;
import com.alvilin.simulation.bpd.SimBPDProcess;
import com.alvilin.simulation.bpd.SimBPDProcessElement;
import com.alvilin.simulation.bpd.SimBPDProcessInstance;
import com.alvilin.simulation.impl.SimulationImpl;

import org.apache.log4j.Logger;

public class SimBPDProcessElementImpl implements SimBPDProcessElement
{
    private static final Logger logger = Logger.getLogger(SimBPDProcessElementImpl.class);

	/**
	 * The same id is returned by both getElementId and getBpmnId.
	 */
	private BpmnObjectId id;
	private String trackingId;
	private SimBPDProcess process;
	private String name;
	
	/*
	 * Presentation API
	 */

    public void setId(BpmnObjectId id)
    {
        this.id = id;
    }

    public void setTrackingId(String trackingId)
    {
        this.trackingId = trackingId;
    }

	public String getTrackingId()
	{
		return trackingId;
	}
	
	/*
	 *  Model API
	 */
	
    public Object getElementId()
	{
		return id;
    }

    public BpmnObjectId getBpmnId()
    {
        return id;
    }

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/* 
	 * Simulation API  
	 */
	
	public void setProcess(SimBPDProcess process)
	{
		this.process = process;
	}

	public com.alvilin.simulation.Process getProcess()
	{
		return process;
	}

	public SimBPDProcess getBPDProcess()
	{
		return process;
	}

	public Simulation getSimulation() {
		// Needs setProcess first; the simulation is always reached through the owning process.
		return process.getSimulation();
	}

	/*
	 * Protected API
	 */

	protected void assertion(boolean condition, String msg)
	{
		// Messages are prefixed with the element name, which is null until setName is called.
		SimulationImpl.assertion(condition, name + ": " + msg);
	}

	/**
	 * The token's instance must be a SimBPDProcessInstance for the cast to hold.
	 */
	protected void trackToken(Token token)
	{
		((SimBPDProcessInstance) token.getInstance()).addActiveToken(token);
	}
	
	protected void unTrackToken(Token token)
	{
		((SimBPDProcessInstance) token.getInstance()).removeActiveToken(token);
	}
	
    /**
     * These lifecycle hooks do nothing here; SimBPDFlowObjectImpl calls super before notifying its
     * worker.
     */
    public void processStarted(SimBPDProcessInstance instance) {
        /* by default do nothing */
    }

    public void processFinished(SimBPDProcessInstance instance) {
        /* by default do nothing */
    }


}
