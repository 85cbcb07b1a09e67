package com.alvilin.psapi.data;

import java.util.List;
import java.util.Map;

/**
 * One page of search results: the rows (property name to value) and the total count of matching
 * rows, which may be capped (countLimitExceeded).
 */
public class QueryResult implements java.io.Serializable
{
    /**
     * Bumping this breaks reading older serialized instances, since the fields are final and carry
     * no custom serialization.
     */
    private static final long serialVersionUID = 1L;

    private final int count;
    private final List<Map<String, Object>> results;
    private final boolean countLimitExceeded;

    public QueryResult(int count, List<Map<String, Object>> results)
    {
        // For results whose count is exact; countLimitExceeded is always false here.
        this(count, results, false);
    }

    public QueryResult(int count, List<Map<String, Object>> results, boolean countLimitExceeded)
    {
        this.count = count;
        // The list is stored as given, not copied, so later changes to it show through getResults.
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

    public String toString()
    {
        // A null result list prints as zero rows instead of throwing.
        return "QueryResult(count=" + count + ", rows=" + (results == null ? 0 : results.size()) + ")";
    }
}
