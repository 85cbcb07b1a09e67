/*
 * Runtime view of a BPMN EPV reference that links the pool implementation holding it with the
 * persisted EPV it names.
 */
package com.alvilin.bpd.model.runtime;

import com.alvilin.bpd.model.bpmn.BpmnEpvReference;
import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

public interface BPDEpvReference extends BpmnEpvReference
{
	/**
	 * Returns the concrete pool implementation, not the BPDPool interface.
	 */
	public BPDPoolImpl getParent();
	public void remove();

    /**
     * Returns the ID of the EPV reference.
     */
    public Reference<POType.Epv> getEpvId();
}
