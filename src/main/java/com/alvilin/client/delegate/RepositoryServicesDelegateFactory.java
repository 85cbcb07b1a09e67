/*
 * Supplies RepositoryServicesDelegate implementations through one shared factory object.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class RepositoryServicesDelegateFactory
    implements AbstractDelegateFactory<RepositoryServicesDelegate>
{
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final RepositoryServicesDelegateFactory instance = new RepositoryServicesDelegateFactory();

    public static RepositoryServicesDelegateFactory getInstance()
    {
        return instance;
    }

    public RepositoryServicesDelegate newInstance()
    {
        // Each call asks the Registry, so whether callers share a delegate depends on the Registry
        // and not on this factory.
        return Registry.getInstance().getDelegate(RepositoryServicesDelegate.class);
    }
}
