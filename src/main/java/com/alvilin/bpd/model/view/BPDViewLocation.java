/*
 * Integer x and y coordinates that can be set one axis at a time, both at once, or copied from
 * another location; each setter may throw BpmnException.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.bpd.model.bpmn.BpmnException;

public interface BPDViewLocation extends BPDViewBeanProperties
{
    public static final String PROPERTY_X = "x";
    public static final String PROPERTY_Y = "y";

    public int getX();
    public void setX(int x) throws BpmnException;

    public int getY();
    public void setY(int y) throws BpmnException;

    public void setXY(int x,int y) throws BpmnException;

    public void setLocation(BPDViewLocation viewLocation) throws BpmnException;
}
