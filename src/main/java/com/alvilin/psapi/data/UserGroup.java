/*
 * Holds the fields of one user group as a plain serializable bean. Each getter returns exactly
 * what its setter last stored, with no checks, and every field starts as null until it is set.
 */
package com.alvilin.psapi.data;

/**
 * A user group (role) as the process API facades return it.
 */
public class UserGroup implements java.io.Serializable
{
    /**
     * Fixed so that Java serialization accepts streams written by earlier builds of this class, as
     * long as its fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private java.math.BigDecimal userGroupId;
    /**
     * Refers to another group by its id. Nothing here checks that the id exists or that the parent
     * links form no cycle.
     */
    private java.math.BigDecimal parentUserGroupId;
    private String name;
    private String displayName;
    private String description;
    private java.math.BigDecimal calendarId;

    public java.math.BigDecimal getUserGroupId()
    {
        return userGroupId;
    }

    public void setUserGroupId(java.math.BigDecimal userGroupId)
    {
        this.userGroupId = userGroupId;
    }

    public java.math.BigDecimal getParentUserGroupId()
    {
        return parentUserGroupId;
    }

    public void setParentUserGroupId(java.math.BigDecimal parentUserGroupId)
    {
        this.parentUserGroupId = parentUserGroupId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public java.math.BigDecimal getCalendarId()
    {
        return calendarId;
    }

    public void setCalendarId(java.math.BigDecimal calendarId)
    {
        this.calendarId = calendarId;
    }

}
