/*
 * Creates lanes by name at an index, with an optional explicit height; the two-argument form
 * leaves the height to the implementation.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDLaneContainer;

public interface BPDViewLaneContainer extends BPDLaneContainer
{
    public static final String PROPERTY_LANE_CONTAINER = "laneContainer";

    public BPDViewLane createLane(String name,int index) throws BpmnException;

    public BPDViewLane createLane(String name,int index,int height) throws BpmnException;
}
