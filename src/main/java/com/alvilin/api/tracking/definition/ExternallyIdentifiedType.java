package com.alvilin.api.tracking.definition;

/**
 * A tracking definition element that is known by its external unique id (euid) within a snapshot.
 */
public class ExternallyIdentifiedType implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * An euid is unique only within its snapshot, so identify an element by both fields. No equals
     * is defined, so instances compare by reference.
     */
    private String euid;
    private String snapshotId;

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

}
