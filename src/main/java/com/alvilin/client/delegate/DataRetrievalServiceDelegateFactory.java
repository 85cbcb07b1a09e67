package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

/**
 * Singleton factory of DataRetrievalServiceDelegate instances, resolved through the Registry (bean named after the
 * delegate interface) rather than built directly.
 */
public class DataRetrievalServiceDelegateFactory implements AbstractDelegateFactory<DataRetrievalServiceDelegate>
{
    /**
     * Created once at class load; getInstance always hands back this factory, while newInstance
     * asks the Registry afresh on each call.
     */
    private static final DataRetrievalServiceDelegateFactory instance = new DataRetrievalServiceDelegateFactory();

    public static DataRetrievalServiceDelegateFactory getInstance()
    {
        return instance;
    }

    public DataRetrievalServiceDelegate newInstance()
    {
        return Registry.getInstance().getDelegate(DataRetrievalServiceDelegate.class);
    }
}
