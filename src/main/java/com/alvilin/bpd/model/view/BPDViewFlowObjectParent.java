/*
 * Makes a runtime flow object parent into a view parent that a child can be reattached to, with
 * PROPERTY_PARENT as its key.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDFlowObjectParent;

public interface BPDViewFlowObjectParent extends BPDFlowObjectParent
{
    public static final String PROPERTY_PARENT = "parent";

    public void reattachChild(BPDViewFlowObject child) throws BpmnException;
}
