/*
 * Concrete compensation event action class; its constructor passes the id and the owning action
 * straight to the generated base, which carries the behaviour.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.impl.BPDObjectIdImpl;

import java.io.Serializable;

public class BPDCompensationEventActionImpl extends BPDCompensationEventActionImplAG implements BPDEventActionInterface, Serializable
{
    public BPDCompensationEventActionImpl(BPDObjectIdImpl bpmnId, BPDEventActionImpl action)
    {
        super(bpmnId, action);
    }

}
