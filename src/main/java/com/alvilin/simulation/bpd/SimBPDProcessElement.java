package com.alvilin.simulation.bpd;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.simulation.ProcessElement;

/**
 * BPD implementation of ProcessElement functionality.
 *
 */
public interface SimBPDProcessElement extends ProcessElement {

    void setId(BpmnObjectId id);

    /**
     * The element must be registered with the same process through SimBPDProcess.addElement.
     */
    void setProcess(SimBPDProcess process);

    void setName(String name);

    String getName();

    /**
     * This is the BPMN id that SimBPDProcess.getElement looks elements up by.
     */
    BpmnObjectId getBpmnId();

    /**
     * @return the tracking Id of this element
     */
    String getTrackingId();

    void setTrackingId(String trackingId);

    SimBPDProcess getBPDProcess();

    /**
     * Notify the object that a process has started to give it a chance to rebuild its mappings. This can occur
     * several times between a token and instance since the simulated process object may build different mappings
     * based upon the instantiating root process instance or based on the instance's version history path if making
     * lazy XPDL derivation calls.
     */
    void processStarted(SimBPDProcessInstance instance);

    /**
     * For parallel safety, the task holder may need to clean up, clear, or do some other activity
     * that ties to a specific instance. This is the opportunity.
     */
    void processFinished(SimBPDProcessInstance instance);
}
