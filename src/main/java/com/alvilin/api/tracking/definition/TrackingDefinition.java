/*
 * Root of the definition tree: a snapshot id and a synchronization id plus ordered lists of
 * snapshot definitions and system definitions, the latter leading down through groups to fields
 * and points, and to intervals. Every class in the tree implements Serializable, so the whole tree
 * can be serialized from this object.
 */
package com.alvilin.api.tracking.definition;

/**
 * The tracking definitions of a snapshot sent to the performance server: the snapshots it names
 * and the systems whose groups, fields, points and intervals are tracked.
 */
public class TrackingDefinition implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String snapshotId;
    /**
     * Stored as given; nothing here reads or compares it.
     */
    private String synchronizationId;
    /**
     * Each list keeps insertion order and accepts duplicates and nulls.
     */
    private final java.util.List<SnapshotDef> snapshotDefList = new java.util.ArrayList<SnapshotDef>();
    private final java.util.List<SystemDef> systemDefList = new java.util.ArrayList<SystemDef>();

    public String getSnapshotId()
    {
        return snapshotId;
    }

    public void setSnapshotId(String snapshotId)
    {
        this.snapshotId = snapshotId;
    }

    public String getSynchronizationId()
    {
        return synchronizationId;
    }

    public void setSynchronizationId(String synchronizationId)
    {
        this.synchronizationId = synchronizationId;
    }

    public void addSnapshotDef(SnapshotDef item)
    {
        snapshotDefList.add(item);
    }

    public SnapshotDef[] getSnapshotDef()
    {
        return snapshotDefList.toArray(new SnapshotDef[snapshotDefList.size()]);
    }

    public SnapshotDef getSnapshotDef(int index)
    {
        // Throws IndexOutOfBoundsException when index is outside 0 to getSnapshotDefCount() minus
        // one.
        return snapshotDefList.get(index);
    }

    public int getSnapshotDefCount()
    {
        return snapshotDefList.size();
    }

    public void setSnapshotDef(SnapshotDef[] items)
    {
        snapshotDefList.clear();
        snapshotDefList.addAll(java.util.Arrays.asList(items));
    }

    public void addSystemDef(SystemDef item)
    {
        systemDefList.add(item);
    }

    public SystemDef[] getSystemDef()
    {
        return systemDefList.toArray(new SystemDef[systemDefList.size()]);
    }

    public SystemDef getSystemDef(int index)
    {
        return systemDefList.get(index);
    }

    public int getSystemDefCount()
    {
        return systemDefList.size();
    }

    public void setSystemDef(SystemDef[] items)
    {
        // Replaces all systems; a null array clears the list before NullPointerException is
        // thrown.
        systemDefList.clear();
        systemDefList.addAll(java.util.Arrays.asList(items));
    }

}
