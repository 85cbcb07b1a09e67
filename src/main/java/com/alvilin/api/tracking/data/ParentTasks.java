/*
 * Holds two task ids as strings, which Task reaches through its parentTasks property; both start
 * null, and nothing here checks that they name existing tasks.
 */
package com.alvilin.api.tracking.data;

/**
 * The functional task and super task that a tracked task belongs to.
 */
public class ParentTasks implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String functionalTaskId;
    private String superTaskId;

    public String getFunctionalTaskId()
    {
        return functionalTaskId;
    }

    public void setFunctionalTaskId(String functionalTaskId)
    {
        this.functionalTaskId = functionalTaskId;
    }

    public String getSuperTaskId()
    {
        return superTaskId;
    }

    public void setSuperTaskId(String superTaskId)
    {
        this.superTaskId = superTaskId;
    }

}
