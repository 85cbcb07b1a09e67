package com.alvilin.bpd.component.connection.common.worker;

import com.alvilin.bpd.component.connection.common.model.BPDConnectionModel;
import com.alvilin.core.AlraNoException;

/**
 * BPDConnectionWorker does the work of a BPDConnection component for a specific
 * BPD control
 */
public interface BPDConnectionWorker {

    /**
     * Tests whether control following a connection should be executed
     * @param workContext Context how the work will be executed
     * @param connection with the next control
     * @return whether control following a connection should be executed
     */
    boolean isEnabled(BPDConnectionWorkerContext workContext, BPDConnectionModel connection) throws AlraNoException;
    

    /**
     * Does the work of a BPDConnection component
     * @param workContext Context how the work will be executed
     * @param connection for the next control
     */
    void doWork(BPDConnectionWorkerContext workContext, BPDConnectionModel connection) throws AlraNoException;

}
