/*
 * Declares the remote search operations: saved searches are listed, looked up by name, run and
 * saved; Query objects are run by executeSearch or executeSearchUnfiltered; and process instances,
 * their BPDs, tasks, business data and searchable aliases are fetched. Every method declares
 * RemoteException for the remote call and AlraNoException for the application, so a caller handles
 * both.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.client.delegate.SearchAPIFacadeDelegate;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.api.BusinessData;
import com.alvilin.psapi.data.BusinessDataAlias;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.psapi.data.Task;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import javax.ejb.EJBObject;

/**
 * Remote interface of the SearchAPIFacadeBean session bean: its business methods, each forwarded to
 * SearchAPIFacadeCore within an EJB call of the caller.
 */
public interface SearchAPIFacade extends EJBObject
{
    List<SavedSearch> getSavedSearches() throws RemoteException, AlraNoException;

    /**
     * Each result row comes back as a map from String key to value.
     */
    java.util.List<java.util.Map<String, java.lang.Object>> executeSavedSearch(java.lang.String name) throws RemoteException, AlraNoException;

    com.alvilin.psapi.data.Query findSavedSearchByName(java.lang.String name) throws RemoteException, AlraNoException;

    com.alvilin.psapi.data.QueryResult executeSearch(com.alvilin.psapi.data.Query query) throws RemoteException, AlraNoException;

    com.alvilin.psapi.data.QueryResult executeSearchUnfiltered(com.alvilin.psapi.data.Query query) throws RemoteException, AlraNoException;

    com.alvilin.psapi.data.BPDInstance findBPDInstanceById(java.math.BigDecimal instanceId) throws RemoteException, AlraNoException;

    com.alvilin.psapi.data.BPD findBPDByBPDInstanceId(java.math.BigDecimal instanceId) throws RemoteException, AlraNoException;

    com.alvilin.psapi.data.Task findTaskById(java.math.BigDecimal taskId) throws RemoteException, AlraNoException;

    /**
     * The ColumnSorter is passed with each call, so each call carries its own sorter.
     */
    List<Task> findTasksByBPDInstanceId(java.math.BigDecimal bpdInstanceId, ColumnSorter taskSorter) throws RemoteException, AlraNoException;

    /**
     * The ids arrive in a raw Collection, so their element type is not checked at compile time.
     */
    Collection<BusinessData> findBusinessDataByBPDId(Collection bpdIds) throws RemoteException, AlraNoException;

    /**
     * The user id here is a long, unlike the BigDecimal ids the lookups take.
     */
    void saveSavedSearch(java.lang.String searchName, java.lang.String searchQuery, long userId, boolean shared) throws RemoteException, AlraNoException;

    List<BusinessDataAlias> findSearchableBusinessDataAliases(String aliasFilter, int maxCount) throws RemoteException, AlraNoException;
}
