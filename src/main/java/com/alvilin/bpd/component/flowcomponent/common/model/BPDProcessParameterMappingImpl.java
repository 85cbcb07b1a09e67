package com.alvilin.bpd.component.flowcomponent.common.model;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;

import java.io.Serializable;

/**
 * Holds configuration property mappings for a service task.
 *
 */
public class BPDProcessParameterMappingImpl extends BPDProcessParameterMappingImplAG implements BPDProcessParameterMapping, Serializable
{
    /**
     * Used as the XML element name for this mapping.
     */
    public static final String ELEMENT_NAME = "processParameterMapping";

    /**
     * The parent of this object.
     */
    private BPDBeanPropertiesImpl parent;
    
    public BPDProcessParameterMappingImpl(BPDObjectIdImpl id, BPDBeanPropertiesImpl parent)
    {
        super(id);
        // A null parent makes getDiagram throw NullPointerException.
        this.parent = parent;
    }

    /**
     * Gets the diagram of the parent.
     */
    @Override
    public BpmnBusinessProcessDiagram getDiagram()
    {
        // The diagram is never stored here; it is always taken from the current parent.
        return parent.getDiagram();
    }

    /**
     * Gets the name of the element associated with this class.
     */
    @Override
    public String getElementName()
    {
        return ELEMENT_NAME;
    }

    public void setParent(BPDBeanPropertiesImpl parent)
    {
        // Lets a mapping be moved under another parent, which changes the diagram it reports.
        this.parent = parent;
    }
}
