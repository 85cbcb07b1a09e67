/*
 * Concrete terminate event action that adds no behavior of its own; it passes the id and the
 * owning event action to its base class.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.impl.BPDObjectIdImpl;

import java.io.Serializable;

public class BPDTerminateEventActionImpl
       extends BPDTerminateEventActionImplAG
       implements BPDEventActionInterface, Serializable
{

    public BPDTerminateEventActionImpl(BPDObjectIdImpl bpmnId, BPDEventActionImpl eventAction)
    {
        super(bpmnId, eventAction);
    }
}
