package com.alvilin.bpd.model.bpmn;

/**
 * A sequence flow joins a source flow object to a target flow object; the error keys forbid a null
 * source or target.
 */
public interface BpmnFlow extends BpmnObject {

    /**
     * Get the source flow object of the flow.
     *
     * @return The source of the flow
     */
    BpmnFlowObject getSource();

    /**
     * Set the source of the flow.
     *
     * @param newSource The source of the flow
     * @throws BpmnException
     */
    void setSource(BpmnFlowObject newSource)
            throws BpmnException;

    /**
     * Get the target flow object of the flow.
     *
     * @return The target of the flow
     */
    BpmnFlowObject getTarget();


    /**
     * Set the target flow object of the flow.
     *
     * @param newTarget The target of the flow
     * @throws BpmnException
     */
    void setTarget(BpmnFlowObject newTarget)
            throws BpmnException;

    /**
     * Remove the flow.
     *
     * @throws BpmnException
     */
    void remove() throws BpmnException;

}
