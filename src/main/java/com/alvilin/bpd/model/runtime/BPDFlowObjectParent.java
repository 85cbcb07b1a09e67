/*
 * Runtime parent of flow objects that adds removal of a child, given as the concrete
 * implementation together with a force flag.
 */
package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnFlowObjectParent;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;

public interface BPDFlowObjectParent extends BpmnFlowObjectParent
{
	/**
	 * Removes the flow object.
	 */
	public boolean remove(BPDFlowObjectImpl flowObject, boolean force) throws BpmnException;
}
