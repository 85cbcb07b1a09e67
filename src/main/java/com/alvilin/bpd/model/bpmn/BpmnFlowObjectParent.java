package com.alvilin.bpd.model.bpmn;

/**
 * Lets flow objects nest, for example events attached to a task, without naming the concrete
 * parent type.
 */
public interface BpmnFlowObjectParent {

    /**
     * Get the parent of this flow object.
     *
     * @return The parent flow object
     */
    public BpmnFlowObjectParent getFlowObjectParent();

    /**
     * Set the parent of this flow object.
     *
     * @param newParent the new parent for this flow object.
     * @throws BpmnException
     */
    public void setFlowObjectParent(BpmnFlowObjectParent newParent)
            throws BpmnException;
}
