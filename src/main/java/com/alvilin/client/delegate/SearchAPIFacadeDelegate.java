/*
 * Declares the search service a client sees. It lists, runs, finds and saves saved searches, and
 * runs a Query alone or with a list of filter constraints. Results come back as a QueryResult or
 * as a count, in filtered, unfiltered and on-behalf-of-user forms. It also looks up process
 * instances, their process definitions and tasks by BigDecimal ids, and resolves business data
 * aliases and types. Every method may throw AlraNoException.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.psapi.*;
import com.alvilin.client.delegate.common.AbstractDelegate;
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
 * Client-side face of the SearchAPIFacade service; SearchAPIFacadeCore is its in-process implementation.
 */
public interface SearchAPIFacadeDelegate extends AbstractDelegate
{
    List<SavedSearch> getSavedSearches() throws AlraNoException;

    List<SavedSearch> getAllSavedSearches() throws AlraNoException;

    /**
     * Returns rows as maps keyed by String, whereas findSavedSearchByName returns the saved Query
     * itself.
     */
    List<Map<String, Object>> executeSavedSearch(String name) throws AlraNoException;

    Query findSavedSearchByName(String name) throws AlraNoException;

    QueryResult executeSearch(Query query) throws AlraNoException;

    /**
     * Takes the same query as the one-argument form plus a list of Constraint filters;
     * executeCountSearch takes the same pair and returns an int in place of a QueryResult.
     */
    QueryResult executeSearch(Query query, List<Constraint> filterOptions) throws AlraNoException;

    int executeCountSearch(Query query, List<Constraint> filterOptions) throws AlraNoException;

    QueryResult executeSearchUnfiltered(Query query) throws AlraNoException;

    int executeCountSearchUnfiltered(Query query, List<Constraint> filterOptions) throws AlraNoException;

    QueryResult executeSearchUnfiltered(Query query, List<Constraint> filterOptions) throws AlraNoException;

    /**
     * The only search form that also takes a user id, typed as an ID of POType.User.
     */
    QueryResult executeSearchOnBehalfOfUser(Query query, List<Constraint> filterOptions, ID<POType.User> userId) throws AlraNoException;

    BPDInstance findBPDInstanceById(BigDecimal instanceId) throws AlraNoException;

    BPD findBPDByBPDInstanceId(BigDecimal instanceId) throws AlraNoException;

    Task findTaskById(BigDecimal taskId) throws AlraNoException;

    List<Task> findTasksByBPDInstanceId(BigDecimal bpdInstanceId, ColumnSorter taskSorter) throws AlraNoException;

    /**
     * Adds two int arguments, filterType and verbosity, to the two-argument form; the signature
     * does not fix which values they accept.
     */
    List<Task> findTasksByBPDInstanceId(BigDecimal bpdInstanceId, ColumnSorter taskSorter, int filterType, int verbosity) throws AlraNoException;

    /**
     * Takes a raw Collection, so the type of the ids is not checked at compile time.
     */
    Collection<BusinessData> findBusinessDataByBPDId(Collection bpdIds) throws AlraNoException;

    /**
     * Here userId is a primitive long, unlike the ID and BigDecimal ids used by the other methods.
     */
    void saveSavedSearch(String searchName, String searchQuery, long userId, boolean shared) throws AlraNoException;

    List<BusinessDataAlias> findSearchableBusinessDataAliases(String aliasFilter, int maxCount) throws AlraNoException;

    BusinessDataType resolveBusinessDataType(String typeName) throws AlraNoException;

    List findActivitiesByMilestone(String diagramId, BigDecimal instanceId, CPPreviewData previewData) throws AlraNoException;

}
