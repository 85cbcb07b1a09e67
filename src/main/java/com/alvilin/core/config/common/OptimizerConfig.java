/*
 * Holds two integer limits read from the settings file; both default to 0 when never set, and the
 * setters store any int, including zero or negative values, without a range check.
 */
package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class OptimizerConfig implements java.io.Serializable
{
    /**
     * Fixed at 1L, so standard Java serialization still reads older streams after fields are
     * added, leaving new fields at their defaults.
     */
    private static final long serialVersionUID = 1L;

    private int maxServerInMemoryTimelineSize;
    private int maxFlowsPerSimInstance;

    public int getMaxServerInMemoryTimelineSize()
    {
        return maxServerInMemoryTimelineSize;
    }

    public void setMaxServerInMemoryTimelineSize(int maxServerInMemoryTimelineSize)
    {
        this.maxServerInMemoryTimelineSize = maxServerInMemoryTimelineSize;
    }

    public int getMaxFlowsPerSimInstance()
    {
        return maxFlowsPerSimInstance;
    }

    public void setMaxFlowsPerSimInstance(int maxFlowsPerSimInstance)
    {
        this.maxFlowsPerSimInstance = maxFlowsPerSimInstance;
    }
}
