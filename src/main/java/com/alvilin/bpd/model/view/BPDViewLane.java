/*
 * Describes a lane in the view. It holds flow objects, can contain further lanes, and has an
 * index, a height and a color key. It can add another lane after itself and be moved up or down.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDLane;

public interface BPDViewLane extends BPDViewObject,BPDViewFlowObjectParent,BPDViewLaneContainer,BPDLane
{
    public static final String PROPERTY_INDEX = "index";
    public static final String PROPERTY_HEIGHT = "height";
    public static final String PROPERTY_LANE_COLOR = "laneColor";

    public void addLaneAfter(BPDViewLane viewLane) throws BpmnException;

    public void moveUp();
    public void moveDown();

    public int getHeight();
    public void setHeight(int height) throws BpmnException;

    /**
     * Creating a flow object at a location reports failure as BPDComponentException rather than
     * BpmnException.
     */
    public BPDViewFlowObject createFlowObject(String category,String component,BPDViewLocation location)throws BPDComponentException;
}
