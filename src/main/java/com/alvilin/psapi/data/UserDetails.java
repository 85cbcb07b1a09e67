/*
 * Holds three e-mail related strings as a mutable JavaBean, with one COL_ string per field; every
 * field is null until its setter runs.
 */
package com.alvilin.psapi.data;

/**
 * A user's e-mail settings. The COL_ constants are the result columns UserDetailDAOImpl reads.
 */
public class UserDetails implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    public static final String COL_FULL_NAME = "FULL_NAME";
    public static final String COL_USER_EMAIL = "USER_EMAIL";
    /**
     * Like the other COL_ strings, this is a compile-time constant whose value is copied into the
     * classes that read it, so changing it means recompiling those classes.
     */
    public static final String COL_ONTASK_EMAIL = "ONTASK_EMAIL";
    private String fullName;
    private String userEmail;
    private String onTaskEmail;

    public String getFullName()
    {
        return fullName;
    }

    public void setFullName(String fullName)
    {
        this.fullName = fullName;
    }

    public String getUserEmail()
    {
        return userEmail;
    }

    public void setUserEmail(String userEmail)
    {
        this.userEmail = userEmail;
    }

    public String getOnTaskEmail()
    {
        return onTaskEmail;
    }

    public void setOnTaskEmail(String onTaskEmail)
    {
        this.onTaskEmail = onTaskEmail;
    }

}
