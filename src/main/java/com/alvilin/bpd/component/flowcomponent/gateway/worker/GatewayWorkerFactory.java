/*
 * Supplies gateway workers: setConfig ignores the configuration it is passed, and createWorker
 * returns a new GatewayWorker on each call, so no two callers share a worker.
 */
package com.alvilin.bpd.component.flowcomponent.gateway.worker;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorker;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerFactory;
import com.alvilin.core.config.common.BPDFlowComponentWorkerConfig;

public class GatewayWorkerFactory extends BPDFlowComponentWorkerFactory
{
    public void setConfig( BPDFlowComponentWorkerConfig bpdFlowComponentWorkerConfig ) throws BPDComponentException
    {
    }

    public BPDFlowComponentWorker createWorker() throws BPDComponentException
    {
        return new GatewayWorker();
    }
}
