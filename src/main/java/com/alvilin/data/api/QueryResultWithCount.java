package com.alvilin.data.api;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One page of search rows (each a map from property name to value) with the total number of
 * matching rows, and whether counting stopped at the configured count limit.
 */
public class QueryResultWithCount implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The total number of matching rows, not the size of this page; results.size() gives that.
     */
    private final int count;
    private final List<Map<String, Object>> results;
    private final boolean countLimitExceeded;

    public QueryResultWithCount(int count, List<Map<String, Object>> results)
    {
        // Counting is taken as having stayed within the limit.
        this(count, results, false);
    }

    public QueryResultWithCount(int count, List<Map<String, Object>> results, boolean countLimitExceeded)
    {
        this.count = count;
        // The list is held as given, so later changes the caller makes to it show here.
        this.results = results;
        this.countLimitExceeded = countLimitExceeded;
    }

    public int getCount()
    {
        return count;
    }

    public List<Map<String, Object>> getResults()
    {
        return results;
    }

    public boolean isCountLimitExceeded()
    {
        return countLimitExceeded;
    }
}
