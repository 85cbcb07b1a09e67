/*
 * Concrete rule event action that adds no members and only passes the id and owning event action
 * to the base.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.impl.BPDObjectIdImpl;

import java.io.Serializable;

public class BPDRuleEventActionImpl extends BPDRuleEventActionImplAG implements BPDEventActionInterface, Serializable
{
    public BPDRuleEventActionImpl(BPDObjectIdImpl bpmnId, BPDEventActionImpl bPDEventImplArg)
    {
        super(bpmnId, bPDEventImplArg);
    }
}
