/*
 * Holds one task's ids, names, times, status and parent tasks, and the groups of values it
 * recorded, at the level between SystemData and Group in the tree TrackingData, SystemData, Task,
 * Group, Point, Field. Every single-valued property starts null and is stored by its setter
 * without checks. The group list is created empty, kept for the object's life and changed only by
 * addGroup and setGroup.
 */
package com.alvilin.api.tracking.data;

/**
 * The tracking data of one task: its identity and times, its parent tasks, and the tracking
 * groups whose values it recorded. Times are those of the process server.
 */
public class Task implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * All the ids here are strings stored as given; nothing here checks their format.
     */
    private String euid;
    private String snapshotId;
    private String projectId;
    private String userId;
    private String bpdName;
    private String startingProcessId;
    private String startingProcessSnapshotId;
    private String activityName;
    private String createdByProcessItemId;
    /**
     * The three times are separate Date references and nothing orders them, so an end before the
     * start is kept as given, and an unset time is null.
     */
    private java.util.Date creationTime;
    private java.util.Date startTime;
    private java.util.Date endTime;
    /**
     * status is a free string; no set of allowed values is enforced here.
     */
    private String status;
    private String assignedGroupId;
    /**
     * Null until setParentTasks is called; getParentTasks then returns that same object.
     */
    private ParentTasks parentTasks;
    private final java.util.List<Group> groupList = new java.util.ArrayList<Group>();

    public String getEuid()
    {
        return euid;
    }

    public void setEuid(String euid)
    {
        this.euid = euid;
    }

    public String getSnapshotId()
    {
        return snapshotId;
    }

    public void setSnapshotId(String snapshotId)
    {
        this.snapshotId = snapshotId;
    }

    public String getProjectId()
    {
        return projectId;
    }

    public void setProjectId(String projectId)
    {
        this.projectId = projectId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getBpdName()
    {
        return bpdName;
    }

    public void setBpdName(String bpdName)
    {
        this.bpdName = bpdName;
    }

    public String getStartingProcessId()
    {
        return startingProcessId;
    }

    public void setStartingProcessId(String startingProcessId)
    {
        this.startingProcessId = startingProcessId;
    }

    public String getStartingProcessSnapshotId()
    {
        return startingProcessSnapshotId;
    }

    public void setStartingProcessSnapshotId(String startingProcessSnapshotId)
    {
        this.startingProcessSnapshotId = startingProcessSnapshotId;
    }

    public String getActivityName()
    {
        return activityName;
    }

    public void setActivityName(String activityName)
    {
        this.activityName = activityName;
    }

    public String getCreatedByProcessItemId()
    {
        return createdByProcessItemId;
    }

    public void setCreatedByProcessItemId(String createdByProcessItemId)
    {
        this.createdByProcessItemId = createdByProcessItemId;
    }

    public java.util.Date getCreationTime()
    {
        return creationTime;
    }

    /**
     * Keeps the caller's Date object, so later changes to it change this task's creation time; the
     * start and end time setters behave the same way.
     */
    public void setCreationTime(java.util.Date creationTime)
    {
        this.creationTime = creationTime;
    }

    public java.util.Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(java.util.Date startTime)
    {
        this.startTime = startTime;
    }

    public java.util.Date getEndTime()
    {
        return endTime;
    }

    public void setEndTime(java.util.Date endTime)
    {
        this.endTime = endTime;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getAssignedGroupId()
    {
        return assignedGroupId;
    }

    public void setAssignedGroupId(String assignedGroupId)
    {
        this.assignedGroupId = assignedGroupId;
    }

    public ParentTasks getParentTasks()
    {
        return parentTasks;
    }

    public void setParentTasks(ParentTasks parentTasks)
    {
        this.parentTasks = parentTasks;
    }

    public void addGroup(Group item)
    {
        groupList.add(item);
    }

    public Group[] getGroup()
    {
        // Each call builds a new array in insertion order; the Group objects inside are shared
        // with the task.
        return groupList.toArray(new Group[groupList.size()]);
    }

    public Group getGroup(int index)
    {
        // Indexes in insertion order; an index outside 0 to getGroupCount() - 1 throws
        // IndexOutOfBoundsException.
        return groupList.get(index);
    }

    public int getGroupCount()
    {
        return groupList.size();
    }

    public void setGroup(Group[] items)
    {
        // Clears before adding, so the given array replaces the groups; a null array throws
        // NullPointerException after the list is already empty.
        groupList.clear();
        groupList.addAll(java.util.Arrays.asList(items));
    }

}
