/*
 * A plain bean for one field value inside a Point: all four properties start null, are set one at
 * a time and are stored without checks.
 */
package com.alvilin.api.tracking.data;

/**
 * One tracked field value of a point. The value is its string form.
 */
public class Field implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String euid;
    private String snapshotId;
    /**
     * type is a free string, and nothing here converts value to match it.
     */
    private String type;
    private String value;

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

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

}
