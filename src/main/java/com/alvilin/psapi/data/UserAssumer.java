/*
 * Carries one assumption row as a mutable JavaBean, filled through setters after the default
 * constructor runs. The class stores whatever it is given: it doesn't check that startDate comes
 * before endDate or that the two user IDs differ, and it never tests whether a moment falls within
 * the period.
 */
package com.alvilin.psapi.data;

/**
 * One row of the user assumption table: the user USER_ID may act as ASSUMED_USER_ID between
 * START_DATETIME and END_DATETIME; userName and fullName are those of the assumed user.
 */
public class UserAssumer implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private long userID;
    private long assumerUserID;
    /**
     * Both Dates are kept by reference, so changing one obtained from a getter changes this row; a
     * null stays null.
     */
    private java.util.Date startDate;
    private java.util.Date endDate;
    private String userName;
    private String fullName;

    public long getUserID()
    {
        return userID;
    }

    public void setUserID(long userID)
    {
        this.userID = userID;
    }

    public long getAssumerUserID()
    {
        return assumerUserID;
    }

    public void setAssumerUserID(long assumerUserID)
    {
        this.assumerUserID = assumerUserID;
    }

    public java.util.Date getStartDate()
    {
        return startDate;
    }

    public void setStartDate(java.util.Date startDate)
    {
        this.startDate = startDate;
    }

    public java.util.Date getEndDate()
    {
        return endDate;
    }

    public void setEndDate(java.util.Date endDate)
    {
        this.endDate = endDate;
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

}
