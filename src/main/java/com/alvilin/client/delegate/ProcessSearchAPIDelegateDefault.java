/*
 * Forwards each ProcessSearchAPIDelegate call unchanged to a core object that is typed as the same
 * interface and fetched by name from the Registry. Every public method first calls getCore, then
 * passes its own arguments in the same order. It returns the core's result and lets any
 * AlraNoException propagate. The class keeps no state of its own, so instances are
 * interchangeable.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.api.*;
import com.alvilin.core.Registry;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.data.api.QueryResultWithCount;
import com.alvilin.data.query.Constraint;
import com.alvilin.psapi.data.Query;

import java.util.List;

/**
 * Calls ProcessSearchAPICore in-process through the Registry; this service has no remote bean, so every
 * caller, inside or outside the core, reaches the same core object.
 */
public class ProcessSearchAPIDelegateDefault implements ProcessSearchAPIDelegate
{
    /**
     * Registry name of the core; getCore passes it with the interface type, so it has to match the
     * name the core is registered under.
     */
    private static final String CORE_NAME = "ProcessSearchAPICore";

    public ProcessSearchAPIDelegateDefault()
    {
    }

    /**
     * Looks the core up again on every call instead of holding it in a field, so each forwarded
     * method uses whatever the Registry returns at that moment; it is protected so a subclass can
     * supply a different core.
     */
    protected ProcessSearchAPIDelegate getCore()
    {
        return Registry.getInstance().getEjbCore(CORE_NAME, ProcessSearchAPIDelegate.class);
    }

    public QueryResultWithCount executeQuery(final Query query, final ID<POType.User> userId, final int startIndex, final int endIndex, final UserPreference userPreference, final boolean autoFilterByCurrentUser) throws AlraNoException
    {
        return getCore().executeQuery(query, userId, startIndex, endIndex, userPreference, autoFilterByCurrentUser);
    }

    /**
     * The filter constraints and the start and end indexes go through as given; this class makes
     * no range, null or empty-list check of its own.
     */
    public QueryResultWithCount executeQuery(final Query query, final List<Constraint> filterOptions, final ID<POType.User> userId, final int startIndex, final int endIndex, final UserPreference userPreference, final boolean autoFilterByCurrentUser) throws AlraNoException
    {
        return getCore().executeQuery(query, filterOptions, userId, startIndex, endIndex, userPreference, autoFilterByCurrentUser);
    }

    public int executeCountQuery(final Query query, final List<Constraint> filterOptions, final ID<POType.User> userId, final int startIndex, final int endIndex, final UserPreference userPreference, final boolean autoFilterByCurrentUser) throws AlraNoException
    {
        return getCore().executeCountQuery(query, filterOptions, userId, startIndex, endIndex, userPreference, autoFilterByCurrentUser);
    }

    public Query getQueryForSavedSearch(String savedSearchName) throws AlraNoException
    {
        return getCore().getQueryForSavedSearch(savedSearchName);
    }

}
