/*
 * Integer width and height that can be set one at a time or copied from another size; each setter
 * may throw BpmnException.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.bpd.model.bpmn.BpmnException;

public interface BPDViewSize extends BPDViewBeanProperties
{
    public int getWidth();
    public void setWidth(int width) throws BpmnException;

    public int getHeight();
    public void setHeight(int height) throws BpmnException;

    public void setSize(BPDViewSize viewSize) throws BpmnException;
}
