package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

/**
 * Singleton factory of RepresentationManagerServicesDelegate instances, resolved through the Registry (bean named after the
 * delegate interface) rather than built directly.
 */
public class RepresentationManagerServicesDelegateFactory implements AbstractDelegateFactory<RepresentationManagerServicesDelegate>
{
    /**
     * Created once when the class loads. newInstance keeps nothing itself, so whether delegates
     * are shared is up to the Registry.
     */
    private static final RepresentationManagerServicesDelegateFactory instance = new RepresentationManagerServicesDelegateFactory();

    public static RepresentationManagerServicesDelegateFactory getInstance()
    {
        return instance;
    }

    public RepresentationManagerServicesDelegate newInstance()
    {
        return Registry.getInstance().getDelegate(RepresentationManagerServicesDelegate.class);
    }
}
