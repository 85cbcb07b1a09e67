/*
 * Holds five int timing settings, each with a plain getter and setter. Nothing checks the values,
 * so negative or inconsistent ones are stored as given. Every field starts at 0, which the manager
 * reads as its own default.
 */
package com.alvilin.client.event;

/**
 * Timeouts of a SequencedStateDeltaManager in milliseconds; 0 means use the manager's default.
 */
public class SequencedStateDeltaManagerConfig
{
    /**
     * As int milliseconds, no timeout can exceed 2147483647 ms, about 24.8 days.
     */
    private int slowTimeout;
    private int fallbackTimeout;
    private int scheduledTimeoutPadding;
    private int timeInFallbackBeforeLinkReset;
    private int timeInFallbackAfterLinkResetBeforeFullReset;

    public int getSlowTimeout()
    {
        return slowTimeout;
    }

    public void setSlowTimeout(int slowTimeout)
    {
        this.slowTimeout = slowTimeout;
    }

    public int getFallbackTimeout()
    {
        return fallbackTimeout;
    }

    public void setFallbackTimeout(int fallbackTimeout)
    {
        this.fallbackTimeout = fallbackTimeout;
    }

    public int getScheduledTimeoutPadding()
    {
        return scheduledTimeoutPadding;
    }

    public void setScheduledTimeoutPadding(int scheduledTimeoutPadding)
    {
        this.scheduledTimeoutPadding = scheduledTimeoutPadding;
    }

    public int getTimeInFallbackBeforeLinkReset()
    {
        return timeInFallbackBeforeLinkReset;
    }

    public void setTimeInFallbackBeforeLinkReset(int timeInFallbackBeforeLinkReset)
    {
        this.timeInFallbackBeforeLinkReset = timeInFallbackBeforeLinkReset;
    }

    public int getTimeInFallbackAfterLinkResetBeforeFullReset()
    {
        return timeInFallbackAfterLinkResetBeforeFullReset;
    }

    public void setTimeInFallbackAfterLinkResetBeforeFullReset(int timeInFallbackAfterLinkResetBeforeFullReset)
    {
        this.timeInFallbackAfterLinkResetBeforeFullReset = timeInFallbackAfterLinkResetBeforeFullReset;
    }
}
