package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

/**
 * Singleton factory of APIServicesDelegate instances, resolved through the Registry (bean named after the
 * delegate interface) rather than built directly.
 */
public class APIServicesDelegateFactory implements AbstractDelegateFactory<APIServicesDelegate>
{
    /**
     * Created eagerly when the class loads.
     */
    private static final APIServicesDelegateFactory instance = new APIServicesDelegateFactory();

    public static APIServicesDelegateFactory getInstance()
    {
        return instance;
    }

    public APIServicesDelegate newInstance()
    {
        // Asks the Registry on every call; this factory keeps nothing between calls.
        return Registry.getInstance().getDelegate(APIServicesDelegate.class);
    }
}
