package com.alvilin.bpd.model.bpmn;

import com.alvilin.bpd.component.BPDComponentException;

import java.util.List;

/**
 * A BpmnLane is a graphical subdivision of a pool.
 *
 * @see com.alvilin.bpd.model.bpmn.BpmnObject
 */

public interface BpmnLane extends BpmnObject, BpmnLaneContainer {

    /**
     * Set the lane or pool that contains this lane.
     *
     * @param laneContainer The new container
     * @throws BpmnException
     */
    void setLaneContainer(BpmnLaneContainer laneContainer)
            throws BpmnException;

    /**
     * Remove the lane from its containing pool.
     *
     * @throws BpmnException
     */
    void remove()
            throws BpmnException;

    /**
     * Get the list of flow objects within the lane.
     *
     * @return A list of flow objects
     */
    List getFlowObjects();

    /**
     * Get the index of this lane within its containing pool.
     *
     * @return Index.
     */
    int getIndex();


    /**
     * Create a new flow object
     *
     * @param type The type of flow object
     * @return The new flow object
     */
    public BpmnFlowObject createFlowObject(String type)
            throws BPDComponentException;

    /**
     * Get the pool which contains this lane.
     *
     * @return The containing pool.
     */
    public BpmnPool getPool();

}
