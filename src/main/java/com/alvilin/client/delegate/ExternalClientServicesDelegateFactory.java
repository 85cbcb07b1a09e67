package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

/**
 * Singleton factory of ExternalClientServicesDelegate instances, resolved through the Registry (bean named after the
 * delegate interface) rather than built directly.
 */
public class ExternalClientServicesDelegateFactory implements AbstractDelegateFactory<ExternalClientServicesDelegate>
{
    /**
     * Created once at class initialization; the factory holds no state, so all callers can share
     * it.
     */
    private static final ExternalClientServicesDelegateFactory instance = new ExternalClientServicesDelegateFactory();

    public static ExternalClientServicesDelegateFactory getInstance()
    {
        return instance;
    }

    public ExternalClientServicesDelegate newInstance()
    {
        // Asks the Registry on every call; nothing is cached here.
        return Registry.getInstance().getDelegate(ExternalClientServicesDelegate.class);
    }
}
