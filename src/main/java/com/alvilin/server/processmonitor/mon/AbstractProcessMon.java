/*
 * Base for process and service monitors. It holds the ProcessMonitor callback, a count of open
 * entries and a halt flag. halt() sets the flag, and subclasses clear it when they commit the
 * outermost enter or exit.
 */
package com.alvilin.server.processmonitor.mon;

import com.alvilin.server.processmonitor.ProcessMonitor;
import com.alvilin.server.processmonitor.data.ExecutionUnit;

public abstract class AbstractProcessMon<T extends ExecutionUnit> extends ExecutionUnitMon<T> {
    protected ProcessMonitor pm;

    /**
     * Number of enters not yet matched by an exit. isActive is true while it is above zero.
     */
    volatile protected int entryCount;
    volatile protected boolean halt;

    protected AbstractProcessMon(ProcessMonitor pm) {
        this.pm = pm;
    }

    public boolean isActive() {
        return entryCount > 0;
    }

    public void halt() {
        halt = true;
    }

    public boolean isHaltedBySupervisor() {
        return halt;
    }
}
