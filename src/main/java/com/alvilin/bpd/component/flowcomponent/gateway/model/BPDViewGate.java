package com.alvilin.bpd.component.flowcomponent.gateway.model;

import com.alvilin.bpd.model.view.BPDViewBeanProperties;

/**
 * BPD diagram Gate
 * 
 * View interface to {@link BPDGate}
 */
public interface BPDViewGate extends BPDGate, BPDViewBeanProperties
{
}
