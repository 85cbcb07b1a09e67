/*
 * A gate is a gateway port that also gives access to that port.
 */
package com.alvilin.bpd.component.flowcomponent.gateway.model;

import com.alvilin.bpd.model.runtime.BPDPort;

public interface BPDGate extends BpmnGate, BPDPort
{
    public BPDPort getPort();
}
