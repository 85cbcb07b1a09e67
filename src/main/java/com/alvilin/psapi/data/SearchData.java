package com.alvilin.psapi.data;

import java.util.List;
import java.util.Map;

/**
 * What the portal's search result page shows: the result page, the page size and the index of
 * the first row.
 */
public class SearchData implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private final QueryResult result;
    private final int maxRows;
    private final int startsWith;

    /**
     * Neither number is checked against the other or against the result's count.
     */
    public SearchData(QueryResult result, int maxRows, int startsWith)
    {
        this.result = result;
        this.maxRows = maxRows;
        this.startsWith = startsWith;
    }

    public QueryResult getQueryResult()
    {
        return result;
    }

    public List<Map<String, Object>> getResults()
    {
        // Delegates to the wrapped result, so a null result makes this and getCount throw
        // NullPointerException.
        return result.getResults();
    }

    public int getCount()
    {
        return result.getCount();
    }

    public int getMaxRows()
    {
        return maxRows;
    }

    public int getStartsWith()
    {
        return startsWith;
    }
}
