package com.alvilin.psapi.data;

/**
 * One column of a ColumnSorter: the name shown to the user, the SQL column it sorts by and the
 * order ("ASC" or "DESC").
 */
public class SortColumn implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private final String displayName;
    private final String columnName;
    /**
     * Not final, unlike the names: setOrder and toggleOrder change it after construction.
     */
    private String order;

    public SortColumn(String displayName, String columnName, String order)
    {
        this.displayName = displayName;
        this.columnName = columnName;
        this.order = order;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getColumnName()
    {
        return columnName;
    }

    public String getOrder()
    {
        return order;
    }

    public void setOrder(String order)
    {
        this.order = order;
    }

    void toggleOrder()
    {
        // Only exactly "ASC" becomes "DESC"; anything else, including null or lowercase "asc",
        // becomes "ASC".
        order = "ASC".equals(order) ? "DESC" : "ASC";
    }

    public String toString()
    {
        // Yields an ORDER BY fragment such as "TASK_ID DESC"; a null order prints as "null".
        return columnName + " " + order;
    }
}
