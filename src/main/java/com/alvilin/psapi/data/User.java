/*
 * Holds one user as a mutable JavaBean that has only the default constructor, so fields stay 0,
 * null or false until their setters run. Only USER_ID and USER_NAME have COL_ strings here;
 * fullName, disabled and lstLoginDate have none.
 */
package com.alvilin.psapi.data;

/**
 * A user as the portal shows it. The COL_ constants are the result columns UserDAOImpl reads it from.
 */
public class User implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * This is the same string as Task.COL_USER_ID, so both classes name the same result column.
     */
    public static final String COL_USERID = "USER_ID";
    public static final String COL_USERNAME = "USER_NAME";
    private long userID;
    private String userName;
    private String fullName;
    private boolean disabled;
    /**
     * The setter keeps the caller's Date and the getter returns it, so changes to a returned Date
     * show up here.
     */
    private java.util.Date lstLoginDate;

    public long getUserID()
    {
        return userID;
    }

    public void setUserID(long userID)
    {
        this.userID = userID;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getFullName()
    {
        return fullName;
    }

    public void setFullName(String fullName)
    {
        this.fullName = fullName;
    }

    public boolean isDisabled()
    {
        return disabled;
    }

    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

    public java.util.Date getLstLoginDate()
    {
        return lstLoginDate;
    }

    public void setLstLoginDate(java.util.Date lstLoginDate)
    {
        this.lstLoginDate = lstLoginDate;
    }

}
