/*
 * Implements the search delegate by forwarding each of its methods, one to one, to a core object
 * that getCore obtains from FacadeBeanCaller on every call. Each method passes its arguments in
 * the same order, and every method except saveSavedSearch returns the core's result untouched.
 * AlraNoException from the core propagates to the caller. Each overload resolves to the core
 * overload with the same parameter list, so adding a parameter here needs a matching core method.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.psapi.*;
import com.alvilin.core.Registry;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.api.BusinessData;
import com.alvilin.data.criticalpath.CPPreviewData;
import com.alvilin.data.query.Constraint;
import com.alvilin.psapi.data.BPD;
import com.alvilin.psapi.data.BPDInstance;
import com.alvilin.psapi.data.BusinessDataAlias;
import com.alvilin.psapi.data.BusinessDataType;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.QueryResult;
import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.psapi.data.Task;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Calls SearchAPIFacadeCore: inside the core directly, elsewhere through its session bean
 * (ejb/SearchAPIFacade, see FacadeBeanCaller).
 */
public class SearchAPIFacadeDelegateDefault implements SearchAPIFacadeDelegate
{
    /**
     * Core name handed to FacadeBeanCaller together with the bean name ejb/SearchAPIFacade and the
     * SearchAPIFacadeHome class; the three identify one service and must be changed together.
     */
    private static final String CORE_NAME = "SearchAPIFacadeCore";

    public SearchAPIFacadeDelegateDefault()
    {
    }

    /**
     * Obtains the target anew for every forwarded call, since this class holds no reference
     * between calls; it is protected so a subclass can return a different implementation.
     */
    protected SearchAPIFacadeDelegate getCore()
    {
        return FacadeBeanCaller.create(SearchAPIFacadeDelegate.class, CORE_NAME, "ejb/SearchAPIFacade", com.alvilin.server.ejb.psapi.SearchAPIFacadeHome.class);
    }

    public List<SavedSearch> getSavedSearches() throws AlraNoException
    {
        return getCore().getSavedSearches();
    }

    public List<SavedSearch> getAllSavedSearches() throws AlraNoException
    {
        return getCore().getAllSavedSearches();
    }

    public List<Map<String, Object>> executeSavedSearch(String name) throws AlraNoException
    {
        return getCore().executeSavedSearch(name);
    }

    public Query findSavedSearchByName(String name) throws AlraNoException
    {
        return getCore().findSavedSearchByName(name);
    }

    public QueryResult executeSearch(Query query) throws AlraNoException
    {
        return getCore().executeSearch(query);
    }

    /**
     * The filter list goes to the core as given, with no null or empty check here, so the core
     * decides how those cases behave.
     */
    public QueryResult executeSearch(Query query, List<Constraint> filterOptions) throws AlraNoException
    {
        return getCore().executeSearch(query, filterOptions);
    }

    public int executeCountSearch(Query query, List<Constraint> filterOptions) throws AlraNoException
    {
        return getCore().executeCountSearch(query, filterOptions);
    }

    public QueryResult executeSearchUnfiltered(Query query) throws AlraNoException
    {
        return getCore().executeSearchUnfiltered(query);
    }

    public int executeCountSearchUnfiltered(Query query, List<Constraint> filterOptions) throws AlraNoException
    {
        return getCore().executeCountSearchUnfiltered(query, filterOptions);
    }

    public QueryResult executeSearchUnfiltered(Query query, List<Constraint> filterOptions) throws AlraNoException
    {
        return getCore().executeSearchUnfiltered(query, filterOptions);
    }

    /**
     * userId passes through as an ID of POType.User; this class does not check that it names an
     * existing user.
     */
    public QueryResult executeSearchOnBehalfOfUser(Query query, List<Constraint> filterOptions, ID<POType.User> userId) throws AlraNoException
    {
        return getCore().executeSearchOnBehalfOfUser(query, filterOptions, userId);
    }

    public BPDInstance findBPDInstanceById(BigDecimal instanceId) throws AlraNoException
    {
        return getCore().findBPDInstanceById(instanceId);
    }

    public BPD findBPDByBPDInstanceId(BigDecimal instanceId) throws AlraNoException
    {
        return getCore().findBPDByBPDInstanceId(instanceId);
    }

    public Task findTaskById(BigDecimal taskId) throws AlraNoException
    {
        return getCore().findTaskById(taskId);
    }

    public List<Task> findTasksByBPDInstanceId(BigDecimal bpdInstanceId, ColumnSorter taskSorter) throws AlraNoException
    {
        return getCore().findTasksByBPDInstanceId(bpdInstanceId, taskSorter);
    }

    /**
     * filterType and verbosity are forwarded as plain ints with no range check.
     */
    public List<Task> findTasksByBPDInstanceId(BigDecimal bpdInstanceId, ColumnSorter taskSorter, int filterType, int verbosity) throws AlraNoException
    {
        return getCore().findTasksByBPDInstanceId(bpdInstanceId, taskSorter, filterType, verbosity);
    }

    /**
     * The raw Collection of ids goes to the core unchanged, and its element type is not checked
     * here.
     */
    public Collection<BusinessData> findBusinessDataByBPDId(Collection bpdIds) throws AlraNoException
    {
        return getCore().findBusinessDataByBPDId(bpdIds);
    }

    /**
     * The only void call in this class: nothing comes back, so success shows only as the absence
     * of an AlraNoException.
     */
    public void saveSavedSearch(String searchName, String searchQuery, long userId, boolean shared) throws AlraNoException
    {
        getCore().saveSavedSearch(searchName, searchQuery, userId, shared);
    }

    public List<BusinessDataAlias> findSearchableBusinessDataAliases(String aliasFilter, int maxCount) throws AlraNoException
    {
        return getCore().findSearchableBusinessDataAliases(aliasFilter, maxCount);
    }

    public BusinessDataType resolveBusinessDataType(String typeName) throws AlraNoException
    {
        return getCore().resolveBusinessDataType(typeName);
    }

    public List findActivitiesByMilestone(String diagramId, BigDecimal instanceId, CPPreviewData previewData) throws AlraNoException
    {
        return getCore().findActivitiesByMilestone(diagramId, instanceId, previewData);
    }

}
