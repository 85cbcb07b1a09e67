package com.alvilin.server.scheduler;

/**
 * The state of a scheduled task, stored as its code in the task table.
 */
public enum TaskStatus
{
    /** waiting for its scheduled time */
    SCHEDULED(0, "Scheduled"),
    /** loaded by a scheduler instance, about to run */
    ACQUIRED(1, "Acquired"),
    /** running */
    EXECUTING(2, "Executing"),
    /** due, but held back by a blackout period */
    BLACKED_OUT(3, "Blacked out");

    private final int code;
    private final String name;

    private TaskStatus(int code, String name)
    {
        // These codes are stored in the task table, so changing one would misread rows already
        // written.
        this.code = code;
        this.name = name;
    }

    public int getCode()
    {
        return code;
    }

    /**
     * The name shown in the scheduler status report.
     */
    public String getName()
    {
        return name;
    }

    /**
     * @throws IllegalArgumentException for an unknown code
     */
    public static TaskStatus fromCode(int code)
    {
        // A linear scan over the four values. An unknown code throws rather than returning null.
        for (TaskStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown task status code " + code);
    }
}
