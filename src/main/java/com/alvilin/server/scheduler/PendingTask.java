/*
 * Holds the fields of one pending scheduled task: its id, description, queue, scheduled and last
 * run times, status, owner, blackout settings, the execution class name with its arguments, repeat
 * text and failure count. Every field is a plain get/set property with no validation or other
 * logic.
 */
package com.alvilin.server.scheduler;

import java.util.Date;

public class PendingTask
{
    /**
     * Until a setter runs, the int fields are 0, the booleans are false, and the references are
     * null.
     */
    private int taskId;
    private String description;
    private int queueId;
    /**
     * Dates are kept by reference, so a caller that changes a Date it passed in or got back also
     * changes this object.
     */
    private Date scheduledTime;
    private Date lastScheduledTime;
    private Date lastExecuteTime;
    private TaskStatus status;
    private int taskOwner;
    private boolean blackoutable;
    private BlackoutBehavior blackoutBehavior;
    /**
     * The class name is kept only as a string; nothing here loads or checks it.
     */
    private String execClass;
    private String arguments;
    private boolean inClosingTransaction;
    private String repeatString;
    /**
     * Nothing here increments this count; callers must read it, change it and set it back.
     */
    private int execFailureCount;

    public int getTaskId()
    {
        return taskId;
    }

    public void setTaskId(int taskId)
    {
        this.taskId = taskId;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public int getQueueId()
    {
        return queueId;
    }

    public void setQueueId(int queueId)
    {
        this.queueId = queueId;
    }

    public Date getScheduledTime()
    {
        return scheduledTime;
    }

    public void setScheduledTime(Date scheduledTime)
    {
        this.scheduledTime = scheduledTime;
    }

    public Date getLastScheduledTime()
    {
        return lastScheduledTime;
    }

    public void setLastScheduledTime(Date lastScheduledTime)
    {
        this.lastScheduledTime = lastScheduledTime;
    }

    public Date getLastExecuteTime()
    {
        return lastExecuteTime;
    }

    public void setLastExecuteTime(Date lastExecuteTime)
    {
        this.lastExecuteTime = lastExecuteTime;
    }

    public TaskStatus getStatus()
    {
        return status;
    }

    public void setStatus(TaskStatus status)
    {
        this.status = status;
    }

    public int getTaskOwner()
    {
        return taskOwner;
    }

    public void setTaskOwner(int taskOwner)
    {
        this.taskOwner = taskOwner;
    }

    public boolean isBlackoutable()
    {
        return blackoutable;
    }

    public void setBlackoutable(boolean blackoutable)
    {
        this.blackoutable = blackoutable;
    }

    public BlackoutBehavior getBlackoutBehavior()
    {
        return blackoutBehavior;
    }

    public void setBlackoutBehavior(BlackoutBehavior blackoutBehavior)
    {
        this.blackoutBehavior = blackoutBehavior;
    }

    public String getExecClass()
    {
        return execClass;
    }

    public void setExecClass(String execClass)
    {
        this.execClass = execClass;
    }

    public String getArguments()
    {
        return arguments;
    }

    public void setArguments(String arguments)
    {
        this.arguments = arguments;
    }

    public boolean isInClosingTransaction()
    {
        return inClosingTransaction;
    }

    public void setInClosingTransaction(boolean inClosingTransaction)
    {
        this.inClosingTransaction = inClosingTransaction;
    }

    public String getRepeatString()
    {
        return repeatString;
    }

    public void setRepeatString(String repeatString)
    {
        this.repeatString = repeatString;
    }

    public int getExecFailureCount()
    {
        return execFailureCount;
    }

    public void setExecFailureCount(int execFailureCount)
    {
        this.execFailureCount = execFailureCount;
    }
}
