/*
 * Serializable holder for one milestone of a diagram: scalar fields pass through setters and
 * getters unchanged, while the activity list is created once with the object and handed out live,
 * so callers add to it directly instead of setting it.
 */
package com.alvilin.psapi.data;

/**
 * A milestone (horizontal section) of a process diagram with its activities, sorted by position.
 */
public class BPDMilestoneData implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String guid;
    /**
     * XStart and XEnd are kept as given; the class does not order or compare them.
     */
    private int XStart;
    private int XEnd;
    private int x;
    private int y;
    private boolean temporary;
    private boolean active;
    /**
     * Final and created here, so getActivities never returns null and there is no setter; the list
     * is raw, so any element is accepted and readers must cast.
     */
    private final java.util.ArrayList activities = new java.util.ArrayList();
    private int priorityId;
    /**
     * The Calendar passed in is kept, not copied, and is null until set.
     */
    private java.util.Calendar dueDate;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public int getXStart()
    {
        return XStart;
    }

    public void setXStart(int XStart)
    {
        this.XStart = XStart;
    }

    public int getXEnd()
    {
        return XEnd;
    }

    public void setXEnd(int XEnd)
    {
        this.XEnd = XEnd;
    }

    public int getX()
    {
        return x;
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public int getY()
    {
        return y;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    public boolean isTemporary()
    {
        return temporary;
    }

    public void setTemporary(boolean temporary)
    {
        this.temporary = temporary;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public int getPriorityId()
    {
        return priorityId;
    }

    public void setPriorityId(int priorityId)
    {
        this.priorityId = priorityId;
    }

    public java.util.Calendar getDueDate()
    {
        return dueDate;
    }

    public void setDueDate(java.util.Calendar dueDate)
    {
        this.dueDate = dueDate;
    }

    /**
     * The milestone's activities (BPDTaskActivityData), kept in diagram order by the caller.
     */
    public java.util.ArrayList getActivities()
    {
        // Returns the same list on every call, not a copy, so elements a caller adds are seen by
        // every later reader of this milestone.
        return activities;
    }
}
