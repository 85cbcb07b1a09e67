package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class InstrumentationsConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String processMonitor;

    public String getProcessMonitor()
    {
        return processMonitor;
    }

    public void setProcessMonitor(String processMonitor)
    {
        this.processMonitor = processMonitor;
    }
}
