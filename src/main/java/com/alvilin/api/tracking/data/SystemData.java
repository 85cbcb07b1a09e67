/*
 * Holds one system's name and its tasks, the level between TrackingData and Task; the task list
 * starts empty and changes only through addTask and setTask.
 */
package com.alvilin.api.tracking.data;

/**
 * The tracking data of one process server system.
 */
public class SystemData implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private final java.util.List<Task> taskList = new java.util.ArrayList<Task>();

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void addTask(Task item)
    {
        taskList.add(item);
    }

    public Task[] getTask()
    {
        // Returns a copy of the list as an array; the Task objects inside are the same ones the
        // system holds.
        return taskList.toArray(new Task[taskList.size()]);
    }

    public Task getTask(int index)
    {
        return taskList.get(index);
    }

    public int getTaskCount()
    {
        return taskList.size();
    }

    public void setTask(Task[] items)
    {
        taskList.clear();
        taskList.addAll(java.util.Arrays.asList(items));
    }

}
