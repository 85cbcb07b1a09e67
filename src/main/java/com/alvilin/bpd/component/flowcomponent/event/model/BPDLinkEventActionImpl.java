/*
 * Makes the generated link event action concrete, with a public constructor, and declares
 * BPDEventActionInterface, adding no behaviour of its own.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.impl.BPDObjectIdImpl;

import java.io.Serializable;

public class BPDLinkEventActionImpl extends BPDLinkEventActionImplAG implements BPDEventActionInterface, Serializable {

    public BPDLinkEventActionImpl (BPDObjectIdImpl bpmnId, BPDEventActionImpl action) {
        super(bpmnId, action);
    }
}
