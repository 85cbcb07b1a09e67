/*
 * Factory that the registry loads by configured class name. It ignores its configuration and
 * returns a new sequence flow model on every call.
 */
package com.alvilin.bpd.component.connection.sequenceflow.model;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.connection.common.model.BPDConnectionModel;
import com.alvilin.bpd.component.connection.common.model.BPDConnectionModelFactory;
import com.alvilin.core.config.common.BPDConnectionModelConfig;

public class SequenceFlowModelFactory extends BPDConnectionModelFactory
{
    public void setConfig(BPDConnectionModelConfig config) throws BPDComponentException
    {
    }

    public BPDConnectionModel createModel() throws BPDComponentException
    {
        return new BPDSequenceFlowImpl();
    }
}
