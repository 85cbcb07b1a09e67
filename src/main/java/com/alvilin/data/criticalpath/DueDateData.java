package com.alvilin.data.criticalpath;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The due date and priority a critical path preview gives one task. A null due date leaves the
 * task's due date as it is, and a negative priority id leaves its priority as it is.
 */
public class DueDateData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Calendar dueDate;
    /**
     * Starts at -1, so an instance from the no-argument constructor leaves both the due date and
     * the priority unchanged.
     */
    private int priorityId = -1;

    public DueDateData()
    {
    }

    public DueDateData(Calendar dueDate, int priorityId)
    {
        // Keeps the caller's Calendar itself, so later changes to that Calendar show in this
        // preview.
        this.dueDate = dueDate;
        this.priorityId = priorityId;
    }

    public Calendar getDueDate()
    {
        return dueDate;
    }

    public void setDueDate(Calendar dueDate)
    {
        this.dueDate = dueDate;
    }

    public int getPriorityId()
    {
        return priorityId;
    }

    public void setPriorityId(int priorityId)
    {
        this.priorityId = priorityId;
    }
}
