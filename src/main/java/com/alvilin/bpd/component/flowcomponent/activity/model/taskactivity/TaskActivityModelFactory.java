/*
 * Supplies the model object for task activity components: each createModel() call returns a new
 * BPDActivityImpl, and the configuration passed to setConfig() is ignored.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModelFactory;
import com.alvilin.core.config.common.BPDFlowComponentModelConfig;

/**
 * Holds no state, so one factory can serve any number of models.
 */
public class TaskActivityModelFactory extends BPDFlowComponentModelFactory {
    /*
     * (non-Javadoc)
     * 
     * @see com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModelFactory#createModel()
     */
    @Override
    public BPDFlowComponentModel createModel() throws BPDComponentException {
        // A new instance on every call, so two callers never share a model.
        return new BPDActivityImpl();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModelFactory#setConfig(com.alvilin.core.config.common.BPDFlowComponentModelConfig)
     */
    @Override
    public void setConfig(BPDFlowComponentModelConfig config) throws BPDComponentException {
    }

}
