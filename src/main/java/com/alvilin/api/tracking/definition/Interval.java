/*
 * Ties a named interval to a start bound and an end bound, each holding its own point references.
 */
package com.alvilin.api.tracking.definition;

/**
 * A timing interval between the points of its start and the points of its end.
 */
public class Interval extends ExternallyIdentifiedType
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    /**
     * A Boolean, so it has three states: true, false, or null when never set.
     */
    private Boolean isAuto;
    /**
     * Both bounds stay null until set; the getters return the held objects, so edits through them
     * change this interval.
     */
    private Start start;
    private End end;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public Boolean getIsAuto()
    {
        return isAuto;
    }

    public void setIsAuto(Boolean isAuto)
    {
        this.isAuto = isAuto;
    }

    public Start getStart()
    {
        return start;
    }

    public void setStart(Start start)
    {
        this.start = start;
    }

    public End getEnd()
    {
        return end;
    }

    public void setEnd(End end)
    {
        this.end = end;
    }

}
