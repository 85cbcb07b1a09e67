package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

/**
 * Singleton factory of PersistenceServicesDelegate instances, resolved through the Registry (bean named after the
 * delegate interface) rather than built directly.
 */
public class PersistenceServicesDelegateFactory implements AbstractDelegateFactory<PersistenceServicesDelegate>
{
    /**
     * Created eagerly when the class loads and holds no state, so every caller shares this one
     * factory.
     */
    private static final PersistenceServicesDelegateFactory instance = new PersistenceServicesDelegateFactory();

    public static PersistenceServicesDelegateFactory getInstance()
    {
        return instance;
    }

    /**
     * Asks the Registry again on every call; whether the same delegate comes back is decided
     * there.
     */
    public PersistenceServicesDelegate newInstance()
    {
        return Registry.getInstance().getDelegate(PersistenceServicesDelegate.class);
    }
}
