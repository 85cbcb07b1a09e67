package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

/**
 * Singleton factory of CommonServicesDelegate instances, resolved through the Registry (bean named after the
 * delegate interface) rather than built directly.
 */
public class CommonServicesDelegateFactory implements AbstractDelegateFactory<CommonServicesDelegate>
{
    /**
     * Created once at class load, so getInstance needs no locking and always returns this one
     * factory.
     */
    private static final CommonServicesDelegateFactory instance = new CommonServicesDelegateFactory();

    public static CommonServicesDelegateFactory getInstance()
    {
        return instance;
    }

    /**
     * The Registry decides which implementation is returned and whether it is shared; this factory
     * only asks.
     */
    public CommonServicesDelegate newInstance()
    {
        return Registry.getInstance().getDelegate(CommonServicesDelegate.class);
    }
}
