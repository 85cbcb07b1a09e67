/*
 * Holds the fields of one tracking point, the level between Group and Field. The field list is
 * created empty and kept for the object's life, and the add, indexed get, count and set methods
 * work on it as they do in Group.
 */
package com.alvilin.api.tracking.data;

/**
 * The tracked values of one tracking point, taken at one time.
 */
public class Point implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String euid;
    private String snapshotId;
    private java.util.Date timeStamp;
    private final java.util.List<Field> fieldList = new java.util.ArrayList<Field>();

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

    public java.util.Date getTimeStamp()
    {
        return timeStamp;
    }

    /**
     * Stores the caller's Date object itself, so later changes to that Date show through
     * getTimeStamp.
     */
    public void setTimeStamp(java.util.Date timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public void addField(Field item)
    {
        fieldList.add(item);
    }

    public Field[] getField()
    {
        return fieldList.toArray(new Field[fieldList.size()]);
    }

    public Field getField(int index)
    {
        return fieldList.get(index);
    }

    public int getFieldCount()
    {
        return fieldList.size();
    }

    public void setField(Field[] items)
    {
        // The old fields are dropped before the new ones are added, so items replaces the list
        // rather than extending it.
        fieldList.clear();
        fieldList.addAll(java.util.Arrays.asList(items));
    }

}
