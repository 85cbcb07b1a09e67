package com.alvilin.server.scheduler;

/**
 * The state of a scheduler instance, stored as its code in the scheduler table. The codes match
 * the status strings of SchedulerAdministrator (0 started, 1 paused, 2 shut down, 3 disabled).
 */
public enum SchedulerStatus
{
    ACTIVE(0),
    PAUSED(1),
    /** shut down, or its lease expired */
    DISCONNECTED(2),
    DISABLED(3);

    /**
     * This code is what the table stores. Codes must stay unique, because fromCode returns the
     * first match.
     */
    private final int code;

    private SchedulerStatus(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    /**
     * @throws IllegalArgumentException for an unknown code
     */
    public static SchedulerStatus fromCode(int code)
    {
        // Scans all constants on each call; there are only four.
        for (SchedulerStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown scheduler status code " + code);
    }
}
