/*
 * Unversioned factory for repository history objects, reached through a shared instance built in a
 * static block. create makes a bare RepositoryHistory. findByProjectId asks the persistence
 * delegate for the history records that match a project filter, with no versioning context.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindByProjectIdFilter;

import java.util.List;

public class RepositoryHistoryFactory extends AbstractUnversionedPOFactory<POType.RepositoryHistory, RepositoryHistory>
{
    private static final RepositoryHistoryFactory instance;
    
    static
    {
    	instance = new RepositoryHistoryFactory();
    }
    
    /**
     * Passes the given delegate and false to the superclass; the shared instance uses the
     * no-argument constructor instead.
     */
    public RepositoryHistoryFactory(PersistenceServicesDelegate psDelegate)
    {
        super(psDelegate, false);
    }
    
    public static RepositoryHistoryFactory getInstance()
    {
    	return instance;
    }
    
    public RepositoryHistoryFactory()
    {
    }

    @Override
    protected POType.RepositoryHistory getPOType()
    {
        return POType.RepositoryHistory;
    }

    @Override
    public RepositoryHistory create()
    {
        return new RepositoryHistory();
    }

    /**
     * Builds a project-ID filter and returns the delegate's list as is.
     */
    public List<RepositoryHistory> findByProjectId(ID<POType.Project> projId) throws AlraNoException
    {
        return psDelegate.findByFilter(VersioningContext.none(), 
                getPOType(), new FindByProjectIdFilter(projId));
    }    
}
