package com.alvilin.server.ejb.persistence;

import java.util.ArrayList;
import java.util.List;

import com.alvilin.client.persistence.common.POType;

/**
 * A filter that carries a sort (type and order), a kind of selection (FilterType), an optional
 * data type, and extra filters that further narrow the result. Each DAO maps these onto its own
 * columns. A new filter sorts by name, ascending, and selects all.
 */
public class SortedFilter implements Filter
{
    private static final long serialVersionUID = 1L;

    public enum SortType { Name, Date, Recently_Opened, Recently_Updated, Seq_Num }

    public enum SortOrder { ASC, DESC }

    public enum FilterType { None, All, Active, Archived, ArchivedAndUnarchived, Default, Deployed, Favorites }

    private SortType sortType = SortType.Name;
    private SortOrder sortOrder = SortOrder.ASC;
    private FilterType filterType = FilterType.All;
    private POType<?> dataType;
    private final List<Filter> extraFilters = new ArrayList<Filter>();

    public SortedFilter()
    {
    }

    /**
     * The arguments are stored as given, with no null check.
     */
    public SortedFilter(SortType sortType, SortOrder sortOrder, FilterType filterType)
    {
        this.sortType = sortType;
        this.sortOrder = sortOrder;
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

    public boolean isAscendingOrder()
    {
        // Only DESC counts as descending, so a null sort order reads as ascending.
        return sortOrder != SortOrder.DESC;
    }

    public FilterType getFilterType()
    {
        return filterType;
    }

    public void setFilterType(FilterType filterType)
    {
        this.filterType = filterType;
    }

    /**
     * The kind of object to keep, or null for every kind.
     */
    public POType<?> getDataType()
    {
        return dataType;
    }

    public void setDataType(POType<?> dataType)
    {
        this.dataType = dataType;
    }

    public void addExtraFilter(Filter filter)
    {
        // Nulls and duplicates are accepted and kept in the order they were added.
        extraFilters.add(filter);
    }

    /**
     * The extra filters in the order they were added.
     */
    public List<Filter> getExtraFilters()
    {
        // This is the filter's own list, so changes made through it change this filter.
        return extraFilters;
    }

    public String toString()
    {
        return "SortedFilter(sortType=" + sortType + ", sortOrder=" + sortOrder + ", filterType=" + filterType
            + ", dataType=" + dataType + ", extraFilters=" + extraFilters + ')';
    }
}
