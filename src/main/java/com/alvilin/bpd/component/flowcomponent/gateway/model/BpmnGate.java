package com.alvilin.bpd.component.flowcomponent.gateway.model;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;

/**
 * <b>Gate</b> is an abstract intermediate object to determine outgoing transitions of a gateway
 */
public interface BpmnGate 
{
    /** BPM Id of the object */
    @SuppressWarnings({"unused", "RedundantThrows"})
    BpmnObjectId getBpmnId();

    /**
	 * Remove the object from the model (mark as completely invisible)
   	 */
    @SuppressWarnings("RedundantThrows")
    void remove() throws BpmnException;

}
