/*
 * Keeps a project's id and name, fixed once constructed, alongside a process list that starts
 * empty and is changed in place through getProcesses.
 */
package com.alvilin.data.blueprint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A published Blueprint project and its processes.
 */
public final class Project implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String name;
    private final List<Process> processes = new ArrayList<Process>();

    public Project(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    /** @return the live list of the project's processes */
    public List<Process> getProcesses()
    {
        // No copy is made: adding to the returned list adds to this project, and toString shows
        // whatever the list then holds.
        return processes;
    }

    public String toString()
    {
        return "Project(id=" + id + ", name=" + name + ", processes=" + processes + ")";
    }
}
