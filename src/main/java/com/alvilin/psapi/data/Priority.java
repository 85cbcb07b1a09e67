/*
 * Holds one task priority as serializable bean state; each getter returns exactly what its setter
 * stored, with no checks or conversion.
 */
package com.alvilin.psapi.data;

/**
 * A task priority.
 */
public class Priority implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String priorityName;
    private String priorityDesc;
    private String legacyGuid;
    /**
     * Ranking and priorityId are separate values: nothing here derives one from the other or
     * orders priorities by ranking.
     */
    private long ranking;
    private long priorityId;
    private boolean isDefault;

    public String getPriorityName()
    {
        return priorityName;
    }

    public void setPriorityName(String priorityName)
    {
        this.priorityName = priorityName;
    }

    public String getPriorityDesc()
    {
        return priorityDesc;
    }

    public void setPriorityDesc(String priorityDesc)
    {
        this.priorityDesc = priorityDesc;
    }

    public String getLegacyGuid()
    {
        return legacyGuid;
    }

    public void setLegacyGuid(String legacyGuid)
    {
        this.legacyGuid = legacyGuid;
    }

    public long getRanking()
    {
        return ranking;
    }

    public void setRanking(long ranking)
    {
        this.ranking = ranking;
    }

    public long getPriorityId()
    {
        return priorityId;
    }

    public void setPriorityId(long priorityId)
    {
        this.priorityId = priorityId;
    }

    /**
     * Because the getter is getIsDefault, JavaBeans introspection sees a property named
     * "isDefault", not "default".
     */
    public boolean getIsDefault()
    {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault)
    {
        this.isDefault = isDefault;
    }
}
