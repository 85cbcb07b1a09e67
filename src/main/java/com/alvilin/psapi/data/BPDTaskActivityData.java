/*
 * Serializable holder for one activity of a diagram: every field is set and read through plain
 * accessors with no checks. Unlike BPDMilestoneData, its children and tasks lists start null and
 * are replaced wholesale by their setters, so readers must handle null. Through children an
 * activity can nest further elements, so the data can form a tree of milestones and activities.
 */
package com.alvilin.psapi.data;

/**
 * An activity of a process diagram as the process details page draws it: position, owner,
 * priority, its open tasks, and for a sub-process its own milestones (children).
 */
public class BPDTaskActivityData implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String GUID;
    private int x;
    private int y;
    private int XStart;
    private int XEnd;
    /**
     * These flags default to false until set.
     */
    private boolean systemLane;
    private boolean active;
    private boolean temporary;
    private String ownerName;
    private int priorityId;
    /**
     * The Calendar passed in is kept, not copied; null until set.
     */
    private java.util.Calendar dueDate;
    /**
     * Kept as a string and null until set; nothing here ties it to children.
     */
    private String subBpdId;
    /**
     * Raw lists with no element type, so any object can be stored and readers must cast; both
     * start null.
     */
    private java.util.ArrayList children;
    private java.util.ArrayList tasks;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getGUID()
    {
        return GUID;
    }

    public void setGUID(String GUID)
    {
        this.GUID = GUID;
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

    public boolean isSystemLane()
    {
        return systemLane;
    }

    public void setSystemLane(boolean systemLane)
    {
        this.systemLane = systemLane;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public boolean isTemporary()
    {
        return temporary;
    }

    public void setTemporary(boolean temporary)
    {
        this.temporary = temporary;
    }

    public String getOwnerName()
    {
        return ownerName;
    }

    public void setOwnerName(String ownerName)
    {
        this.ownerName = ownerName;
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

    public String getSubBpdId()
    {
        return subBpdId;
    }

    public void setSubBpdId(String subBpdId)
    {
        this.subBpdId = subBpdId;
    }

    public java.util.ArrayList getChildren()
    {
        return children;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getChildren;
     * null is accepted.
     */
    public void setChildren(java.util.ArrayList children)
    {
        this.children = children;
    }

    public java.util.ArrayList getTasks()
    {
        return tasks;
    }

    /**
     * As with setChildren, the list passed in is kept, not copied, and null is accepted.
     */
    public void setTasks(java.util.ArrayList tasks)
    {
        this.tasks = tasks;
    }

}
