/*
 * Concrete class for the cancel event action; its constructor hands the id and the owning action
 * to the generated base, which holds all behaviour.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.impl.BPDObjectIdImpl;

import java.io.Serializable;

public class BPDCancelEventActionImpl extends BPDCancelEventActionImplAG implements BPDEventActionInterface, Serializable
{
    public BPDCancelEventActionImpl(BPDObjectIdImpl bpmnId, BPDEventActionImpl action)
    {
        super(bpmnId, action);
    }

}
