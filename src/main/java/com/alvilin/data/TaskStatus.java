package com.alvilin.data;

import java.io.Serializable;

/**
 * A task status as configured for the server (id and name) with its description for display. A
 * status created empty has all fields null.
 */
public class TaskStatus implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the description, or the name when no description is set
     */
    public String getDescription()
    {
        // Only null falls back to the name. An empty description is returned as is.
        return (description == null) ? name : description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String toString()
    {
        // The description is left out, so two statuses that differ only in description print the
        // same.
        return "TaskStatus(" + id + ", " + name + ")";
    }
}
