/*
 * Holds a group's id, name and display name as serializable bean state; each getter returns what
 * its setter stored, with no checks.
 */
package com.alvilin.psapi.data;

/**
 * A user group. The COL_ constants are the result columns the DAO reads it from.
 */
public class Group implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String COL_GROUPID = "GROUP_ID";
    public static final String COL_GROUPNAME = "GROUP_NAME";
    public static final String COL_DISPLAYNAME = "DISPLAY_NAME";
    /**
     * groupID stays 0 and both names stay null until a setter runs; the COL_ strings above are one
     * per field.
     */
    private long groupID;
    private String groupName;
    private String displayName;

    public long getGroupID()
    {
        return groupID;
    }

    public void setGroupID(long groupID)
    {
        this.groupID = groupID;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

}
