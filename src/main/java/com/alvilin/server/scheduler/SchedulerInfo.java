package com.alvilin.server.scheduler;

import java.util.Date;

/**
 * A scheduler instance as the task table knows it: its id, name, status and the time its lease
 * expires unless it renews it.
 */
public class SchedulerInfo
{
    private int instanceId;
    private String name;
    private SchedulerStatus status;
    /**
     * Null until set; toString then prints null for it rather than failing.
     */
    private Date expiration;

    public int getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(int instanceId)
    {
        this.instanceId = instanceId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public SchedulerStatus getStatus()
    {
        return status;
    }

    public void setStatus(SchedulerStatus status)
    {
        this.status = status;
    }

    public Date getExpiration()
    {
        return expiration;
    }

    public void setExpiration(Date expiration)
    {
        this.expiration = expiration;
    }

    /**
     * Unset fields appear as null, since string concatenation prints a null reference that way.
     */
    public String toString()
    {
        return "SchedulerInfo(" + instanceId + ", " + name + ", " + status + ", expires " + expiration + ")";
    }
}
