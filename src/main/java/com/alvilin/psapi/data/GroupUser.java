/*
 * Pairs a group id with a user id as serializable bean state; both stay 0 until set, and nothing
 * checks that either id exists.
 */
package com.alvilin.psapi.data;

/**
 * A membership of a user in a group.
 */
public class GroupUser implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private long groupID;
    private long userID;

    public long getGroupID()
    {
        return groupID;
    }

    public void setGroupID(long groupID)
    {
        this.groupID = groupID;
    }

    public long getUserID()
    {
        return userID;
    }

    public void setUserID(long userID)
    {
        this.userID = userID;
    }

}
