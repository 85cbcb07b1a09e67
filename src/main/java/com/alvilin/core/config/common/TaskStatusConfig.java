/*
 * Maps a task status name to its id, both kept as strings exactly as configured;
 * TaskStatusesConfig holds these in an array, and no lookup by either field is offered.
 */
package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class TaskStatusConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String id;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }
}
