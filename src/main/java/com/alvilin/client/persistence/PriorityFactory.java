/*
 * Supplies priorities through one shared factory instance. It creates blank Priority objects and
 * looks up the identifier of the priority marked as default.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindByDefaultFlagFilter;

/**
 * The singleton factory that returns Priority
 */
public class PriorityFactory extends AbstractUnversionedPOFactory<POType.Priority, Priority> {

    /*
     * the instance of itself
     */
    static PriorityFactory factory = new PriorityFactory();


    /*private constructor*/
    private PriorityFactory()
    {
    }


    /**
     * Return the singleton instance
     */
    public static PriorityFactory getInstance()
    {
        // Every caller gets the same instance, which is created once when the class initializes.
        return factory;
    }


    @Override
    protected POType.Priority getPOType() {
        return POType.Priority;
    }


    public Priority createPriority()
    {
        return create();
    }


    @Override
    public Priority create()
    {
        // Routes through createPriority(true), so both create entry points return a fresh
        // Priority.
        return createPriority(true);
    }
    

    /**
     * Creates a new Priority.
     */
    public Priority createPriority(boolean generateGuid)
    {
        return new Priority();
    }

    public ID<POType.Priority> getDefault() throws AlraNoException {
        // Searches without a versioning context for the single priority that carries the default
        // flag.
        Priority po = (Priority) psDelegate.findSingleByFilter(VersioningContext.none(), (POType) POType.Priority, new FindByDefaultFlagFilter());
        // A missing default is raised as an exception rather than returned, so callers never get a
        // null from an absent match.
        if (po == null) {
            throw new BusinessDelegateException("No default priority could be found.");
        }
        return po.getId();
    }
}
