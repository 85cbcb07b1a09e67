/*
 * Holds two settings read by InstrumentationManager: isCollectRuntimeStats decides whether
 * instrumentations record anything, and the directory decides where startLogging puts its file.
 */
package com.alvilin.instrumentation.core;

/**
 * How instrumentation runs: whether runtime statistics are collected, and the directory that
 * instrumentation logs are written to.
 */
public class InstrumentationConfiguration
{
    /** Collects nothing. */
    public static final InstrumentationConfiguration OFF = new InstrumentationConfiguration();

    /**
     * Defaults to false, so a new configuration collects nothing until this is set.
     */
    private boolean collectRuntimeStats;
    private String logFileDirectory;

    public boolean isCollectRuntimeStats()
    {
        return collectRuntimeStats;
    }

    public void setCollectRuntimeStats(boolean collectRuntimeStats)
    {
        // OFF is the shared default the manager falls back to, so changing it would change every
        // unconfigured setup.
        if (this == OFF) {
            throw new UnsupportedOperationException("The OFF configuration cannot be changed");
        }
        this.collectRuntimeStats = collectRuntimeStats;
    }

    public String getLogFileDirectory()
    {
        return logFileDirectory;
    }

    public void setLogFileDirectory(String logFileDirectory)
    {
        if (this == OFF) {
            throw new UnsupportedOperationException("The OFF configuration cannot be changed");
        }
        this.logFileDirectory = logFileDirectory;
    }
}
