package com.alvilin.bpd.model.bpmn;

import java.util.List;

/**
 * A BpmnPool is a container of lanes in a business process diagram.
 */

public interface BpmnPool extends BpmnObject, BpmnLaneContainer {

    /**
     * Get the diagram containing this pool.
     *
     * @return the containing diagram.
     */
    public BpmnBusinessProcessDiagram getDiagram();

    /**
     * Set the diagram that contains the pool
     *
     * @param containingDiagram The new containing diagram
     * @throws BpmnException
     */
    public void setDiagram(final BpmnBusinessProcessDiagram containingDiagram)
            throws BpmnException;

    /**
     * Remove the pool from the containing diagram.
     */
    void remove();

    /**
     * Get the index of this pool within its diagram
     *
     * @return the index
     */
    public int getIndex();

    /**
     * Get a list of input parameters for this pool
     *
     * @return A list of input parameters
     */
    List getInputParameters();

    /**
     * Get a list of output parameters for this pool
     *
     * @return A list of output parameters
     */
    List getOutputParameters();

    /**
     * Get a list of private variables for this pool
     *
     * @return A list of private variables
     */
    List getPrivateVariables();

    /**
     * Get a list of enterprise process variables available to this pool
     *
     * @return A list of EPVs
     */
    List getEpvs();

    /**
     * Retrieve the tracked fields that belong to this pool.
     *
     * @return A list of Tracked Fields
     */
    List getTrackedFields();

    /**
     * Check if the auto tracking is enabled on this pool.
     *
     * @return whether auto tracking is enabled or disabled.
     */
    public Boolean getAutoTrackingEnabled();
}
