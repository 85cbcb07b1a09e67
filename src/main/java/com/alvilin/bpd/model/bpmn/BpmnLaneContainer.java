package com.alvilin.bpd.model.bpmn;

import com.alvilin.bpd.model.runtime.BPDLane;

import java.util.List;

/**
 * Both pools and lanes act as containers, so lanes can nest.
 */
public interface BpmnLaneContainer {

    /**
     * Get the pool or lane which contains this lane.
     *
     * @return The containing pool or lane.
     */
    BpmnLaneContainer getLaneContainer();

    /**
     * Create a new lane contained in the current container.
     *
     * @return The new lane
     */
    BpmnLane createLane();

    /**
     * Get the lane with a given ID
     */
    BpmnLane getLane(BpmnObjectId laneId);

    /**
     * Get the list of lanes contained in the current lane container.
     *
     * @return The list of lanes
     */
    List<? extends BPDLane> getLanes();

}
