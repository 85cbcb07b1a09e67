package com.alvilin.server.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a browsed queue: the page asked for (number and size), the page actually returned
 * (the last page when the requested one lies beyond the end) and its entries.
 */
public class PageOfResults implements java.io.Serializable
{
    /**
     * Changing this value makes pages serialized before the change unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int requestedPageNumber;
    private int requestedPageSize;
    private int actualPageNumber;
    /**
     * Holds the entries of the page actually returned. It starts as an empty list, and setResults
     * stores whatever list it is given, null included.
     */
    private List results = new ArrayList();

    public int getRequestedPageNumber()
    {
        return requestedPageNumber;
    }

    public void setRequestedPageNumber(int requestedPageNumber)
    {
        this.requestedPageNumber = requestedPageNumber;
    }

    public int getRequestedPageSize()
    {
        return requestedPageSize;
    }

    public void setRequestedPageSize(int requestedPageSize)
    {
        this.requestedPageSize = requestedPageSize;
    }

    public int getActualPageNumber()
    {
        return actualPageNumber;
    }

    public void setActualPageNumber(int actualPageNumber)
    {
        this.actualPageNumber = actualPageNumber;
    }

    public List getResults()
    {
        return results;
    }

    public void setResults(List results)
    {
        this.results = results;
    }
}
