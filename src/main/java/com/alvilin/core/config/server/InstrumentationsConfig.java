/*
 * Wraps a single ProcessMonitorConfig reached through one getter and setter pair.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class InstrumentationsConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Not created eagerly, so getProcessMonitor returns null until the setter is called.
     */
    private ProcessMonitorConfig processMonitor;

    public ProcessMonitorConfig getProcessMonitor()
    {
        return processMonitor;
    }

    public void setProcessMonitor(ProcessMonitorConfig processMonitor)
    {
        this.processMonitor = processMonitor;
    }
}
