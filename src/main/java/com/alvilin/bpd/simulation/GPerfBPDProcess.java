/*
 * Simulated process that creates GPerfProcessInstance objects sharing its settings, and holds the
 * diagram's tracked fields for lookup by variable name.
 */
package com.alvilin.bpd.simulation;

import com.alvilin.bpd.model.impl.BPDTrackedFieldImpl;
import com.alvilin.simulation.bpd.GPerfSimSettings;
import com.alvilin.simulation.bpd.SimBPDProcessInstance;
import com.alvilin.simulation.bpd.impl.SimBPDProcessImpl;

import java.util.Iterator;
import java.util.List;

/**
 * Overrides newInstance() to use GPerf process instances, and keeps the tracked fields of the diagram.
 */
public class GPerfBPDProcess extends SimBPDProcessImpl 
{
	private GPerfSimSettings settings;
	private List trackingData;
	
	public GPerfBPDProcess(GPerfSimSettings settings) 
	{
		this.settings = settings;
	}
	
	/**
	 * Each new instance gets a fresh process id from newProcessId.
	 */
	protected SimBPDProcessInstance newInstance(SimBPDProcessInstance parent) 
	{
		return new GPerfProcessInstance(parent, this, newProcessId(), settings);
	}

	public void setTrackingData(List trackedFields) 
	{
		this.trackingData = trackedFields;
	}
	
	public List getTrackingData() 
	{
		return trackingData;
	}
	
	/**
	 * Returns the first tracked field whose name matches ignoring case, or null; setTrackingData
	 * must have been called first, since the list is iterated directly.
	 */
	public BPDTrackedFieldImpl getTrackedVariableObjectId(String variableName) 
	{
		Iterator iter = trackingData.iterator();
		while (iter.hasNext()) {
			BPDTrackedFieldImpl next = (BPDTrackedFieldImpl) iter.next();
			if (next.getName().equalsIgnoreCase(variableName)) 
			{
				return next;
			}
		}
		return null;
	}
}
