/*
 * Unversioned singleton factory for saved searches. createSavedSearch and create both return a
 * bare SavedSearch, and findByUserId fetches a user's saved searches through the persistence
 * delegate.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindByUserIdFilter;

import java.util.List;

public class SavedSearchFactory extends AbstractUnversionedPOFactory<POType.SavedSearch, SavedSearch>
{
    static SavedSearchFactory factory = new SavedSearchFactory();

    public static SavedSearchFactory getInstance()
    {
        return factory;
    }
    
    private SavedSearchFactory()
    {
    }

    protected POType.SavedSearch getPOType()
    {
        return POType.SavedSearch;
    }

    public SavedSearch createSavedSearch()
    {
        return create();
    }
    
    public SavedSearch create()
    {
        return new SavedSearch();
    }
    
    /**
     * Builds a user-ID filter and asks the delegate with no versioning context, returning its list
     * as is.
     */
    public List<SavedSearch> findByUserId(ID<POType.User> userId) throws AlraNoException
    {
        return psDelegate.findByFilter(VersioningContext.none(), 
                getPOType(), new FindByUserIdFilter(userId));
    }
}
