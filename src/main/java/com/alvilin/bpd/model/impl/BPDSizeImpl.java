/*
 * Holds a width and height pair for a diagram view object. On top of the generated base class it
 * adds an element name, a "(w, h)" display string, value equality on the two numbers and access to
 * the owning diagram through an optional parent. setSize copies another size through the base
 * setters, so each dimension fires its own property-change event.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.view.BPDViewBeanProperties;
import com.alvilin.bpd.model.view.BPDViewSize;
import com.alvilin.client.TWDisplayable;

import java.io.Serializable;

public class BPDSizeImpl extends BPDSizeImplAG implements TWDisplayable, BPDViewSize, Serializable
{
    public static final String ELEMENT_NAME = "Size";

    /**
     * The owner is used only to reach the diagram. It stays null with the two-argument
     * constructor, in which case getDiagram returns null.
     */
    private BPDViewBeanProperties parentObject;

    public BPDSizeImpl(BPDViewBeanProperties parentObject)
    {
        this.parentObject = parentObject;
        // Starts at 0 rather than the base default of -1, so both dimensions are written when
        // serialized.
        width = 0;
        height = 0;
    }

    public BPDSizeImpl(BPDViewBeanProperties parentObject, int width, int height)
    {
        this.parentObject = parentObject;
        this.width = width;
        this.height = height;
    }

    public BPDSizeImpl(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public String getElementName()
    {
        return ELEMENT_NAME;
    }

    public String toDisplayValue()
    {
        return "(" + getWidth() + ", " + getHeight() + ")";
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof BPDSizeImpl)) return false;
        BPDSizeImpl other = (BPDSizeImpl) obj;
        // Only the two dimensions are compared and the parent is ignored, so sizes owned by
        // different objects are equal when their numbers match.
        return this.width == other.width && this.height == other.height;
    }

    public int hashCode()
    {
        // The sum keeps hashCode consistent with equals; (3, 5) and (5, 3) both give 8.
        return width + height;
    }

    public BpmnBusinessProcessDiagram getDiagram()
    {
        if (parentObject != null)
        {
            return parentObject.getDiagram();
        }
        return null;
    }

    public void setSize(BPDViewSize size) throws BpmnException
    {
        setHeight(size.getHeight());
        setWidth(size.getWidth());
    }

}
