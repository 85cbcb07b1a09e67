package com.alvilin.server.core.pse;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.data.api.QueryResultWithCount;
import com.alvilin.data.query.Constraint;
import com.alvilin.psapi.data.Query;

import java.util.List;

/**
 * Searches process instances and tasks by a saved-search style {@link Query}, optionally narrowed
 * by extra constraints, and returns one page of the matches with their count.
 */
public interface ProcessSearchEngine
{
    /**
     * Runs the query for the user and returns the rows from startIndex to endIndex.
     */
    public QueryResultWithCount executeQuery(Query query, ID<POType.User> userId, int startIndex, int endIndex,
                                             UserPreference userPreference, boolean autoFilterByCurrentUser)
        throws AlraNoException;

    /**
     * Runs the query with the filter constraints added to its own and returns the rows from
     * startIndex to endIndex.
     */
    public QueryResultWithCount executeQuery(Query query, List<Constraint> filterOptions, ID<POType.User> userId,
                                             int startIndex, int endIndex, UserPreference userPreference,
                                             boolean autoFilterByCurrentUser)
        throws AlraNoException;

    /**
     * Counts the rows the query with the filter constraints matches; 0 when the page asked for
     * does not need a separate count.
     */
    public int executeCountQuery(Query query, List<Constraint> filterOptions, ID<POType.User> userId, int startIndex,
                                 int endIndex, UserPreference userPreference, boolean autoFilterByCurrentUser)
        throws AlraNoException;
}
