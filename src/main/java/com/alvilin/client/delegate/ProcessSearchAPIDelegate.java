package com.alvilin.client.delegate;

import com.alvilin.server.ejb.api.*;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.data.api.QueryResultWithCount;
import com.alvilin.data.query.Constraint;
import com.alvilin.psapi.data.Query;

import java.util.List;

/**
 * Client-side face of the ProcessSearchAPI service; ProcessSearchAPICore is its in-process implementation.
 */
public interface ProcessSearchAPIDelegate extends AbstractDelegate
{
    /**
     * Same as the overload below, but with no filter constraints added to the query's own
     * constraints.
     */
    QueryResultWithCount executeQuery(final Query query, final ID<POType.User> userId, final int startIndex, final int endIndex, final UserPreference userPreference, final boolean autoFilterByCurrentUser) throws AlraNoException;

    /**
     * Runs the query with the filter constraints added to its own constraints and returns the rows
     * from startIndex to endIndex with their count.
     */
    QueryResultWithCount executeQuery(final Query query, final List<Constraint> filterOptions, final ID<POType.User> userId, final int startIndex, final int endIndex, final UserPreference userPreference, final boolean autoFilterByCurrentUser) throws AlraNoException;

    /**
     * Counts the rows that the query with the filter constraints added matches.
     */
    int executeCountQuery(final Query query, final List<Constraint> filterOptions, final ID<POType.User> userId, final int startIndex, final int endIndex, final UserPreference userPreference, final boolean autoFilterByCurrentUser) throws AlraNoException;

    /**
     * Looks up a saved search by its name and returns the query stored for it.
     */
    Query getQueryForSavedSearch(String savedSearchName) throws AlraNoException;

}
