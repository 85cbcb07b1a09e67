/*
 * Carries the id, full name, short name and description of one snapshot as four independent string
 * properties, any of which may be null.
 */
package com.alvilin.api.tracking.definition;

/**
 * A snapshot named by a tracking definition.
 */
public class SnapshotDef implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The class checks neither the form nor the uniqueness of this id; like the others it is null
     * until set.
     */
    private String snapshotId;
    private String name;
    private String shortName;
    private String description;

    public String getSnapshotId()
    {
        return snapshotId;
    }

    public void setSnapshotId(String snapshotId)
    {
        this.snapshotId = snapshotId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getShortName()
    {
        return shortName;
    }

    public void setShortName(String shortName)
    {
        this.shortName = shortName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

}
