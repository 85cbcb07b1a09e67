/*
 * Builds the model for event flow components: each call to createModel returns a fresh
 * BPDEventImpl.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModelFactory;
import com.alvilin.core.config.common.BPDFlowComponentModelConfig;

public class EventModelFactory extends BPDFlowComponentModelFactory
{
     public void setConfig(BPDFlowComponentModelConfig config) throws BPDComponentException
     {

     }

    /**
     * No instance is cached or shared, so two calls give two separate models.
     */
    public BPDFlowComponentModel createModel() throws BPDComponentException
    {
        return new BPDEventImpl();
    }
}
