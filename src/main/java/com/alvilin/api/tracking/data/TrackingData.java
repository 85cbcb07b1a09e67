package com.alvilin.api.tracking.data;

/**
 * Tracking data sent from a process server to the performance server: the systems, their tasks,
 * and the tracked values (groups, points and fields) of each task.
 */
public class TrackingData implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Stored as given; nothing here checks it.
     */
    private String synchronizationId;
    /**
     * Final and never null; setSystemData refills it instead of replacing it.
     */
    private final java.util.List<SystemData> systemDataList = new java.util.ArrayList<SystemData>();

    public String getSynchronizationId()
    {
        return synchronizationId;
    }

    public void setSynchronizationId(String synchronizationId)
    {
        this.synchronizationId = synchronizationId;
    }

    public void addSystemData(SystemData item)
    {
        systemDataList.add(item);
    }

    public SystemData[] getSystemData()
    {
        // A new array each call; the SystemData objects are shared.
        return systemDataList.toArray(new SystemData[systemDataList.size()]);
    }

    public SystemData getSystemData(int index)
    {
        return systemDataList.get(index);
    }

    public int getSystemDataCount()
    {
        return systemDataList.size();
    }

    public void setSystemData(SystemData[] items)
    {
        // Replaces all systems; a null array throws after the list has already been cleared.
        systemDataList.clear();
        systemDataList.addAll(java.util.Arrays.asList(items));
    }

}
