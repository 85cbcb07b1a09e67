package com.alvilin.client.delegate;

import com.alvilin.server.ejb.api.*;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.data.api.QueryResultWithCount;
import com.alvilin.psapi.data.Query;

/**
 * Client-side face of the ProcessSearchAPI service; ProcessSearchAPICore is its in-process implementation.
 */
public interface ProcessSearchAPIDelegate extends AbstractDelegate
{
    QueryResultWithCount executeQuery(final Query query, final ID<POType.User> userId, final int startIndex, final int endIndex, final UserPreference userPreference, final boolean autoFilterByCurrentUser) throws AlraNoException;

    Query getQueryForSavedSearch(String savedSearchName) throws AlraNoException;

}
