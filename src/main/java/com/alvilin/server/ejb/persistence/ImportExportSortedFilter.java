/*
 * Bundles three enum choices into one serializable search criterion: which entries to pick, which
 * key to sort on and which direction; each can be set at construction or changed later through its
 * setter.
 */
package com.alvilin.server.ejb.persistence;

/**
 * Selects import and export entries of the repository history: all of them, only the current
 * user's, only imports or only exports, sorted by name or date.
 */
public class ImportExportSortedFilter implements Filter
{
    private static final long serialVersionUID = 1L;

    public enum FilterType { ALL, MY_ACTIVITY, IMPORTS, EXPORTS }

    public enum SortType { NAME, DATE }

    public enum SortOrder { ASC, DESC }

    /**
     * The no-argument constructor leaves these defaults: every entry, sorted by date in descending
     * order.
     */
    private FilterType filterType = FilterType.ALL;
    private SortType sortType = SortType.DATE;
    private SortOrder sortOrder = SortOrder.DESC;

    public ImportExportSortedFilter()
    {
    }

    /**
     * Takes the three values as given; a null argument replaces the default with null rather than
     * keeping it.
     */
    public ImportExportSortedFilter(FilterType filterType, SortType sortType, SortOrder sortOrder)
    {
        this.filterType = filterType;
        this.sortType = sortType;
        this.sortOrder = sortOrder;
    }

    public FilterType getFilterType()
    {
        return filterType;
    }

    public void setFilterType(FilterType filterType)
    {
        this.filterType = filterType;
    }

    public SortType getSortType()
    {
        return sortType;
    }

    public void setSortType(SortType sortType)
    {
        this.sortType = sortType;
    }

    public SortOrder getSortOrder()
    {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public String toString()
    {
        // Shows all three settings, including any that are null.
        return "ImportExportSortedFilter(filterType=" + filterType + ", sortType=" + sortType + ", sortOrder=" + sortOrder + ')';
    }
}
