package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

/**
 * Singleton factory of RoutingAPIFacadeDelegate instances, resolved through the Registry (bean named after the
 * delegate interface) rather than built directly.
 */
public class RoutingAPIFacadeDelegateFactory implements AbstractDelegateFactory<RoutingAPIFacadeDelegate>
{
    /**
     * Created once when the class loads. newInstance goes to the Registry every time and keeps no
     * delegate of its own.
     */
    private static final RoutingAPIFacadeDelegateFactory instance = new RoutingAPIFacadeDelegateFactory();

    public static RoutingAPIFacadeDelegateFactory getInstance()
    {
        return instance;
    }

    public RoutingAPIFacadeDelegate newInstance()
    {
        return Registry.getInstance().getDelegate(RoutingAPIFacadeDelegate.class);
    }
}
