package com.alvilin.bpd.component.connection.sequenceflow.worker;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.connection.common.worker.BPDConnectionWorker;
import com.alvilin.bpd.component.connection.common.worker.BPDConnectionWorkerFactory;
import com.alvilin.core.config.common.BPDConnectionWorkerConfig;

/**
 * SequenceFlowWorkerFactory creates a SequenceFlowWorker for the specified
 * SequenceFlow
 * @see com.alvilin.bpd.component.connection.sequenceflow.worker.SequenceFlowWorker
 */
public class SequenceFlowWorkerFactory extends BPDConnectionWorkerFactory {
    /** Sets the configuration for this BPDConnectionFactory */
    public void setConfig(final BPDConnectionWorkerConfig config) throws BPDComponentException {
    }

    /**
     * Creates the worker for this components
     * @return worker for a SequenceFlow connection
     */
    public BPDConnectionWorker createWorker() throws BPDComponentException {
        // setConfig does nothing, so every worker is a fresh SequenceFlowWorker with no
        // configuration.
        return new SequenceFlowWorker();
    }
}
