/*
 * Base for the behaviour attached to one flow object. It holds the back reference set by the flow
 * object's setWorker, optional per-instance state, and metric settings. Tracking calls are
 * forwarded to the flow object. Subclasses store state per process instance with putInstanceState,
 * and the default processFinished removes that instance's entry.
 */
package com.alvilin.simulation.bpd.impl;

import com.alvilin.data.metric.MultipleMetricSettings;
import com.alvilin.data.sla.SLATargetReference;
import com.alvilin.simulation.ProcessInstance;
import com.alvilin.simulation.Simulation;
import com.alvilin.simulation.Token;
import com.alvilin.simulation.bpd.SimBPDFlowObject;
import com.alvilin.simulation.bpd.SimBPDFlowObjectWorker;
import com.alvilin.simulation.bpd.SimBPDProcessInstance;
import com.alvilin.simulation.impl.SimulationImpl;

import java.util.HashMap;
import java.util.Map;

public abstract class SimBPDFlowObjectWorkerImpl implements SimBPDFlowObjectWorker
{
	private SimBPDFlowObject flowObject;
	/**
	 * Created on the first put and keyed by process instance; it stays null for workers that keep
	 * no state.
	 */
	private Map instanceState;
	private MultipleMetricSettings metricSettings;

	public void setFlowObject(SimBPDFlowObject flowObject)
	{
		this.flowObject = flowObject;
	}

	public SimBPDFlowObject getFlowObject()
	{
		return flowObject;
	}

	protected Simulation getSimulation() 
	{
		// Works only after setFlowObject, which the flow object's setWorker calls.
		return flowObject.getSimulation();
	}

	protected void assertion(boolean condition, String message) {
		SimulationImpl.assertion(condition, message);
	}

	public void cancelWork(Token token)
	{
		/* by default do nothing */
	}

	protected Token getOutgoingToken(Token inToken) {
		// By default the incoming token itself travels on; subclasses can return a different
		// token.
		return inToken;
	}

	protected void putInstanceState(ProcessInstance instance, Object state) {
		if (instanceState == null) {
			instanceState = new HashMap();
		}
		// One value per instance; a second put for the same instance replaces the first.
		instanceState.put(instance, state);
	}

	protected Object getInstanceState(ProcessInstance instance) {
		// Returns null both when the map was never created and when the instance has no entry.
		Object state = null;
		if (instanceState != null) {
			state = instanceState.get(instance);
		}
		return state;
	}
	
	protected void removeInstanceState(ProcessInstance instance) {
		if (instanceState != null) {
			instanceState.remove(instance);
		}
	}

	public void processStarted(SimBPDProcessInstance instance) {
		/* by default do nothing */
	}
	
	public void processFinished(SimBPDProcessInstance instance) {
		// Subclasses that override this must call super, or the entry for the finished instance
		// stays in the map.
		removeInstanceState(instance);
	}

	protected void trackFlowObjectStart(Token token) {
		getFlowObject().trackFlowObjectStart(token);
	}

	protected void trackFlowObjectFinish(Token token, long totalTime, long execTime) {
		getFlowObject().trackFlowObjectFinish(token, totalTime, execTime);
	}

	protected void trackFlowObjectFinish(Token token, long totalTime, long execTime, long taskId, String assignedGroup, long userId) {
		getFlowObject().trackFlowObjectFinish(token, totalTime, execTime, taskId, assignedGroup, userId);
	}

	public MultipleMetricSettings getMetricSettings() {
		return metricSettings;
	}

	public void setMetricSettings(MultipleMetricSettings metricSettings) {
		this.metricSettings = metricSettings;
	}

	public SLATargetReference getSLATargetReference() {
        // With the default null, evaluateTraversalMetrics receives no SLA target.
        return null;  /* overrides should return the SLA target. */
	}

}
