package com.alvilin.bpd.model.view;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.client.persistence.common.TWModelObject;

/**
 * Used to access the diagram container of the POJO
 */
public interface BPDViewBeanProperties extends TWModelObject
{
    /**
     * Returns the diagram that contains this object.
     */
    public BpmnBusinessProcessDiagram getDiagram();
}
