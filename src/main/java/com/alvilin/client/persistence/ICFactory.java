/*
 * Singleton factory for IC objects. The plain create paths return an empty IC. The two-argument
 * createIC asks a client services delegate to build an IC from a versioning context and a
 * connector reference, then gives the result a fresh GUID.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Factory for creation, retrieval, and removal of {@link IC} objects
 */
public class ICFactory
    extends AbstractLibraryPOFactory<POType.IC, IC>
{
    private static final Category logCat = Logger.getLogger(ICFactory.class);

    /**
     * Built eagerly when the class loads and returned by getInstance.
     */
    static ICFactory factory = new ICFactory();

    private ICFactory()
    {
    }

    public static ICFactory getInstance()
    {
        return factory;
    }

    /**
     * Returns the IC POType 
     *
     * @return POType.IC 
     */
    protected POType.IC getPOType()
    {
        return POType.IC;
    }

    public IC createIC()
    {
        return create();
    }

    public IC create()
    {
        return new IC();
    }

    public IC createIC(VersioningContext versioningContext, Reference<POType.Connector> connectorRef) throws AlraNoException
    {
        // A delegate is obtained from its factory on every call, and any AlraNoException it throws
        // reaches the caller.
        IC result = ClientServicesDelegateFactory.getInstance().newInstance().createIC(versioningContext,connectorRef);
        // Set after the delegate returns, so the GUID comes from this call whatever the delegate
        // assigned.
        result.setGuid(GUID.generateGUID());
        return result;
    }
}
