package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

/**
 * Singleton factory of OfficeServicesDelegate instances, resolved through the Registry (bean named after the
 * delegate interface) rather than built directly.
 */
public class OfficeServicesDelegateFactory implements AbstractDelegateFactory<OfficeServicesDelegate>
{
    /**
     * The instance is created once at class initialization, so getInstance needs no locking.
     */
    private static final OfficeServicesDelegateFactory instance = new OfficeServicesDelegateFactory();

    public static OfficeServicesDelegateFactory getInstance()
    {
        return instance;
    }

    public OfficeServicesDelegate newInstance()
    {
        // The registry is asked on every call, keyed by the interface class, so whether delegates
        // are shared depends on the registry.
        return Registry.getInstance().getDelegate(OfficeServicesDelegate.class);
    }
}
