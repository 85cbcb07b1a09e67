/*
 * Creates the worker for activity flow components: each createWorker call returns a new
 * BPDActivityWorker, and the configuration passed to setConfig is ignored.
 */
package com.alvilin.bpd.component.flowcomponent.activity.worker;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorker;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerFactory;
import com.alvilin.core.config.common.BPDFlowComponentWorkerConfig;

/**
 * Factory class for generating worker objects for BPDActivity objects
 */
public class BPDActivityWorkerFactory extends BPDFlowComponentWorkerFactory {
    @Override
    public void setConfig(BPDFlowComponentWorkerConfig config) throws BPDComponentException {

    }

    @Override
    public BPDFlowComponentWorker createWorker() throws BPDComponentException {
        return new BPDActivityWorker();
    }
}
