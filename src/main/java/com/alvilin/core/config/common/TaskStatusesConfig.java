package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class TaskStatusesConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the order and any duplicates are kept as given.
     */
    private TaskStatusConfig[] taskStatus;

    public TaskStatusConfig[] getTaskStatus()
    {
        return taskStatus;
    }

    public void setTaskStatus(TaskStatusConfig[] taskStatus)
    {
        this.taskStatus = taskStatus;
    }
}
