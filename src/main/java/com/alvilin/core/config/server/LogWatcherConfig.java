package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class LogWatcherConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * This is null, not empty, when no log is configured. getLog returns the stored array itself.
     */
    private LogWatcherLogConfig[] log;

    public LogWatcherLogConfig[] getLog()
    {
        return log;
    }

    public void setLog(LogWatcherLogConfig[] log)
    {
        this.log = log;
    }
}
