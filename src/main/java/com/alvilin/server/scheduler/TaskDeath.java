package com.alvilin.server.scheduler;

/**
 * Thrown into a scheduled task's thread to end it when the scheduler engine stops. It is an
 * Error so that the task's own exception handling does not swallow it.
 */
public class TaskDeath extends Error
{
    /**
     * Error is Serializable, so a fixed version id is declared.
     */
    private static final long serialVersionUID = 1L;

    public TaskDeath(String message)
    {
        super(message);
    }
}
