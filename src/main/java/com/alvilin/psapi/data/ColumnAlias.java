package com.alvilin.psapi.data;

/**
 * Search columns the portal's advanced search treats specially: the role and the user a task is
 * assigned to.
 */
public enum ColumnAlias
{
    /**
     * These are the strings Query stores as column names. For example, "assignedToUser" is one of
     * its default task columns.
     */
    ROLE("assignedToRole"),
    USER("assignedToUser");

    private final String qualifiedColumnName;

    private ColumnAlias(String qualifiedColumnName)
    {
        this.qualifiedColumnName = qualifiedColumnName;
    }

    /**
     * The search column name as Query and the process search use it.
     */
    public String getQualifiedColumnName()
    {
        return qualifiedColumnName;
    }
}
