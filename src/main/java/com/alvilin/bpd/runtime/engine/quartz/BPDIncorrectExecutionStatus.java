package com.alvilin.bpd.runtime.engine.quartz;

import com.alvilin.core.AlraNoException;

/**
 * This class is used by BPD Job or Task to indicate that the BPD cannot be executed in its current status.
 * Individual Task or job may throw this exception if BPD cannot be executed.
 */
class BPDIncorrectExecutionStatus extends AlraNoException {

    /**
     * Thrown for instances that cannot run in their current state; AbstractBpdTask does not record
     * it as an error and does not rethrow it.
     */
    public BPDIncorrectExecutionStatus(String s) {
        super(s);
    }
}
