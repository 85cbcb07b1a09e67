/*
 * Describes a flow in the view, with property keys for source, target and connection model, a
 * name-visibility flag and control points held in a raw List.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDFlow;

import java.util.List;

public interface BPDViewFlow extends BPDViewObject,BPDFlow
{
    public static final String PROPERTY_SOURCE = "source";
    public static final String PROPERTY_TARGET = "target";
    public static final String PROPERTY_CONNECTION_MODEL = "connectionModel";

    public void setNameVisible(Boolean nameVisible) throws BpmnException;
    public Boolean getNameVisible();

    public BPDViewControlPoint createControlPoint(BPDViewLane lane,int x,int y);
    /**
     * The sequence argument sets the point's place among the flow's control points; the overload
     * without it chooses no position.
     */
    public BPDViewControlPoint createControlPoint(BPDViewLane lane,int x,int y,int sequence);

    public List getControlPoints();
}
