package com.alvilin.simulation.bpd.impl;

import com.alvilin.simulation.FlowObject;
import com.alvilin.simulation.ForegroundSimulationJob;
import com.alvilin.simulation.ProcessInstance;
import com.alvilin.simulation.Token;
import com.alvilin.simulation.bpd.SimBPDFlow;
import com.alvilin.simulation.bpd.SimBPDFlowObject;
import com.alvilin.simulation.bpd.SimBPDProcessInstance;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A sequence flow between two flow objects; it holds the token copies currently in transit so
 * reachability checks can see them.
 */
public class SimBPDFlowImpl extends SimBPDProcessElementImpl implements SimBPDFlow
{
	private SimBPDFlowObject source;
	private SimBPDFlowObject target;
	private int percentage;
	private boolean isDefault;
	private String sourceTrackingId;
	private Set tokens = new HashSet();

	public void placeToken(Token token)
	{
		assertion(token.isActive(), "only an active token may be placed on a flow");
		if (getTarget() != null) {
            // A copy goes on the flow so that each outgoing flow of a fork carries its own token
            // and can be deactivated on its own.
            final Token tokenCopy = token.copy();

            // Speculatively update the state with the token and track
            // it as active in the process instance.
            tokens.add(tokenCopy);
            // The copy is counted as active before the arrival job runs, so the instance does not
            // look idle while the token is in transit.
            trackToken(tokenCopy);
            tokenCopy.incrementFlowCount();
            tokenInNotification(tokenCopy);
            // Track execution path
            recordFlow(token);

            // When the token arrives it is accepted only if it is still active.
            ForegroundSimulationJob tokenArrivedJob = new ForegroundSimulationJob()
            {
                public void execute(final long currentTime)
                {
                    if (tokenCopy.isActive()) {
                        // The token is still in the flow, so accept it into the target flow object.
                        SimBPDFlowImpl.this.getTarget().acceptToken(SimBPDFlowImpl.this, tokenCopy);
                    }
                }
            };
            // A zero delay still defers acceptance to a later job, so the caller can finish
            // placing tokens on all its flows first; deactivating the copy meanwhile cancels the
            // arrival.
            getSimulation().scheduleJobIn(tokenArrivedJob, 0L);
		}
	}

	/**
	 * Called by the target on arrival, which undoes the tracking added in placeToken.
	 */
	public void removeToken(Token token)
	{
		tokens.remove(token);
		unTrackToken(token);
		tokenOutNotification(token);
	}

	protected void tokenInNotification(Token token) 
	{
		/* by default do nothing */
	}

	protected void tokenOutNotification(Token token) 
	{
		/* by default do nothing */
	}
	
	// PO interface
	
	public void setSource(SimBPDFlowObject source)
	{
		assertion(this.source == null, "cannot set source more than once");
		this.source = source;
	}

	public void setTarget(SimBPDFlowObject target)
	{
		assertion(this.target == null, "cannot set target more than once");
		this.target = target;
	}
	
	// Flow interface

	public FlowObject getSource()
	{
		return source;
	}
	
	public FlowObject getTarget()
	{
		return target;
	}
	
	public String getSourceTrackingId()
	{
		return sourceTrackingId;
	}

	public void setSourceTrackingId(String sourceTrackingId)
	{
		this.sourceTrackingId = sourceTrackingId;
	}

	/**
	 * Reports the traversal against both the root instance's process and the source's own process,
	 * which differ when the flow lies inside a nested process.
	 */
	protected void recordFlow(Token token) {
		long time = getSimulation().getCurrentTime();
	    SimBPDProcessInstance instance = (SimBPDProcessInstance) token.getInstance();
		String rootProcessGuid = instance.getRootInstance().getProcess().getProcessGuid();
		String rootProcessSnapshotId = instance.getRootInstance().getProcess().getSnapshotId();
		String processGuid = ((SimBPDFlowObject) getSource()).getBPDProcess().getProcessGuid();
		getSimulation().getTimelineSink().flowTraversed(time, rootProcessGuid, rootProcessSnapshotId,
				instance.getId(), processGuid, getTrackingId(), ((SimBPDFlowObject) getSource()).getBPDProcess().getSnapshotId());
	}

	// SimBPDFlow interface

	public void setPercentage(int percentage)
	{
		this.percentage = percentage;
	}
	
	public int getPercentage()
	{
		return percentage;
	}
	
	public boolean isDefault()
	{
		return isDefault;
	}

	public void setIsDefault(boolean isDefault)
	{
		this.isDefault = isDefault;
	}

	/**
	 * Reachability check: true if a token of this instance is on the flow now, or the source could
	 * still place one. excludedFlows is the current search path and is restored before returning.
	 */
	public boolean canTokenEverFlow(ProcessInstance instance, Set excludedFlows) {
		if (excludedFlows.contains(this)) {
			// FLOW is not part of valid solution set 
			return false;
		}
		// A token of another instance on this flow does not count.
		if (tokens.size() > 0) {
			// are there any tokens belonging to the instance 
			for (Iterator it = tokens.iterator(); it.hasNext();) {
				Token token = (Token) it.next();
				if (token.getInstance() == instance) {
					return true;
				}
			}
		}
		// can the source flow object place a token on this flow
		excludedFlows.add(this);
		boolean rc = source.canEverProduceTokenOnFlow(instance, this, excludedFlows);
		excludedFlows.remove(this);
		return rc;
	}

}
