/*
 * Stores a saved search as a mutable JavaBean that has only the default constructor, so every
 * field starts at 0, null or false until its setter runs. setShared and setUserID are independent,
 * so the code that fills the bean must keep the user ID at 0 for a shared search.
 */
package com.alvilin.psapi.data;

/**
 * A saved search: its name, the query as XML (Query.toXmlString), the owning user (0 when
 * shared) and whether it is shared.
 */
public class SavedSearch implements java.io.Serializable
{
    /**
     * Fixed, so serialized instances stay readable across compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private long searchID;
    private String name;
    private String query;
    private long userID;
    private boolean shared;

    public long getSearchID()
    {
        return searchID;
    }

    public void setSearchID(long searchID)
    {
        this.searchID = searchID;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getQuery()
    {
        return query;
    }

    public void setQuery(String query)
    {
        this.query = query;
    }

    public long getUserID()
    {
        return userID;
    }

    public void setUserID(long userID)
    {
        this.userID = userID;
    }

    public boolean isShared()
    {
        return shared;
    }

    public void setShared(boolean shared)
    {
        this.shared = shared;
    }

}
