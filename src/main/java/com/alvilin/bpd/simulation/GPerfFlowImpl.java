/*
 * Simulated flow that reports each token passing through it to GPerfTrackingUtility.
 */
package com.alvilin.bpd.simulation;

import com.alvilin.simulation.Token;
import com.alvilin.simulation.bpd.GPerfSimSettings;
import com.alvilin.simulation.bpd.impl.SimBPDFlowImpl;

import org.apache.log4j.Category;

public class GPerfFlowImpl extends SimBPDFlowImpl {

	private static final Category logger = Category.getInstance(GPerfFlowImpl.class);
	private GPerfSimSettings settings;
	
	public GPerfFlowImpl(GPerfSimSettings settings) {
		this.settings = settings;
	}
	
	
	/**
	 * Only the tracking call runs here, since the superclass method is not called, and the token's
	 * instance must be a GPerfProcessInstance.
	 */
	protected void tokenInNotification(Token token)
	{
		GPerfTrackingUtility.trackFlow(settings, (GPerfProcessInstance)token.getInstance(), this);
		
	}
}
