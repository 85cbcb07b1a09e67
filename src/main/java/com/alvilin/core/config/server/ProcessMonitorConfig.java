/*
 * Holds an on/off flag and two int limits, one for inactive process units and one for inactive
 * service units, as a serializable bean. All three keep Java defaults, false and 0, until set, and
 * the setters accept any int, negatives included, without a check.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class ProcessMonitorConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private boolean enabled;
    /**
     * Zero is also the value when the settings omit it, so it can't be told apart from an explicit
     * 0.
     */
    private int maxInactiveProcessUnits;
    private int maxInactiveServiceUnits;

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public int getMaxInactiveProcessUnits()
    {
        return maxInactiveProcessUnits;
    }

    public void setMaxInactiveProcessUnits(int maxInactiveProcessUnits)
    {
        this.maxInactiveProcessUnits = maxInactiveProcessUnits;
    }

    public int getMaxInactiveServiceUnits()
    {
        return maxInactiveServiceUnits;
    }

    public void setMaxInactiveServiceUnits(int maxInactiveServiceUnits)
    {
        this.maxInactiveServiceUnits = maxInactiveServiceUnits;
    }
}
