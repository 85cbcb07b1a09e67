/*
 * Adds an active flag to the timing counters of ExecutionUnit; the flag is fixed at construction
 * and can only be read back through isActive.
 */
package com.alvilin.server.processmonitor.data;

public abstract class AbstractProcess extends ExecutionUnit {
    private boolean active;

    protected AbstractProcess(boolean active, long lastEnterTimestamp, long lastDuration, long count,
                              long totalDuration) {
        super(lastEnterTimestamp, lastDuration, count, totalDuration);
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
