/*
 * Runs searches and looks up process definitions, instances and tasks through a shared instance.
 * Each method fetches a new delegate from the factory and returns its result, propagating
 * AlraNoException.
 */
package com.alvilin.portal.helpers;

import com.alvilin.client.delegate.SearchAPIFacadeDelegate;
import com.alvilin.client.delegate.SearchAPIFacadeDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.BPD;
import com.alvilin.psapi.data.BPDInstance;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.QueryResult;
import com.alvilin.psapi.data.Task;

import java.math.BigDecimal;
import java.util.List;

/**
 * acts as a delegate to the PS or remote-delegate SearchAPIFacade,
 * throwing the same exceptions and returning results of the same types
 */
public class SearchAPIHelper {

    /**
     * Built once when the class loads; getInstance always returns this object.
     */
    private static SearchAPIHelper instance = new SearchAPIHelper();

    protected SearchAPIHelper() {
    }

    public static SearchAPIHelper getInstance() {
        return instance;
    }

    /**
     * A new delegate is requested from the factory for every call.
     */
    private SearchAPIFacadeDelegate getDelegate() {
        return SearchAPIFacadeDelegateFactory.getInstance().newInstance();
    }

    public QueryResult executeSearch(Query query) throws AlraNoException {
        return getDelegate().executeSearch(query);
    }

    public BPD findBPDByBPDInstanceId(BigDecimal id) throws AlraNoException {
        return getDelegate().findBPDByBPDInstanceId(id);
    }

    public BPDInstance findBPDInstanceById(BigDecimal id) throws AlraNoException {
        return getDelegate().findBPDInstanceById(id);
    }

    public Task findTaskById(BigDecimal id) throws AlraNoException {
        return getDelegate().findTaskById(id);
    }

    /**
     * The helper method ends in "ID" while the delegate method ends in "Id"; callers use the
     * former name.
     */
    public List findTasksByBPDInstanceID(BigDecimal id, ColumnSorter sorter) throws AlraNoException {
        return getDelegate().findTasksByBPDInstanceId(id, sorter);
    }

    public List getSavedSearches() throws AlraNoException {
        return getDelegate().getSavedSearches();
    }

    /**
     * Name, query text, user id and public flag are passed through as given.
     */
    public void saveSavedSearch(String name, String query, long userId, boolean isPublic) throws AlraNoException {
        getDelegate().saveSavedSearch(name, query, userId, isPublic);
    }

}
