/*
 * A gate is an outgoing gateway port that acts as its own BPDPort, because getPort returns the
 * same object. The constructor is package-private, so only code in this package, such as
 * BPDGatewayImpl, can make gates.
 */
package com.alvilin.bpd.component.flowcomponent.gateway.model;

import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.runtime.BPDPort;

import java.io.Serializable;

public class BPDGateImpl extends BPDGateImplAG implements BPDViewGate, Serializable
{
    BPDGateImpl(BPDObjectIdImpl id, boolean isInput, BPDFlowObjectImpl flowObject)
    {
        super(id, isInput, flowObject);
    }

    /**
     * The gate extends BPDPortImpl through BPDGateImplAG, so it returns itself as its own port.
     */
    public BPDPort getPort()
    {
        return this;
    }

}
