/*
 * Describes a placed flow object in the view. It has a position, a category and component, and
 * input and output ports, each identified by a position id. New ports and events are created
 * through it, and flows attached to it can be reattached either as a list or one at a time. Extra
 * visual settings are an icon URL, a color input and a drop icon value.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDFlowImpl;
import com.alvilin.bpd.model.runtime.BPDFlowObject;

import java.util.List;

public interface BPDViewFlowObject extends BPDViewObject,BPDViewPosition,BPDFlowObject
{
    public static final String PROPERTY_CATEGORY = "category";
    public static final String PROPERTY_COMPONENT = "component";
    public static final String PROPERTY_POSITION_ID = "positionId";

    public static final String PROPERTY_INPUT_PORTS = "inputPorts";
    public static final String PROPERTY_OUTPUT_PORTS = "outputPorts";

    /**
     * Port position ids are strings; BPDViewPort defines named location values such as topLeft for
     * them.
     */
    public BPDViewPort newInputPort(String positionId) throws BpmnException;
    public BPDViewPort newOutputPort(String positionId) throws BpmnException;
    /**
     * Event creation reports failure as BPDComponentException, unlike the port factories above,
     * which throw BpmnException.
     */
    public BPDViewFlowObject createEvent(String category,String component) throws BPDComponentException;

    public String getPositionId();
    public void setPositionId(String value) throws BpmnException;

    public void reattachFlows(List viewFlows) throws BpmnException;
    public void reattachFlow(BPDFlowImpl flow) throws BpmnException;
    
    public String getIconUrl();
    public void setIconUrl(String iconUrl) throws BpmnException;

    public String getColorInput();
    public void setColorInput(String colorInput) throws BpmnException;

    /**
     * The drop icon value is an Integer, while the icon URL above it is a String.
     */
    public Integer getDropIconUrl();
    public void setDropIconUrl(Integer param) throws BpmnException;
}
